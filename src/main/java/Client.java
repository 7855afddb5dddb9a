import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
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

class Client implements ActionListener
{
	String WINDOW_NAME = "Client Chat Window";
	String HOST = "localhost"; // The Server
    int PORT = 2380; // The Mailbox

	//Chat Server
	ServerSocket serverSocket = null;
	Socket clientSocket = null;

	//Chat Client
	Socket clientSocket2 = null;

	//Main Window Components
	String errorMsg = null;
	JFrame mainFrame;
	JPanel labelPanel;
	JPanel historyPanel;
	JPanel textPanel;
	JPanel actionPanel;
	JLabel status;
	JTextArea history;
	JTextField input;
    
	JButton send;
	JButton exit;
	
	String[] Received = {"\n","\n","\n","\n","\n","\n","\n","\n","\n","\n"};//Holds all messages
	ReentrantLock lock = new ReentrantLock();//Held while a line or a command changes the messages, by one thread at a time
	String in = "";
	String messages = "\n";
	int count = 0;

	boolean error = false;
	boolean mError = false;
	boolean action = false;
	boolean fileIn = false;
	boolean toServer = true;
	
	//Constructor
	public Client() throws IOException
	{
		//Gets Host if not localhost
		try
		{
			String s = JOptionPane.showInputDialog("Enter server (leave blank for default): ");
			if(!s.equals("")) HOST = s;
		}catch(NullPointerException e){System.exit(0);}

		//Gets Port if using custom port and changes values
		int p = HOST.indexOf(':');
		if(p != -1)
		{
			PORT = Integer.parseInt(HOST.substring(p+1));
			HOST = HOST.substring(0, p);
		}

		//Connect to Server and open a socket to receive incomming messages
		start();
		
		//Main Window
		//==================================================================
		mainFrame = new JFrame(WINDOW_NAME);//Makes a window to display the information
		Container con1 = mainFrame.getContentPane();
		con1.setLayout(new BoxLayout(con1, BoxLayout.Y_AXIS));
		labelPanel = new JPanel();
		historyPanel = new JPanel();
		textPanel = new JPanel();
		actionPanel = new JPanel();
		
		//Sets the size and location of the window
		mainFrame.setSize(600,100);
		mainFrame.setLocation(200,200);
				
		//Creates and Formats the panel to hold message history
		history = new JTextArea(10, 50);
		
		//Adds content to panels
		inPanels();
		addPanels();
		
		//Adds panels to the Container
		con1.add(labelPanel);
		con1.add(historyPanel);
		con1.add(textPanel);
		con1.add(actionPanel);
		
		//Displays Window
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainFrame.pack();
		mainFrame.setVisible(true);
		input.grabFocus();
        
		//Welcome Message
		Received[0] = "Welcome to " + WINDOW_NAME + ". (Type \"\\help\" of \"\\h\" for help.)\n";
		dispMsg();

		//Is always running and checks for incoming messages
		msgIn();
    }
	
	public void inPanels()
	{
		status = new JLabel(errorMsg);//Updates status with last action taken
		labelPanel.add(status);
		
		//Builds the history text, oldest message first
		messages = "";
		for(int i = 9; i >= 0; i--) messages += Received[i];
		//Adds Entire history to the history panel
		history.setText(messages);
		history.setEditable(false);
		historyPanel.add(history);
	}
	
	public void addPanels()
	{
		//Adds the TextField to input text to the Text Panel
		input = new JTextField(in, 50);//Text Field for the Message
		input.addActionListener(this);//Adds the actionlistener to the textField
		textPanel.add(input);//Adds the text to the panel
		
		//Adds the Buttons to their panel
		send = new JButton("Send");//Button to send the message
		exit = new JButton("Exit");//Button to exit
        
		send.addActionListener(this);
		exit.addActionListener(this);

		actionPanel.add(send);
		actionPanel.add(exit);
	}
	
	//Connects to Server
	public void start()
	{
		//Opens a socket to receive incomming messages, unless one is open, before the server answers a new user
		error = false;
		try
		{
			if(serverSocket == null || serverSocket.isClosed()) serverSocket = new ServerSocket(PORT+1);
		}catch(IOException e){errorMsg = "Another window is open or port " + (PORT+1) + " is inuse"; error = true;}

		//Connects to new Server
		try
		{
			clientSocket2 = new Socket(HOST, PORT);
		}
		catch (UnknownHostException e) {errorMsg = "Can't find " + HOST + ":" + PORT; error = true;}
		catch (IOException e) {errorMsg = "Could not connect to " + HOST + ":" + PORT; error = true;}

		if(!error)
		{
			errorMsg = "Connected to " + HOST + ":" + PORT;
			try
			{
				PrintWriter out = new PrintWriter(clientSocket2.getOutputStream(), true);
	            out.println("User is online...");
				clientSocket2.close();
			}catch (IOException e){errorMsg = "Unable to Send Online Message!";}
		}
	}
	
	//Handles the displaying the text in the history
	public void dispMsg()
	{
		//Displays Text in panels after a send
		labelPanel.removeAll();
		historyPanel.removeAll();
		inPanels();

		//Buttons are only removed and rebuilt if an event occurs
		if(action)
		{
			textPanel.removeAll();
			actionPanel.removeAll();
			addPanels();
		}
		action = false;

		//Adds panels back to the window
		mainFrame.getContentPane().add(labelPanel, BorderLayout.CENTER);//Adds Panel to window
		mainFrame.getContentPane().add(historyPanel, BorderLayout.CENTER);//Adds Panel to window
		mainFrame.getContentPane().add(textPanel, BorderLayout.CENTER);//Adds Panel to window
		mainFrame.getContentPane().add(actionPanel, BorderLayout.CENTER);//Adds Panel to window

		//Repaints the panels
		labelPanel.repaint();
		historyPanel.repaint();
		textPanel.repaint();
		actionPanel.repaint();

		//Updates the window
		mainFrame.setVisible(true);
		input.grabFocus();//Cursor focuses on text field
	}
	
	//Always running.  Accepts incoming connections and displays each received message
	public void msgIn() throws IOException
	{
		while(true)
		{
			try
			{
				clientSocket = serverSocket.accept();

				//Gets the sender's address without the leading slash
				String addrString = clientSocket.getInetAddress().toString().substring(1);

				//Resets the message count after 9
				if(count >= 9) count = 0;

				//Sets up reader and display stream on every iteration
				BufferedReader socketIn = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				String line = socketIn.readLine();//Gets new line, before the messages are held, so a slow sender holds up no command
				lock.lock();

				//The Received = Received stuff makes sure only the 10 most recent messages appear
				for(int o = 9; o > 0; o--)
				{
					Received[o] = Received[o-1];//Shifts old messages down
				}

				Received[0] = line;

				//If User is Sending a file, this signifies that to the user
				try
				{
					if(Received[0].substring(0, 17).equals(" is sending you: "))
					{
						fileIn = true;
						Received[0] = addrString + Received[0];
					}
				}catch(StringIndexOutOfBoundsException e){}
				
				//Only the side offered the file passes the error on to the sender
				if(Received[0].equals("Error Sending File!") && fileIn)
				{
					Socket socket = new Socket(addrString, senderPort(addrString));
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
					out.println("Error Sending File!");
					socket.close();
					fileIn = false;
				}
				else if(Received[0].equals("File Complete!"))
				{
					Socket socket = new Socket(addrString, senderPort(addrString));
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
					out.println("File Transfer Successful!");
					socket.close();
				}
				//Adds End of Line and increments conversation count
				Received[0] += "\n";
				count++;

				//If a line is too long, it is broken into two lines
				if(Received[0].length() > 100)
				{
					for(int o = 9; o > 0; o--) Received[o] = Received[o-1];//Pushes Lines Down
					Received[1] = Received[0].substring(0, 100) + "\n";
					Received[0] = Received[0].substring(100);

					if(Received[0].length() > 100)//if the rest is still more than 100 characters, it adds another line
					{
						for(int o = 9; o > 0; o--) Received[o] = Received[o-1];//Pushes Lines Down
						Received[1] = Received[0].substring(0, 100) + "\n";
						Received[0] = Received[0].substring(100);
					}
				}
				lock.unlock();//Let go first, as the event thread may be waiting for it to run a command
				//Shows the line on the Swing event thread and waits, so lines show in the order they arrive
				SwingUtilities.invokeAndWait(new Runnable(){public void run(){dispMsg();}});
				clientSocket.close();
				input.grabFocus();//Resets Cursor to be in the textbox()
			}
			catch(SocketException e){}
			catch(NullPointerException e){if(Received[0] == null) Received[0] = "";}//A connection without a line, such as an \ip, shows nothing
			catch(InterruptedException e){}
			catch(InvocationTargetException e){}
			finally
			{
				if(lock.isHeldByCurrentThread()) lock.unlock();
				try{clientSocket.close();}catch(NullPointerException e){}catch(IOException e){}//Also a connection that ended in an error
				if(serverSocket == null || serverSocket.isClosed()) try{Thread.sleep(1000);}catch(InterruptedException e){}//No listener: waits for \server or \port to open one
			}
		}
	}
	
	//The port a file's sender hears back on: PORT when it is this client's server, PORT+1 when it is another user
	public int senderPort(String sender) throws UnknownHostException
	{
		if(sender.equals(InetAddress.getByName(HOST).getHostAddress())) return PORT;
		return PORT+1;
	}

	//Determines the action to take on the msg
	public void msgOut()
	{
		try
		{
			if(in.equals("\\h") || in.equals("\\help")) help();
			else if(in.equals("\\exit"))//Exit Program
			{
				if(!error){in = "User Signed off..."; msgOut();}
				System.exit(0);
			}
			else if(in.equals("\\about")) about();
			else if((in.equals("\\y") && fileIn) || (in.equals("\\yes") && fileIn)) fileIN();
			else if(in.substring(0, 3).equals("\\w ") && in.charAt(3) != '-'){toServer = false;whisper();}
			else if(in.substring(0, 4).equals("\\ip ")) IP();
			else if(in.substring(0, 6).equals("\\w -s ")){toServer = true;whisper();}
			else if(in.substring(0, 8).equals("\\server ")) serverAddr();
			else if(in.substring(0, 6).equals("\\port ")) port();
			else if(in.substring(0, 6).equals("\\file ") && in.charAt(6) != '-'){toServer = false;file();}
			else if(in.substring(0, 9).equals("\\file -s ")){toServer = true; file();}
			else send();
		}catch(StringIndexOutOfBoundsException e){send();}

		//Resets the values
		in = "";
		action = true;
		
		//Displays new messages
		dispMsg();
	}
	
	//sends message out to everyone
	public void send()
	{
		if(!in.equals(""))
		{
			try
			{
				clientSocket2 = new Socket(HOST, PORT);
				PrintWriter outS = new PrintWriter(clientSocket2.getOutputStream(), true);
				//Prints message out
				outS.println(in);
				clientSocket2.close();
			}
			catch(UnknownHostException e)
			{
				errorMsg = "Error Sending Message!";
			}catch(IOException e){errorMsg = "Error Sending Message!";}
		}
	}

	//Help Menu
	public void help()
	{
		Received[9] = Received[0];//Keeps the newest old message
		Received[8] = "Help for " + WINDOW_NAME + ".\n";
		Received[7] = "\\server <Server Address> - Connect to a Different Server.\n";
		Received[6] = "\\port <Port Number> - Changes the port.\n";
		Received[5] = "\\ip <Host Name> - Finds an IP address(User must be in the chat).\n";
		Received[4] = "\\users - lists all users.\n";
        Received[3] = "\\file -s <IP of Host> - Sends file to a user.(if sending file to server, put the -s in)\n";
		Received[2] = "\\w -s <IP or Host> <Message> - Whispers a message to a user.(use -s if whispering to a server)\n";
		Received[1] = "\\about - about - Program Info\n";
		Received[0] = "\\exit - exits the program.\n";
	}

	public void serverAddr()//Connects to a Different server; the message handler stays open on the same port
	{
		String temp = in;//Saves message
		in = "User Signed off...";
		send();//Sends disconnect message to server
		HOST = temp.substring(8);//Gets the host
		start();
		if(!error)
		{
			for(int v = 9; v > 0; v--)
			{
				Received[v] = Received[v-1];//Shifts old messages down
			}
			Received[0] = "Connected to " + HOST + "\n";
		}
		else
		{
			for(int v = 9; v > 0; v--)
			{
				Received[v] = Received[v-1];//Shifts old messages down
			}
			Received[0] = "Unable to connect to " + HOST + "\n";
		}
	}

	public void port()//Connects to a Different Port
	{
		int newPort = Integer.parseInt(in.substring(6));//Gets the port first, so a wrong one changes nothing
		try
		{
			serverSocket.close();//Closes server message handler
		}catch(IOException e){}
		in = "User Signed off...";
		send();//Sends disconnect message to server
		PORT = newPort;
		start();
		if(!error)
		{
			for(int v = 9; v > 0; v--)
			{
				Received[v] = Received[v-1];//Shifts old messages down
			}
			Received[0] = "Connected to port " + PORT + "\n";
		}
		else
		{
			for(int v = 9; v > 0; v--)
			{
				Received[v] = Received[v-1];//Shifts old messages down
			}
			Received[0] = "Unable to connect to port " + PORT + "\n";
		}
	}

	//Get and IP address from a name
	public void IP()
	{
		try
		{
            //Shifts messages down
 		    for(int v = 9; v > 0; v--)
		    {
			    Received[v] = Received[v-1];//Shifts old messages down
			}
			clientSocket2 = new Socket(in.substring(4), PORT+1);
			InetAddress address = clientSocket2.getInetAddress();
			Received[0] = address.toString() + "\n";
			clientSocket2.close();
		}
		catch(UnknownHostException e)
		{
			Received[0] = "Couldn't Resolve IP\n";
		}catch(IOException e){Received[0] = "Couldn't Resolve IP\n";}
	}

    public void file()
    {
	    //Shifts messages down
 		for(int v = 9; v > 0; v--)
		{
			Received[v] = Received[v-1];//Shifts old messages down
		}
        //Starts the a File Transfer
  		String hostName = in.substring(6);
        if(toServer) hostName = in.substring(9);
		Received[0] = "Sending file to " + hostName  + ", Please wait\n";        
        new FileTrans(hostName, PORT+2, toServer);//Calls the method in another class to handel the event
	}

     //Receives an incoming file
    public void fileIN()
    {
	    //Shifts messages down
  		for(int v = 9; v > 0; v--)
		{
			Received[v] = Received[v-1];//Shifts old messages down
		}
		Received[0] = "Receiving file, Please wait\n";
        new FileTrans(PORT+2);//Calls the method in another class to handel the event
		fileIn = false;
    }

	//Whisper Service
	public void whisper()
	{
		int portN = PORT+1;
        int startIn = 3;
        if(toServer)
        {
            startIn = 6;
            portN = PORT;
        }

		int p = (in + " ").substring(startIn).indexOf(' ');//A whisper without text ends at the host
		String sendTo = in.substring(startIn, startIn+p);	
		for(int v = 9; v > 0; v--)
		{
			Received[v] = Received[v-1];//Shifts old messages down
		}
		
		try
		{
			Socket s = new Socket(sendTo, portN);
			PrintWriter outS = new PrintWriter(s.getOutputStream(), true);
			//Prints message out
			InetAddress address = s.getLocalAddress();
			String localAddr = address.toString().substring(1);
			outS.println(localAddr + " whispers: " + in.substring(startIn+p));
			s.close();
			Received[0] = "Whispering to " + sendTo + ": " + in.substring(startIn+p) + "\n";
		}
		catch(UnknownHostException e)
		{
			Received[0] = "Couldn't Whisper to " + sendTo + "!\n";
		}catch(IOException e){Received[0] = "Couldn't Whisper to " + sendTo + "!\n";}
	}

	//About Dialog
	public void about()
	{
		lock.unlock();//Lines keep coming in while the box is open
		JOptionPane.showMessageDialog(null, "About " + WINDOW_NAME + ":\n" + "Version 1.0b" + "\nWritten by Alex Sample\nMarch 9, 2004", "About " + WINDOW_NAME, JOptionPane.PLAIN_MESSAGE);
		lock.lock();
	}

	//Used to call other methods when a button is pushed
	public void actionPerformed(ActionEvent event)
	{
		lock.lock();//A line coming in waits until the command has changed the messages
		try
		{
			if(event.getSource() == exit)//Exit Program
			{
				if(!error)
				{
					in = "User Signed off...";
					msgOut();
				}
				System.exit(0);
			}
			if(event.getSource() == send)//Send button
			{
				in = input.getText();
				if(!in.equals(""))
				{
					//Send Text to msgOut();
					msgOut();
				}
			}
			if(event.getSource() == input)//Enter pressed in the text field
			{
				in = input.getText();
				if(!in.equals(""))
				{
					//Send Text to msgOut();
					msgOut();
				}
			}
		}finally{lock.unlock();}
	}
    // The most basic of main methods.  Client is instantiated and away we go.
	public static void main( String args[] ) throws IOException { new Client();}
}
