import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest
{
	@Test
	public void cancelEndsProgram()
	{
		Chat.launch(null);
		Chat.answer("Select Program", null, "Cancel");
		assertEquals("[0]", Chat.exits(1));
	}

	@Test
	public void serverListensOrReportsTakenPort()
	{
		Chat.launch("Server");
		Chat.waitFor(Chat.SERVER, "Listening on: 2380");
		Chat.launch("Server"); //a second one finds the port taken
		Chat.waitFor(Chat.SERVER, "Could not listen on port: 2380");
		assertTrue(Chat.cpuMillisOver(2000) < 1000); //it tries the port again now and then, not all the time
	}
}
