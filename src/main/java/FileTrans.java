import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

//Sends a file
class FileTrans implements ActionListener
{
	//Open File Stuff
	JFileChooser chooser;
	JFrame fileFrame;
	JPanel panel;
	JPanel buttonPanel;
	JButton Cancel;
	JButton Open;
	File f = null;
	
	//Recieve File Stuff
	File FileName;
	
	String ip;
	int port;
	int noticePort;
	boolean err = true;
	ServerSocket socketIn = null;
	
	//Recieves a File
	public FileTrans(int p)
	{
		try
		{
			socketIn = new ServerSocket(p);//Listens for the connection
			socketIn.setSoTimeout(5000);
			
			//Get name of File
			Socket socket = socketIn.accept();
			BufferedReader nameIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			FileName = new File(new File(nameIn.readLine()).getName());
			socket.close();
			
			//Get File Size
				socket = socketIn.accept();
				BufferedReader iStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				Integer.parseInt(iStream.readLine());
				socket.close();			
		}catch(NullPointerException e){}catch(IOException e){}//This lets this program fail gracefully

	DataInputStream iStream = null;
	FileOutputStream fileOut = null;
	
		try
		{
			Socket socket = socketIn.accept();
			
			//Tries to create a file or open it
			new File("Recieved Files").mkdirs();
			fileOut = new FileOutputStream("Recieved Files" + File.separator + FileName);
			iStream = new DataInputStream(socket.getInputStream());
			
			int data;
			while((data = iStream.read()) != -1)
			{
				fileOut.write(data);
			}
			fileOut.close();
			socket.close();
		}catch(NullPointerException e){}catch(IOException e){}//This lets this program fail gracefully
		try{fileOut.close();}catch(NullPointerException e){}catch(IOException e){}//Closes the file after an error too

		//Stops listening, so the next file can be received
		try{socketIn.close();}catch(NullPointerException e){}catch(IOException e){}
 	}

	//Opens a file choosing dialog
	public FileTrans(String hostName, int pt, boolean toServer)
	{
		//Creates interface for file dialog
		fileFrame = new JFrame("Choose File");
		chooser = new JFileChooser();
		chooser.setControlButtonsAreShown(false);
		Container con = fileFrame.getContentPane();

		//Sets the size and location of the window
		fileFrame.setSize(600,100);
		fileFrame.setLocation(200,200);
		
		panel = new JPanel();
		buttonPanel = new JPanel();
		Open = new JButton("Open");
		Cancel = new JButton("Cancel");
		
		Open.addActionListener(this);
		Cancel.addActionListener(this);
		
		panel.add(chooser);
		buttonPanel.add(Open);
		buttonPanel.add(Cancel);
		
		con.add(panel, BorderLayout.NORTH);
		con.add(buttonPanel, BorderLayout.SOUTH);
		
		//Displays Window
		fileFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fileFrame.pack();
		fileFrame.setVisible(true);
	
		//Stores the target; the notice port is the server port with -s, otherwise the user's port
		ip = hostName;
		port = pt;
        if(toServer) noticePort = port-2;
        else noticePort = port-1;
	}
	
	//Button Handler
	public void actionPerformed(ActionEvent event)
	{
		fileFrame.setVisible(false);
		if(event.getSource() == Cancel); //Does nothing					
        else if(event.getSource() == Open)
		{
			//Get File
			f = chooser.getSelectedFile();
			
			//Send File, if one was chosen
			if(f != null) sendFile();
		}
	}
	
	//Sends File to another Person
	public void sendFile()
	{
		DataOutputStream dataOut = null;
		String fileName = f.getName();
		FileInputStream fis = null;
		int fileSize = 0;
		try
		{
			//Opens file for sending
			fis = new FileInputStream(f);
			fileSize = fis.available();
		}catch(IOException e){}
		
			//Announces the file to the receiver
		try
		{
		    Socket socket = new Socket(ip, noticePort);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println(" is sending you: " + fileName + " - " + fileSize + " bytes (type \"\\yes\" to accept)");
			socket.close(); //Sends the transfer offer
		}catch (UnknownHostException e){}catch (IOException e){}

		//Starts File Transfer, up to 20 attempts, if the file could be opened
		for(int i = 0; i < 20 && fis != null;)
		{				
			try
			{
				//Sends File Name and FileSize
				Socket socket = new Socket(ip, port);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				out.println(fileName);
				socket.close(); //Sends File Name
				
				socket = new Socket(ip, port);
				PrintWriter out1 = new PrintWriter(socket.getOutputStream(), true);
				out1.println(fileSize);
				socket.close(); //Sends File Size

				socket = new Socket(ip, port);
				dataOut = new DataOutputStream(socket.getOutputStream());

				int data;
				fis.getChannel().position(0);//Each attempt sends the file from its start
				while((data = fis.read()) != -1)
				{
					dataOut.write(data);//Writes File
				}
				socket.close();
				i = 20;
				err = false;				
				}catch (UnknownHostException e){i++;err = true;}catch (IOException e)
				{
					i++;err = true;
					try{Thread.sleep(1000);}catch(InterruptedException ie){}//Gives the receiver time to accept
				}
			}
			try{fis.close();}catch(NullPointerException e){}catch(IOException e){}
			//Confirms or Denies File Transfer
			try
			{
				Socket socket = new Socket(ip, noticePort);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				if(!err) out.println("File Complete!");
				else out.println("Error Sending File!");
				socket.close();
			}catch(UnknownHostException e){}catch(IOException e){}
	}
}
