import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

//The Server window as its admin uses it; alice (127.0.0.2) and bob (127.0.0.3) are users on other hosts
public class ServerTest
{
	static final String SERVER = Chat.SERVER, STAMP = "\\[\\d\\d:\\d\\d:\\d\\d\\] "; //[hh:mm:ss]
	static Chat.Host alice, bob;
	/**
	 * Each reset types a new marker, "ready 1", "ready 2" and so on, so waitFor cannot be
	 * satisfied by an older marker still on screen.
	 */
	static int resets;

	@BeforeClass
	public static void start() throws Exception
	{
		// PORT+1 is 2381, where the server's lines to a user arrive; each host binds only its own
		// loopback address, so both can use it.
		alice = new Chat.Host("127.0.0.2", Chat.PORT + 1);
		bob = new Chat.Host("127.0.0.3", Chat.PORT + 1);
		Chat.launch("Server");
		// No test sends to 2380 before the server says it listens there.
		Chat.waitFor(SERVER, "Listening on: 2380");
	}

	//Each test starts with every line shown, as a command typed while a line comes in may displace it
	@Before
	public void ready()
	{
		reset(3);
	}

	//Sets the limit and empties the user list; the admin's own notice puts 127.0.0.1 back on it
	static void reset(int max)
	{
		// type posts to the event thread in order, so once the marker shows, the max and kick
		// commands before it have run.
		Chat.type(SERVER, "\\max " + max);
		Chat.type(SERVER, "\\kick -a");
		Chat.type(SERVER, "ready " + ++resets);
		Chat.waitFor(SERVER, "localhost: ready " + resets);
		// Clearing after the marker shows drops the kick notices and the marker, so each test's
		// next() starts on its own lines.
		alice.lines.clear();
		bob.lines.clear();
	}

	//Signs a user on, takes the lines it is sent until its own sign on comes back, and waits for the server to show it
	static void signOn(Chat.Host user) throws Exception
	{
		user.say("User is online...", "127.0.0.1", Chat.PORT);
		// next(text) skips the welcome and any other line until the stamped sign on notice.
		user.next(user.ip + ": Signed on...");
		// Makes the sign on the server's newest line, so later waitForLast checks start from it.
		Chat.waitForLast(SERVER, user.ip + ": Signed on...\n");
	}

	@Test
	public void signOnGetsWelcomeOrTooManyUsers() throws Exception
	{
		Chat.type(SERVER, "\\welcome Hello from the admin");
		Chat.waitFor(SERVER, "Welcome Message changed to \"Hello from the admin\"");
		alice.say("User is online...", "127.0.0.1", Chat.PORT);
		assertEquals("Hello from the admin", alice.next());
		assertTrue(alice.next().matches(STAMP + "127\\.0\\.0\\.2: Signed on\\.\\.\\."));
		// With a limit of 1, the admin takes the only place once everyone is kicked, so bob is
		// refused.
		reset(1);
		Chat.waitFor(SERVER, "localhost: Max users changed to 1. Kicking off users.");
		bob.say("User is online...", "127.0.0.1", Chat.PORT);
		assertEquals("Too many users", bob.next());
	}

	@Test
	public void linesAreRelayedSplitAndLogged() throws Exception
	{
		signOn(alice);
		signOn(bob);
		// 150 characters: 90 x then 60 y.
		String line = "x".repeat(90) + "y".repeat(60);
		alice.say(line, "127.0.0.1", Chat.PORT);
		assertTrue(bob.next(line).matches(STAMP + "127\\.0\\.0\\.2: " + line));
		String shown = Chat.waitFor(SERVER, "y".repeat(60) + "\n");
		assertTrue(shown, shown.contains("127.0.0.2: " + "x".repeat(78) + "\n")); //split at 100 characters
		// The log keeps the line whole, unsplit.
		assertTrue(new String(Files.readAllBytes(new File("logs", "log.doc").toPath())).contains("127.0.0.2: " + line + "\n"));
		Chat.type(SERVER, "hello everyone");
		assertTrue(alice.next("hello everyone").matches(STAMP + "localhost: hello everyone"));

		//A line slow to come, and a command typed meanwhile: both show
		bob.sayLate("slow line", "127.0.0.1", Chat.PORT, () -> {
			Chat.type(SERVER, "\\ip 127.0.0.9");
			Chat.waitFor(SERVER, "Couldn't Resolve IP");
		});
		shown = Chat.waitFor(SERVER, "127.0.0.3: slow line\n");
		// The regex asks that the IP error come first and the slow line end the window.
		assertTrue(shown, shown.matches("(?s).*Couldn't Resolve IP\n" + STAMP + "127\\.0\\.0\\.3: slow line\n"));
	}

	@Test
	public void usersAreListedAndSignOff() throws Exception
	{
		signOn(alice);
		Chat.type(SERVER, "\\users");
		// The admin comes first, each address followed by a space.
		Chat.waitFor(SERVER, "\n127.0.0.1 127.0.0.2 \n");
		alice.say("\\users", "127.0.0.1", Chat.PORT);
		alice.next("127.0.0.1 127.0.0.2 ");
		Chat.waitFor(SERVER, "Sent user list to: 127.0.0.2");
		alice.say("User Signed off...", "127.0.0.1", Chat.PORT);
		Chat.waitFor(SERVER, "127.0.0.2: Signed off...");
		Chat.type(SERVER, "\\users");
		Chat.waitFor(SERVER, "\n127.0.0.1 \n");
	}

	@Test
	public void helpShowsCommands()
	{
		Chat.type(SERVER, "\\h");
		Chat.waitFor(SERVER, "\\log < file> - Changes the location and name of log file.");
		Chat.type(SERVER, "\\kick -h");
		Chat.waitFor(SERVER, "Help for kicking users.");
	}

	@Test
	public void kickBanAndAllowBack() throws Exception
	{
		signOn(alice);
		signOn(bob);
		Chat.type(SERVER, "\\kick 127.0.0.2");
		alice.next("You have been kicked off!");
		// The other users are told of the kick.
		bob.next("127.0.0.2 has been kicked out.");
		// -b also bans, so bob's next sign on is refused.
		Chat.type(SERVER, "\\kick -b 127.0.0.3");
		bob.next("You have been kicked off!");
		Chat.waitForLast(SERVER, "localhost: 127.0.0.3 has been kicked out.\n");
		Chat.type(SERVER, "\\kicked");
		Chat.waitFor(SERVER, "\n127.0.0.3\n");
		bob.say("User is online...", "127.0.0.1", Chat.PORT);
		assertEquals("You cannot join this chat!", bob.next());
		// Unkicking an address that is not banned is only reported.
		Chat.type(SERVER, "\\unkick 127.0.0.9");
		Chat.waitFor(SERVER, "127.0.0.9 wasn't in the kicked list");
		Chat.type(SERVER, "\\unkick 127.0.0.3");
		Chat.waitFor(SERVER, "127.0.0.3 has been allowed back.");
		Chat.type(SERVER, "\\kick -b 127.0.0.2");
		Chat.waitForLast(SERVER, "localhost: 127.0.0.2 has been kicked out.\n");
		Chat.type(SERVER, "\\unkick -a");
		Chat.waitFor(SERVER, "All kicked users have been allowed back");
		// The kicked list was just emptied, so after kicking all \kicked shows none.
		Chat.type(SERVER, "\\kick -a");
		Chat.waitForLast(SERVER, "localhost: All users have been kicked!\n");
		Chat.type(SERVER, "\\kicked");
		Chat.waitFor(SERVER, "No users kicked");
	}

	@Test
	public void whispersGoOneWay() throws Exception
	{
		signOn(alice);
		signOn(bob);
		Chat.type(SERVER, "\\w 127.0.0.2 just for you");
		// The admin's whisper is labelled Admin, not localhost.
		assertEquals("Admin whispers:  just for you", alice.next("whispers"));
		Chat.waitFor(SERVER, "Whispering to 127.0.0.2:  just for you");
		alice.say("127.0.0.2 whispers:  hello admin", "127.0.0.1", Chat.PORT);
		Chat.waitFor(SERVER, "127.0.0.2 whispers:  hello admin");
		Chat.type(SERVER, "after the whisper");
		// bob's next line is the broadcast, so the whisper was never sent to him.
		assertTrue(bob.next().endsWith("localhost: after the whisper")); //the whisper went to no one
	}

	@Test
	public void ipShowsAddress()
	{
		Chat.type(SERVER, "\\ip 127.0.0.2");
		Chat.waitFor(SERVER, "/127.0.0.2\n");
		Chat.type(SERVER, "\\ip 127.0.0.9");
		Chat.waitFor(SERVER, "Couldn't Resolve IP");
	}

	@Test
	public void logMovesAndMakesFolders() throws Exception
	{
		// nanoTime gives a new folder each run, so the log command has to make the folders.
		String path = "chatlogs/" + System.nanoTime() + "/chat.log"; //folders not made yet
		Chat.type(SERVER, "\\log " + path);
		Chat.waitFor(SERVER, "Log path changed to " + path);
		assertTrue(new String(Files.readAllBytes(new File(path).toPath())).contains("Log path changed"));
		// Moving the log back lets linesAreRelayedSplitAndLogged find logs/log.doc whatever order
		// the tests run in.
		Chat.type(SERVER, "\\log logs/log.doc");
		Chat.waitFor(SERVER, "Log path changed to logs/log.doc");
		assertTrue(new File("logs", "log.doc").isFile());
	}

	@Test
	public void portReopens() throws Exception
	{
		// carol listens on 2391, the new port + 1.
		Chat.Host carol = new Chat.Host("127.0.0.4", 2391);
		Chat.type(SERVER, "\\port 2390");
		// The status line shows the new port before the change notice.
		assertTrue(Chat.waitFor(SERVER, "Port changed to 2390").startsWith("Listening on: 2390\n"));
		carol.say("User is online...", "127.0.0.1", 2390);
		Chat.waitFor(SERVER, "127.0.0.4: Signed on...");
		// Back on 2380, other tests reach the server again.
		Chat.type(SERVER, "\\port 2380");
		assertTrue(Chat.waitFor(SERVER, "Port changed to 2380").startsWith("Listening on: 2380\n"));
	}

	@Test
	public void fileGoesToUser() throws Exception
	{
		signOn(alice);
		byte[] data = new byte[3000];
		new Random().nextBytes(data);
		File f = new File("notes.bin").getAbsoluteFile();
		Files.write(f.toPath(), data);
		Chat.type(SERVER, "\\file 127.0.0.2");
		Chat.choose(f);
		assertEquals(" is sending you: notes.bin - 3000 bytes (type \"\\yes\" to accept)", alice.next(" is sending you: "));
		Chat.pause(2000); //alice takes a moment to type \yes
		// receiveFile listens on PORT+2 of alice's address and takes the name, the size and the
		// bytes, each on a connection of its own.
		assertArrayEquals(data, alice.receiveFile(Chat.PORT + 2, "notes.bin", false));
		assertEquals("File Complete!", alice.next());
		alice.say("File Transfer Successful!", "127.0.0.1", Chat.PORT);
		Chat.waitFor(SERVER, "File Transfer Successful!");

		//A larger file whose first try breaks off: the next try sends it from its start
		data = new byte[200000];
		new Random().nextBytes(data);
		Files.write(f.toPath(), data);
		Chat.type(SERVER, "\\file 127.0.0.2");
		Chat.choose(f);
		alice.next(" is sending you: ");
		assertArrayEquals(data, alice.receiveFile(Chat.PORT + 2, "notes.bin", true));
		assertEquals("File Complete!", alice.next());
	}

	@Test
	public void filesComeFromUser() throws Exception
	{
		signOn(alice);
		for(String name : new String[] {"first.txt", "second.txt"})
		{
			File got = new File("Recieved Files", name);
			// Deleting first means the read below proves this transfer wrote the file.
			got.delete();
			alice.say(" is sending you: " + name + " - 5 bytes (type \"\\yes\" to accept)", "127.0.0.1", Chat.PORT);
			Chat.waitFor(SERVER, "127.0.0.2 is sending you: " + name);
			Chat.type(SERVER, "\\yes");
			// "first" and "secon" are 5 bytes each, as the offer says.
			alice.sendFile("127.0.0.1", Chat.PORT + 2, name, name.substring(0, 5).getBytes());
			alice.say("File Complete!", "127.0.0.1", Chat.PORT);
			alice.next("File Transfer Successful!");
			Chat.waitForLast(SERVER, "File Complete!\n");
			assertEquals(name.substring(0, 5), new String(Files.readAllBytes(got.toPath())));
		}
		//An offer never taken: the server, offered the file, tells the sender once; as a sender it only shows it
		alice.say(" is sending you: third.txt - 5 bytes (type \"\\yes\" to accept)", "127.0.0.1", Chat.PORT);
		alice.say("Error Sending File!", "127.0.0.1", Chat.PORT);
		// The server, which was offered the file, answers the error once.
		assertEquals("Error Sending File!", alice.next("Error"));
		// Sent again as if the server were the sender, which it only shows; the broadcast being
		// alice's next line shows nothing else was sent.
		alice.say("Error Sending File!", "127.0.0.1", Chat.PORT);
		Chat.type(SERVER, "chat goes on");
		assertTrue(alice.next().endsWith("localhost: chat goes on"));
	}

	@Test
	public void aboutAndExit() throws Exception
	{
		Chat.type(SERVER, "\\about");
		Chat.waitFor("About " + SERVER, "Version 1.0b");
		alice.say("while the box is open", "127.0.0.1", Chat.PORT);
		// The window still shows lines while the About box is open.
		Chat.waitFor(SERVER, "while the box is open");
		Chat.answer("About " + SERVER, null, "OK");
		// Clearing first makes the two codes below come only from \exit and the Exit button.
		Chat.exits.clear();
		Chat.type(SERVER, "\\exit");
		Chat.press(SERVER, "Exit");
		// Each attempt ends with code 0, and Chat's security manager stops both.
		assertEquals("[0, 0]", Chat.exits(2));
	}
}
