import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

//The Client window as a user uses it, on 127.0.0.1; its server is played on 127.0.0.2, and it answers at once as the Server does.
//The Client listens on PORT+1 of every loopback address, so a line to another user on this machine comes back to it
//(UserToUserTest has that user listen instead).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientTest
{
	static final String CLIENT = Chat.CLIENT;
	static Chat.Host server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new Chat.Host("127.0.0.2", Chat.PORT);
		server.welcome = "Welcome to the chat!";
		Chat.launch("Client");
		Chat.answer("Input", "127.0.0.2", "OK");
	}

	@Test
	public void connectsAndShowsWelcome() throws Exception
	{
		Chat.waitFor(CLIENT, "Connected to 127.0.0.2:2380");
		assertEquals("User is online...", server.next());
		Chat.waitFor(CLIENT, "Welcome to the chat!");
	}

	@Test
	public void exitSignsOff() throws Exception
	{
		Chat.exits.clear();
		Chat.type(CLIENT, "\\exit");
		assertEquals("User Signed off...", server.next());
		Chat.press(CLIENT, "Exit");
		assertEquals("User Signed off...", server.next());
		assertEquals("[0, 0]", Chat.exits(2));
	}

	@Test
	public void filesGoBothWays() throws Exception
	{
		//From the server, then from another user: the receiver answers each on the port it listens on
		Chat.Host bob = new Chat.Host("127.0.0.3", 0);
		for(Chat.Host from : new Chat.Host[] {server, bob})
		{
			File got = new File("Recieved Files", from.ip + ".txt");
			got.delete();
			from.say(" is sending you: " + got.getName() + " - 9 bytes (type \"\\yes\" to accept)", "127.0.0.1", Chat.PORT + 1);
			Chat.waitFor(CLIENT, from.ip + " is sending you: " + got.getName());
			Chat.type(CLIENT, "\\yes");
			from.sendFile("127.0.0.1", Chat.PORT + 2, got.getName(), from.ip.getBytes());
			from.say("File Complete!", "127.0.0.1", Chat.PORT + 1);
		}
		assertEquals("File Transfer Successful!", server.next("File"));
		Chat.waitForLast(CLIENT, "File Complete!\nFile Transfer Successful!\n"); //bob's answer, come back to this host
		for(Chat.Host from : new Chat.Host[] {server, bob})
			assertEquals(from.ip, new String(Files.readAllBytes(new File("Recieved Files", from.ip + ".txt").toPath())));

		//To the server, which takes a moment to accept
		byte[] data = new byte[3000];
		new Random().nextBytes(data);
		File f = new File("notes.bin").getAbsoluteFile();
		Files.write(f.toPath(), data);
		Chat.type(CLIENT, "\\file -s 127.0.0.2");
		Chat.choose(f);
		assertEquals(" is sending you: notes.bin - 3000 bytes (type \"\\yes\" to accept)", server.next());
		Chat.pause(2000);
		assertArrayEquals(data, server.receiveFile(Chat.PORT + 2, "notes.bin", false));
		assertEquals("File Complete!", server.next());

		//An offer never taken: the receiver tells the sender once; the sender only shows it
		server.say(" is sending you: never.txt - 1 bytes (type \"\\yes\" to accept)", "127.0.0.1", Chat.PORT + 1);
		server.say("Error Sending File!", "127.0.0.1", Chat.PORT + 1);
		assertEquals("Error Sending File!", server.next());
		server.say("Error Sending File!", "127.0.0.1", Chat.PORT + 1);
		Chat.waitForLast(CLIENT, "Error Sending File!\nError Sending File!\n");
		Chat.type(CLIENT, "chat goes on");
		assertEquals("chat goes on", server.next());
	}

	@Test
	public void helpAndAbout()
	{
		Chat.type(CLIENT, "\\h");
		Chat.waitFor(CLIENT, "Help for Client Chat Window.");
		Chat.type(CLIENT, "\\about");
		Chat.waitFor("About " + CLIENT, "Version 1.0b");
		Chat.answer("About " + CLIENT, null, "OK");
	}

	@Test
	public void linesAreSentAndShown() throws Exception
	{
		Chat.type(CLIENT, "hello server");
		assertEquals("hello server", server.next());
		Chat.answer(CLIENT, "with the button", "Send");
		assertEquals("with the button", server.next());
		for(int i = 1; i <= 11; i++) server.say("line " + (char) ('a' + i), "127.0.0.1", Chat.PORT + 1);
		String shown = Chat.waitFor(CLIENT, "line l\n");
		assertFalse(shown, shown.contains("line b")); //only the last ten show
		assertTrue(shown, shown.contains("line c\n"));
		int open = new File("/proc/self/fd").list().length;
		for(int i = 0; i < 20; i++) server.connect("127.0.0.1", Chat.PORT + 1).close(); //no line, as another user's \ip
		server.say("x".repeat(100) + "y".repeat(50), "127.0.0.1", Chat.PORT + 1);
		Chat.waitForLast(CLIENT, "\n" + "x".repeat(100) + "\n" + "y".repeat(50) + "\n"); //no "null" line
		assertTrue(new File("/proc/self/fd").list().length < open + 10); //each connection was closed

		//A line slow to come, and a command typed meanwhile: both show
		server.sayLate("slow line", "127.0.0.1", Chat.PORT + 1, () -> {
			Chat.type(CLIENT, "\\ip x:y");
			Chat.waitFor(CLIENT, "Couldn't Resolve IP");
		});
		Chat.waitForLast(CLIENT, "Couldn't Resolve IP\nslow line\n");
	}

	@Test
	public void reconnectsToServerAndPort() throws Exception
	{
		Chat.Host other = new Chat.Host("127.0.0.3", Chat.PORT), moved = new Chat.Host("127.0.0.3", 2390);
		Chat.type(CLIENT, "\\server 127.0.0.3");
		assertEquals("User Signed off...", server.next());
		assertEquals("User is online...", other.next());
		Chat.waitFor(CLIENT, "Connected to 127.0.0.3\n");
		Chat.type(CLIENT, "\\port 2390");
		assertEquals("User Signed off...", other.next());
		assertEquals("User is online...", moved.next());
		Chat.waitFor(CLIENT, "Connected to port 2390");
		Chat.type(CLIENT, "\\server 127.0.0.9");
		Chat.waitFor(CLIENT, "Unable to connect to 127.0.0.9");
		Chat.type(CLIENT, "\\port 2380");
		Chat.type(CLIENT, "\\server 127.0.0.2");
		Chat.waitFor(CLIENT, "Connected to 127.0.0.2\n");
		assertEquals("User is online...", server.next());
		Chat.type(CLIENT, "\\port abc"); //not a port: changes nothing
		Chat.onEdt(() -> {});
		server.say("still listening", "127.0.0.1", Chat.PORT + 1);
		Chat.waitFor(CLIENT, "still listening");
	}

	@Test
	public void usersAsksServer() throws Exception
	{
		Chat.type(CLIENT, "\\users");
		assertEquals("\\users", server.next());
	}

	@Test
	public void whispersToServer() throws Exception
	{
		Chat.type(CLIENT, "\\w -s 127.0.0.2 hi server");
		assertEquals("127.0.0.1 whispers:  hi server", server.next());
	}
}
