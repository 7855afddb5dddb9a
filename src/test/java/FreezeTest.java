import org.junit.Test;

//A Server and a Client in one JVM, as they share one event thread there: each line arrives while a window updates
public class FreezeTest
{
	@Test(timeout = 120000)
	public void windowsKeepAnsweringWhileLinesArrive() throws Exception
	{
		Chat.launch("Server");
		Chat.waitFor(Chat.SERVER, "Listening on: 2380");
		Chat.launch("Client");
		Chat.answer("Input", "", "OK"); //blank is localhost, the admin's own address
		Chat.waitFor(Chat.CLIENT, "Connected to localhost:2380");
		Chat.waitFor(Chat.CLIENT, "Welcome to " + Chat.CLIENT); //started: a user types once the window shows this
		Chat.Host bob = new Chat.Host("127.0.0.2", 0); //the Client listens on every loopback address, bob's too
		for(int i = 0; i < 20; i++)
		{
			bob.say("bob says " + i, "127.0.0.1", Chat.PORT);
			Chat.type(Chat.CLIENT, "client says " + i);
			Chat.type(Chat.SERVER, "admin says " + i);
			for(String line : new String[] {"bob says ", "client says ", "admin says "})
			{
				Chat.waitFor(Chat.CLIENT, line + i + "\n");
				Chat.waitFor(Chat.SERVER, line + i + "\n");
			}
		}
	}
}
