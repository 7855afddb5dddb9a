import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Server implements ActionListener
{
String WINDOW_NAME = "Server Chat Window";
int PORT = 2380; 		//The default start up port
int MAX_USERS = 2; 		//The default number of clients
String WELCOME_MSG = "Welcome to the chat!"; //The default Welcome Message

//LOG_PATH is used to determine the path to name the log file.
//It is made as a File class to avoid the
//FileNotFoundException where the directory is not found
File LOG_PATH = new File("logs" + File.separator + "log.doc");
Socket clientSocket = null;		//Socket accepted from a client
Socket clientSocket2 = null;	//Socket used to send to a client
ServerSocket serverSocket = null;

//errorMsg is the status message shown at the top of the window
String errorMsg = null;

//Window components
JFrame mainFrame;
JPanel labelPanel, historyPanel, textPanel, actionPanel;
JLabel status;
JTextArea history;
JTextField input;
JButton send, exit;

String[] Received = {"Welcome to " + WINDOW_NAME + ". (Type \"\\help\" of \"\\h\" for help.)\n", "\n", "\n", "\n", "\n", "\n", "\n", "\n", "\n", "\n"};	//String of client messages

String in, messages = "\n", userList = "No users online(error)"; 	//All message and the default value of a user list
ReentrantLock lock = new ReentrantLock(); //Held while a line or a command changes the messages and the user list

//userSend is true when a message from a user
//is shown without being relayed as chat
boolean userSend = false;

//addresses keeps track of all of the addresses currently connected
//addrCnt is the number of addresses currently connected
// newAddr is used to determine if a message is from a new user
String[] addresses = new String[MAX_USERS];
int addrCnt = 0;
boolean newAddr = true;

//kicked is a string list of all kicked users
//kickCnt is the number of users kicked
//kickkedUsr is the user kicked boolean
String[] kicked = new String[100];
int kickCnt = 0;
boolean kickedUsr = false;

boolean ban = false; 	//When a user is kicked, a ban may be true
int count = 0; 			//Counts the relayed user messages
boolean error = false, mError = false;		//error and mError are for messages it displays it
boolean action = false, fileIn = false, fileOut = false; //These booleans are for specific commands
FileOutputStream logFile;	//logFile is the log output stream
byte[] startBytes = "Server Start Up!".getBytes(); //Server start up message

	/*
	 * This builds the chat server Java program
	 */
	public Server() throws IOException
	{
		//starts the chat and display (process)
		start();
		mainFrame = new JFrame(WINDOW_NAME);
  		Container contentPane = mainFrame.getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		labelPanel = new JPanel(); historyPanel = new JPanel(); textPanel = new JPanel(); actionPanel = new JPanel();

		mainFrame.setSize(600,100); //Sets the size of the window (600 X 100)
		mainFrame.setLocation(200,200);
		history = new JTextArea(9,50);

		//Adds the panels to the contPane
		inPanels(); addPanels();
		contentPane.add(labelPanel); contentPane.add(historyPanel);
		contentPane.add(textPanel); contentPane.add(actionPanel);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainFrame.pack(); mainFrame.setVisible(true);

		//This checks for if there was an error
		//and displays a message
		if(error == true)
			dispMsg();

		//input.grabFocus() puts the focus on the text
		//field in the center of the window
		input.grabFocus();
		msgIn();
	}

	/*
	 * This makes the label panel and history panel
	 */
	public void inPanels()
	{
		status = new JLabel(errorMsg); labelPanel.add(status);
		messages = ""; //Displays all of the messages
		//Add the messages to the Displays all of the messages
		for(int k = 9; k >= 0; k--)
			messages = messages + Received[k];

		history.setText(messages); //Sets the text into the historyPanel
		history.setEditable(false); //The text box can't be edited (to change text)
		historyPanel.add(history);
	}

	/*
	 * This makes the text field panel and action panel
	 */
	public void addPanels()
	{
		input = new JTextField(in,50); input.addActionListener(this);
		textPanel.add(input);
		send = new JButton("Send"); exit = new JButton("Exit");

		//ActionListeners are for when edits or clicks are made
		send.addActionListener(this); exit.addActionListener(this);
		actionPanel.add(send); actionPanel.add(exit);
	}

	/*
	 * This method opens the server socket on the port
	 */
	public synchronized void start()
	{
		error = false;
		try
		{
			//Listens for connections on the PORT number, unless msgIn or port() has just opened it
			if(serverSocket == null || serverSocket.isClosed()) serverSocket = new ServerSocket(PORT);
		}catch (IOException e)
		{
			//If an error is present, an error message is sent
			errorMsg = "Could not listen on port: " + PORT;
			error = true;
		}

		if(error == false) //If there are no errors, then the message is server start up
			errorMsg = "Listening on: " + PORT;
	}

	/*
	 * The method below splits long messages, writes the newest
	 * message to the log file and refreshes the window. When a
	 * string gets over 100 characters, it pops the rest of the
	 * string into another string
	 */
	public void dispMsg()
	{
		int logTries = 0;
		byte bytes[] = Received[0].getBytes(); //bytes takes the newest message as bytes

		//The following while loop is used to write the messages to the log file
		//Also, this loop adds new messages to the string array
		while(logTries < 2)
		{
			//When the string is over 100 characters, it moves
			//the other strings down
			if(Received[0].length() > 100)
			{
				for(int k = 9; k > 0; k--)
					Received[k] = Received[k-1];

				//Returns a string of 100 characters or less
				Received[1] = Received[0].substring(0,100) + "\n";

				//An "\n" is actually saved into the string
				Received[0] = Received[0].substring(100);

				//If it is still over 100 characters, it will move the strings again
				if(Received[0].length() > 100)
				{
					for(int k = 9; k > 0; k--)
						Received[k] = Received[k-1];

					//Returns a string of 100 characters or less
					Received[1] = Received[0].substring(0,100) + "\n";

					//An "\n" is actually saved into the string
					Received[0] = Received[0].substring(100);
				}
			}

			try
			{
				//This try write the messages to the log file
				//The true thing on the end is for "append". If it is
				//true, it writes to the end of the existing file
				logFile = new FileOutputStream(LOG_PATH,true);
				logFile.write(bytes); //bytes are written to the log file
				logFile.close(); //Close the log file

				//convert logTries to 3 to stop the while loop
				logTries = 3;
			}catch(FileNotFoundException e)
			{
				// LOG_PATH.getPath() takes the String path from the LOG_PATH File and makes it really the string path
				String logDir = new File(LOG_PATH.getPath()).toString();
				boolean directories = false;

				//Find if where LOG_PATH is there are more than one directory
				for(int k = 0; k < logDir.length(); k++)
				{
					if(logDir.charAt(k) == File.separatorChar) //If there is a separator
						directories = true;
				}

				//If there are more than one directory, it creates those dir.
				//I.E. logs/logN/log.txt
				if(directories == true)
				{
					String logDir2 = logDir.substring(0,logDir.lastIndexOf(File.separatorChar));
					new File(logDir2).mkdirs(); //Makes the dir. in File format
				}
				logTries++;
			}catch(IOException e)
			{
				//If the file can't be written to, it gives an error
				for(int k = 9; k > 0; k--)
					Received[k] = Received[k-1];

				Received[0] = "Can't Write to Log File!\n";
				logTries = 3;
			}
		}

		//If the log file could not be opened, display it
		if(logTries == 2)
		{
			for(int k = 9; k > 0; k--)
				Received[k] = Received[k-1];
			Received[0] = "Log File Not Found!\n";
		}

		//This is used to reset the text in the window
		//Included are all of the panel that need can be reset
		//Add labels and history to contentPane
		Container contentPane = mainFrame.getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		labelPanel.removeAll();
		historyPanel.removeAll();
		inPanels();

		//Add text panel and action panel if there was an action performed
		if(action == true)
		{
			textPanel.removeAll();
			actionPanel.removeAll();
			addPanels();
		}
		action = false;

		//Add all the panels back to the display
		contentPane.add(labelPanel);
		contentPane.add(historyPanel);
		contentPane.add(textPanel);
		contentPane.add(actionPanel);
		labelPanel.repaint();
		historyPanel.repaint();
		textPanel.repaint();
		actionPanel.repaint();
		mainFrame.setVisible(true);
		input.grabFocus();
	}

	/*
	 *msgIn is used to determine if a client sent a message
	 */
	public void msgIn() throws IOException
	{
		while(true)
		{
			String mErrorMsg = ""; //mErrorMsg is the error shown when mError is true
			boolean boolSend = false; //boolSend is determines the different types of messages
			newAddr = true;
			kickedUsr = false;

			try
			{
				//This try accepts a connection from a client
				//Then reads the incoming message from the client
				clientSocket = serverSocket.accept();
				//Reads the message from the client first, so a slow sender holds up no command
				BufferedReader socketIn = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				String line = socketIn.readLine();
				lock.lock();
				InetAddress host = clientSocket.getInetAddress();

				//The first if determines if a message is from a new connection
				//So then it can send a welcome message to it.
				String addrString = "";
				for(int k = 1; k < host.toString().length(); k++)
					addrString = addrString + host.toString().charAt(k);


				//Determines if the addresses[] string already contains addrName
				for(int k = 0; k < addrCnt; k++)
				{
					if(addrString.equals(addresses[k]))
						newAddr = false;
				}

				//Determines if the user is kicked
				for(int k = 0; k < kickCnt; k++)
				{
					if(addrString.equals(kicked[k]))
						kickedUsr = true;
				}

				//If the user is kicked, a kick message is sent to user
				if(kickedUsr == true)
				{
					try
					{
						mError = false;
						//Creates a socket on the IP address on the one more than the port
						clientSocket2 = new Socket(addrString, PORT + 1);
						PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
						out.println("You cannot join this chat!");
						clientSocket2.close(); //Closes the client socket
						errorMsg = "Listening on: " + PORT;
					}catch(UnknownHostException e) //If the host could not be found
					{
						errorMsg = "Couldn't Send Kicked Message!";
						mErrorMsg = "Couldn't Send Kicked Message!";
						mError = true;
					}catch(IOException e) //If I/O could not be created for connection
					{
						errorMsg = "Couldn't Send Kicked Message!";
						mErrorMsg = "Couldn't Send Kicked Message!";
						mError = true;
					}
				}else if(addrCnt + 1 > MAX_USERS && newAddr == true)
				{
					try
					{
						mError = false;
						//Creates a socket on the IP address on the one more than the port
						clientSocket2 = new Socket(addrString, PORT + 1);
						PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
						out.println("Too many users");
						clientSocket2.close(); //Closes the client socket
						errorMsg = "Listening on: " + PORT;
					}catch(UnknownHostException e) //If the host could not be found
					{
						errorMsg = "Couldn't Send Chat Full Message!";
						mErrorMsg = "Couldn't Send Chat Full Message!";
						mError = true;
					}catch(IOException e) //If I/O could not be created for connection
					{
						errorMsg = "Couldn't Send Chat Full Message!";
						mErrorMsg = "Couldn't Send Chat Full Message!";
						mError = true;
					}
					boolSend = true;
				}else if(newAddr == true)
				{
					//If the host is new and is not admin, it sends the welcome message
					addresses[addrCnt] = addrString;
					if(!addrString.equals("127.0.0.1"))
					{
						try
						{
							mError = false;
							//Creates a socket on the IP address on the one more than the port
							clientSocket2 = new Socket(addrString, PORT + 1);
							PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
							out.println(WELCOME_MSG);
							clientSocket2.close(); //Closes the client socket
							errorMsg = "Listening on: " + PORT;
							clientSocket2.close();
						}catch(UnknownHostException e) //If the host could not be found
						{
							errorMsg = "Couldn't Send Welcome Message!";
							mErrorMsg = "Couldn't Send Welcome Message!";
							mError = true;
						}catch(IOException e) //If I/O could not be created for connection
						{
							errorMsg = "Couldn't Send Welcome Message!";
							mErrorMsg = "Couldn't Send Welcome Message!";
							mError = true;
						}
					}
					addrCnt++;
				}

				if(boolSend == false && kickedUsr == false)
				{
					//If the Received[] String is full, it returns to the first element
					//This is incase the user is on the console for to long
					if(count >= 9)
						count = 0;

					for(int k = 9; k > 0; k--)
						Received[k] = Received[k-1];

					//The message from the client
					Received[0] = line;

					//These if statements determines what message came from a client
					if(Received[0].equals("User Signed off..."))
					{
						//Signed of is a special message saying that a user has signed off
						Received[0] = "Signed off...";
						int k = 0;
						while(k < addrCnt - 1)
						{
							if(addrString.equals(addresses[k]))
							{
								for(int j = k; j < addrCnt - 1; j++)
									addresses[j] = addresses[j + 1];
							}
							k++;
						}
						addrCnt--;
					}else if(Received[0].equals("User is online..."))
					{
						//Signed on is a special message saying that a user has signed on
						Received[0] = "Signed on...";
					}else if(Received[0].equals("\\users"))
					{
						//This is a statement for if a user asks the server for the user list
						//userSend needs to be true for special commands
						userSend = true;
						users();
						try
						{
							mError = false;
							//Creates a socket on the IP address on the one more than the port
							clientSocket2 = new Socket(addrString, PORT + 1);
							PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
							out.println(userList);
							clientSocket2.close(); //Closes the client socket
							errorMsg = "Listening on: " + PORT;
							clientSocket2.close();
						}catch(UnknownHostException e) //If the host could not be found
						{
							errorMsg = "Couldn't Send User List!";
							mErrorMsg = "Couldn't Send User List!";
							mError = true;
						}catch(IOException e) //If I/O could not be created for connection
						{
							errorMsg = "Couldn't Send User List!";
							mErrorMsg = "Couldn't Send User List!";
							mError = true;
						}
						Received[0] = "Sent user list to: " + addrString + "\n";
					}else if(Received[0].equals("Error Sending File!"))
					{
						//This sends a message to a specific connected client (user), only if it offered the file
						if(fileIn == true)
						{
							Socket clientSocket2 = new Socket(addrString, PORT + 1);
							PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
							out.println("Error Sending File!");
							clientSocket2.close();
						}
						Received[0] = Received[0] + "\n";
						fileOut = true;
						userSend = true;
						fileIn = false;
					}else if(Received[0].equals("File Transfer Successful!"))
					{
						fileOut = true;
						userSend = true;
						Received[0] = Received[0] + "\n";
					}else if(Received[0].equals("File Complete!"))
					{
						//This sends a message to a specific connected client (user)
						Socket clientSocket2 = new Socket(addrString, PORT + 1);
						PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
						out.println("File Transfer Successful!");
						fileOut = true;
						userSend = true;
						Received[0] = Received[0] + "\n";
						clientSocket2.close();
					}else
					{
						//The reason why this is in a try statement is because if the String is shorter
						//than the part being compared, substring throws. With a try statement,
						//it ignores the error and continues
						try{
							if(Received[0].substring(0,17).equals(" is sending you: "))
							{
								//For incoming data transfer
								fileIn = true;
								userSend = true;
								Received[0] = addrString + Received[0] + "\n";
							}else if(Received[0].substring(0,addrString.length()).equals(addrString))
							{
								//Otherwise, it just displays the message from the user
								userSend = true;
								Received[0] = Received[0] + "\n";
							}
						//If an error is found, ignore it
						}catch(StringIndexOutOfBoundsException e)
						{}
					}

					//This gets the system time to be time stamped
					Date systemTime = new Date();
					int hr = systemTime.getHours();
					int min = systemTime.getMinutes();
					int sec = systemTime.getSeconds();
					String hour = hr + ":";
					String minute = min + ":";
					String second = sec + "] ";

					//If it is lower than 10, add a 0 in the front
					if(hr < 10)
						hour = "0" + hour;

					if(min < 10)
						minute = "0" + minute;

					if(sec < 10)
						second = "0" + second;

					String timeStamp = "[" + hour + minute + second;

					if(userSend == false) //Statement for user sending a message
					{
						//Add the client name to the message
						Received[0] = timeStamp + host.getHostName() + ": " + Received[0];

						for(int k = 0; k < addrCnt; k++)
						{
							mError = false;
							try
							{
								clientSocket2 = new Socket(addresses[k], PORT + 1);
								PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
								out.println(Received[0]);
								clientSocket2.close();
								errorMsg = "Listening on: " + PORT;
							}catch(UnknownHostException e)
							{
								errorMsg = "Error Relaying Message";
								mErrorMsg = "Error Relaying Message";
								mError = true;
							}catch(IOException e)
							{
								for(int j = 0; j < addrCnt; j++)
									if(!addresses[k].equals("127.0.0.1"))
									{
										errorMsg = "Error Relaying Message";
										mErrorMsg = "Error Relaying Message";
										mError = true;
									}
							}
						}
						if(mError == true)
							Received[0] = mErrorMsg + "\n";
						else
							Received[0] = Received[0] + "\n";

						count++;
					}else
					{
						//Otherwise, don't add a name to it (for system messages)
						Received[0] = timeStamp + Received[0];
					}

					lock.unlock(); //Let go first, as the event thread may be waiting for it to run a command
					//Shows, splits and logs the line on the Swing event thread and waits, so lines keep their order
					SwingUtilities.invokeAndWait(new Runnable(){public void run(){dispMsg();}});
					clientSocket.close();
					userSend = false;
					input.grabFocus();
				}
			}catch(SocketException e)
			{
				start();
			}catch(NullPointerException e)
			{
				if(Received[0] == null) Received[0] = ""; //A connection without a line shows nothing
				start();
			}catch(InterruptedException e){}
			catch(InvocationTargetException e){}
			finally
			{
				if(lock.isHeldByCurrentThread()) lock.unlock();
				try{clientSocket.close();}catch(NullPointerException e){}catch(IOException e){} //Also a user turned away, or an error
				if(error == true) try{Thread.sleep(1000);}catch(InterruptedException e){} //The port could not be opened: tries again in a second
			}
		}
	}

	/*
	 * This is the outgoing messages when the person hits enter
	 */
	public void msgOut()
	{
		boolean boolSend = false;

		//All of the if else if statements are commands the Admin can use.
		//I added a catch exception just in case the user in not trying to
		//send a command, such as \file, but a string of a certain size
		try{
			if(in.equals("\\h") || in.equals("\\help")) //Help
				help();
			else if(in.equals("\\kicked")) //Displays the kicked list
				kicked();
			else if(in.equals("\\users")) //Displays the active users
				users();
			else if(in.equals("\\exit")) //Exits the program
				System.exit(0);
			else if(in.equals("\\about")) //A little about this program
				about();
			else if((in.equals("\\y")  && fileIn == true)
				|| (in.equals("\\yes") && fileIn == true))
			{
				//For receiving data transfer
				fileIN();
			}else if(in.substring(0,3).equals("\\w ")) //Whisper to a user
				whisper();
			else if(in.substring(0,4).equals("\\ip ")) //Gives a user the IP of a host name
				IP();
			else if(in.substring(0,5).equals("\\max ")) // Determines the maximum active users
				max();
			else if(in.substring(0,5).equals("\\log ")) //Changes the path of the log file
				log();
			else if(in.substring(0,6).equals("\\port ")) //Changes the port of the server (and restarts the server)
				port();
			else if(in.substring(0,6).equals("\\file ")) //For outgoing file transfer
				file();
			else if(in.substring(0,6).equals("\\kick ") && in.charAt(6) != '-') //Kicks a user (does not ban them)
			{
				ban = false; //ban determines if a user can sign on again
				kick();
			}else if(in.substring(0,8).equals("\\unkick ") && in.charAt(8) != '-') //Allows kicked user to rejoin
				unkick();
			else if(in.substring(0,8).equals("\\kick -a")) //Kicks all users
			{
				addrCnt = 0;
				in = "All users have been kicked!\n";
				send();
			}else if(in.substring(0,8).equals("\\kick -h")) //help
				kickHelp();
			else if(in.substring(0,9).equals("\\kick -b ")) //Kicks and bans a user (they can't rejoin at all)
			{
				ban = true;
				kick();
			}else if(in.substring(0,9).equals("\\welcome ")) //Change Welcome message
				welcome();
			else if(in.substring(0,10).equals("\\unkick -a")) //Allows all kicked users to rejoin
			{
				kickCnt = 0;
				for(int k = 9; k > 0; k--)
					Received[k] = Received[k-1];

				Received[0] = "All kicked users have been allowed back\n";
			}else
			{
				//If the command wasn't in the if statements, send the message to the server
				send();
				boolSend = true;
			}

		}catch(StringIndexOutOfBoundsException e)
		{
			//If an error was found, send the message to the clients
			send();
			boolSend = true;
		}
		in = "";
		action = true; //Action is true of a command was sent

		//Display the message
		if(boolSend == false)
			dispMsg();
	}

	/*
	 * This method sends in data to the clients
	 */
	public void send()
	{
		if(!in.equals(""))
		{
			try{
				//The same procedure as the client connecting to a server
				//Connects to the local IP, on a socket of its own as msgIn uses the field on its thread
				Socket clientSocket2 = new Socket("127.0.0.1", PORT);
				PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
				out.println(in);
				clientSocket2.close();
			}catch(UnknownHostException e)
			{
				errorMsg = "Error Sending Message!";
			}catch(IOException e)
			{
				errorMsg = "Error Sending Message!";
			}
		}
	}

	/*
	 * This displays all of the help options
	 */
	public void help()
	{
		Received[9] = "Help for " + WINDOW_NAME + ".\n";
		Received[8] = "\\welcome <Welcome Message> - Changes the message sent when users sign on.\n";
		Received[7] = "\\port <Port Number> - Changes the port.\n";
		Received[6] = "\\max <Maximum Users> - Changes the number of users who can connect.\n";
		Received[5] = "\\kick -h - brings up the kick user help\n";
		Received[4] = "\\ip <Host Name> - Finds an IP address.\n";
		Received[3] = "\\users - lists all users.\t\t\t\\exit - exits the program.\n";
		Received[2] = "\\file <IP of Host> - Sends a file to a user.\t\t\\about - Program Info\n";
		Received[1] = "\\w <IP or Host> <Message> - Whispers a message to a user.\n";
		Received[0] = "\\log < file> - Changes the location and name of log file.\n";
	}

	/*
	 * This displays all of the kick options
	 */
	public void kickHelp()
	{
		for(int k = 9; k > 6; k--)
			Received[k] = Received[k-7];

		Received[6] = "Help for kicking users.\n";
		Received[5] = "\\kick -a - Kicks all users\n";
		Received[4] = "\\kick -b <IP or Host> - kicks and bans a user\n";
		Received[3] = "\\kick <IP or Host> - kicks the user (doesn't ban)\n";
		Received[2] = "\\unkick <IP> - allows kicked user to sign back on(IP only).\n";
		Received[1] = "\\unkick -a - clears the kicked list.\n";
		Received[0] = "\\kicked - lists all kicked users.\n";
	}

	/*
	 * This changes the Welcome Message
	 */
	public void welcome()
	{
		WELCOME_MSG = in.substring(9);
		for(int k = 9; k > 0; k--)
			Received[k] = Received[k-1];
		Received[0] = "Welcome Message changed to \"" + WELCOME_MSG + "\"\n";
	}

	/*
	 * This method changes the program's port (and this restarts
	 * the socket servers on the port(s))
	 */
	public void port()
	{
		//The new port is set first, as msgIn reopens the server on PORT once the old socket closes
		PORT = Integer.parseInt(in.substring(6));
		try{
		serverSocket.close();}catch(IOException e){}
		addrCnt = 0;
		start();

		//Moves the messages down
		for(int k = 9; k > 0; k--)
			Received[k] = Received[k-1];

		Received[0] = "Port changed to " + PORT + "\n";
	}

	/*
	 * This method changes the maximum number of users
	 * allowed to sign on.
	 */
	public void max()
	{
		String command = in;
		in = "Max users changed to " + Integer.parseInt(command.substring(5)) + ". Kicking off users.\n";
		send();
		MAX_USERS = Integer.parseInt(command.substring(5));
		//The address list has to hold the new number of users
		addresses = new String[Math.max(MAX_USERS, 0)];
		addrCnt = 0;
	}

	/*
	 * This method kicks a user of an IP address or host name
	 */
	public void kick()
	{
		Socket clientSocket2 = null;
		int slash = 0, k = 6, j;
		if(ban == true)
			k = 9;

		try{
			//If the new client can connect, it tries to send a message
			//to the host that they have been booted off
			clientSocket2 = new Socket(in.substring(k), PORT + 1);
			InetAddress host = clientSocket2.getInetAddress();
			PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
			out.println("You have been kicked off!");
			clientSocket2.close();

			//There could be host/ at the beginning of the host name
			//This does a search for the '/' mark. Then starts the host
			//name one spot after the last '/'. So for example, "host/IP"
			//becomes just IP
			for(j = 0; j < host.toString().length(); j++)
			{
				if(host.toString().charAt(j) == '/')
					slash = j;
			}

			if(ban == true)
			{
				kicked[kickCnt] = host.toString().substring(slash + 1);
				kickCnt++;
			}

			//In this method, it searches for the user that needs to be removed
			//it needs the IP address to remove it.
			int m = 0;
			while(m < addrCnt)
			{
				if((host.toString().substring(slash + 1)).equals(addresses[m]))
				{
					for(j = m; j < addrCnt - 1; j++)
						addresses[j] = addresses[j + 1];
					addrCnt--; //Only a user on the list leaves it
				}
				m++;
			}

			//Tells everyone the user was kicked
			in = in.substring(k) + " has been kicked out.\n";
			send();
		}catch(UnknownHostException e)
		{
			for(j = 9; j > 0; j--) Received[j] = Received[j-1];
			Received[0] =  "Couldn't Send Kicked Message!\n";
		}catch(IOException e)
		{
			for(j = 9; j > 0; j--) Received[j] = Received[j-1];
			Received[0] =  "Couldn't Send Kicked Message!\n";
		}
	}

	/*
	 * This method allows a kicked user to join back onto the server
	 */
	public void unkick()
	{
		int k = 0, j;
		boolean kickedFound = false;
		for(j = 9; j > 0; j--) Received[j] = Received[j-1];
		while(k < kickCnt)
		{
			if(in.substring(8).equals(kicked[k]))
			{
				kickedFound = true;
				for(j = k; j < kickCnt; j++)
					kicked[j] = kicked[j + 1];
			}
			k++;
		}
		if(kickedFound == true)
		{
			kickCnt--;
			Received[0] = in.substring(8) + " has been allowed back.\n";
		}
		else
			Received[0] =  in.substring(8) + " wasn't in the kicked list. Make sure you entered an IP address.\n";
	}

	/*
	 * This method Finds an IP address of a host name
	 */
	public void IP()
	{
		try
		{
			for(int k = 9; k > 0; k--)
				Received[k] = Received[k-1];

			Socket clientSocket2 = new Socket(in.substring(4), PORT + 1); //its own, as in kick()
			InetAddress host = clientSocket2.getInetAddress();
			Received[0] =  host.toString() + "\n";
			clientSocket2.close();
		}catch(UnknownHostException e)
		{
			Received[0] =  "Couldn't Resolve IP\n";
		}catch(IOException e)
		{
			Received[0] =  "Couldn't Resolve IP\n";
		}
	}

	/*
	 * This method makes the kicked list and displays it
	 */
	public void kicked()
	{
		for(int k = 9; k > 0; k--)
			Received[k] = Received[k-1];

		Received[0] = "";
		if(kickCnt == 0)
			Received[0] = "No users kicked";
		else
		{
			for(int k = 0; k < kickCnt; k++)
				Received[0] = Received[0] + kicked[k];
		}
		Received[0] = Received[0] + "\n";
	}

	/*
	 * This method makes the user list and displays it
	 */
	public void users()
	{
		if(userSend == false)
			for(int k = 9; k > 0; k--)
				Received[k] = Received[k-1];

		userList = ""; //UserList is the list of all the users
		if(addrCnt == 0)
			userList = "No users online";
		else
		{
			//It then adds the names to the userList string
			for(int k = 0; k < addrCnt; k++)
				userList = userList + addresses[k] + " ";
		}
		userList = userList + "\n";
		if(userSend != true)
			Received[0] = userList;
	}

	/*
	 * This method is for outgoing data transfer
	 */
	public void file()
	{
		for(int j = 9; j > 0; j--)
			Received[j] = Received[j-1];

		Received[0] = "Sending file to " + in.substring(6) + ", Please wait\n";
		new FileTrans(in.substring(6), (PORT + 2), false);
	}

	/*
	 * This method is for incoming data transfer
	 */
	public void fileIN()
	{
		for(int j = 9; j > 0; j--)
			Received[j] = Received[j-1];

		Received[0] = "Receiving file, Please wait\n";
		new FileTrans(PORT + 2);
		fileIn = false;
	}

	/*
	 * This method is changes the path of the log file
	 */
	public void log()
	{
		LOG_PATH = new File(in.substring(5));
		for(int k = 9; k > 0; k--)
			Received[k] = Received[k-1];
		Received[0] = "Log path changed to " + LOG_PATH + "\n";
	}

	/*
	 * This method determines whisper
	 */
	public void whisper()
	{
		//This statement finds the first space
		int spot = (in + " ").substring(3).indexOf(' '); //A whisper without text ends at the host
		String whisperTo = in.substring(3, 3 + spot);
		for(int k = 9; k > 0; k--) Received[k] = Received[k-1];
		try
		{
			Socket clientSocket2 = new Socket(whisperTo, PORT + 1);
			PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
			out.println("Admin whispers: " + in.substring(3 + spot));
			clientSocket2.close(); //Closes the client socket
			Received[0] = "Whispering to " + whisperTo + ": " + in.substring(3 + spot) + "\n";
		}catch(UnknownHostException e) //If the host could not be found
		{
			Received[0] = "Couldn't Whisper to " + whisperTo + "!\n";
		}catch(IOException e) //If I/O could not be created for connection
		{
			Received[0] = "Couldn't Whisper to " + whisperTo + "!\n";
		}
	}

	/*
	 * This method is for the about conversation
	 */
	public void about()
	{
		lock.unlock(); //Lines keep coming in while the box is open
		JOptionPane.showMessageDialog(null, "About " + WINDOW_NAME + ":\nVersion 1.0b\nWritten by Alex Sample\nMarch 9, 2004", "About " + WINDOW_NAME, JOptionPane.PLAIN_MESSAGE);
		lock.lock();
	}

	/*
	 * This is called when a button is clicked or enter is pressed
	 */
	public void actionPerformed(ActionEvent event)
	{
		lock.lock(); //A line coming in waits until the command has changed the messages
		try
		{
			if(event.getSource() == exit)
				System.exit(0);

			if(event.getSource() == send)
			{
				in = input.getText();
				if(!in.equals(""))
					msgOut();
			}

			if(event.getSource() == input)
			{
				in = input.getText();
				if(!in.equals(""))
					msgOut();
			}
		}finally{lock.unlock();}
	}

	/*
	 * This statement is for calling the program.
	 */
	public static void main(String[] args) throws IOException
	{
		new Server();
	}
}
