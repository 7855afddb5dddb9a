import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

//A Client and another user, bob (127.0.0.3), on one machine: bob listens on PORT+1 first, as if on a host of his own,
//so this Client has no listener of its own, and its server cannot be reached
public class UserToUserTest
{
	static final String CLIENT = Chat.CLIENT;
	static Chat.Host bob;

	@BeforeClass
	public static void start() throws Exception
	{
		bob = new Chat.Host("127.0.0.3", 2401);
		Chat.launch("Client");
		Chat.answer("Input", "127.0.0.9:2400", "OK"); //host:port
		Chat.waitFor(CLIENT, "Welcome to " + CLIENT); //started: a user types once the window shows this
	}

	@Test
	public void startReportsServerItCannotReach()
	{
		Chat.waitFor(CLIENT, "Could not connect to 127.0.0.9:2400");
		assertTrue(Chat.cpuMillisOver(2000) < 1000); //without a listener it waits, not spinning
	}

	@Test
	public void whispersToUser() throws Exception
	{
		Chat.type(CLIENT, "\\w 127.0.0.3 psst");
		assertEquals("127.0.0.1 whispers:  psst", bob.next());
		Chat.waitFor(CLIENT, "Whispering to 127.0.0.3:  psst");
	}

	@Test
	public void ipShowsAddress()
	{
		Chat.type(CLIENT, "\\ip 127.0.0.3");
		Chat.waitFor(CLIENT, "/127.0.0.3\n");
		Chat.type(CLIENT, "\\ip 127.0.0.4");
		Chat.waitFor(CLIENT, "Couldn't Resolve IP");
	}

	@Test
	public void fileGoesToUser() throws Exception
	{
		File f = new File("hello.txt").getAbsoluteFile();
		Files.write(f.toPath(), "hello bob".getBytes());
		Chat.type(CLIENT, "\\file 127.0.0.3");
		Chat.choose(f);
		assertEquals(" is sending you: hello.txt - 9 bytes (type \"\\yes\" to accept)", bob.next());
		assertArrayEquals("hello bob".getBytes(), bob.receiveFile(2402, "hello.txt", false));
		assertEquals("File Complete!", bob.next());
	}
}
