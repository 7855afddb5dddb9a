/*
 * Asks the user to pick Server or Client, defaulting to Client, then starts that program or exits.
 */
import java.io.IOException;

import javax.swing.JOptionPane;

public class launcher
{
	public static void main(String[] args) throws IOException
	{
		Object[] s = {"Server", "Client"};
		Object o = JOptionPane.showInputDialog(null, "Select Program: ", "Select Program", JOptionPane.QUESTION_MESSAGE, null, s, s[1]);
		// The == check works because the dialog returns one of the array's own strings; cancelling
		// returns null and exits.
		if(o == "Server") new Server();
		else if(o == "Client") new Client();
		else System.exit(0);
	}
}
