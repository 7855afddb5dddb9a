import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

//Drives the chat windows the way a user does, and plays the other hosts with plain sockets on loopback addresses
class Chat
{
	static final int PORT = 2380;
	static final String SERVER = "Server Chat Window", CLIENT = "Client Chat Window";

	//Exit codes of the program's System.exit calls, which are stopped so the test JVM lives on
	static final List<Integer> exits = new CopyOnWriteArrayList<Integer>();

	static
	{
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p) {}
			public void checkPermission(Permission p, Object c) {}
			public void checkExit(int status)
			{
				//Lets the test runner's own exit pass, and JFrame's check of EXIT_ON_CLOSE
				if(Thread.currentThread().getName().equals("main")
					|| StackWalker.getInstance().walk(s -> s.noneMatch(f -> f.getClassName().equals("java.lang.Runtime")))) return;
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
	}

	//Waits for the program to have tried to end this many times, and returns their exit codes
	static String exits(int count)
	{
		for(int i = 0; i < 100 && exits.size() < count; i++) pause(50);
		return exits.toString();
	}

	//Starts the launcher the way a user does and picks a program in its dialog
	static void launch(String program)
	{
		new Thread(() -> {try{launcher.main(null);}catch(Exception e){}}).start();
		if(program != null) answer("Select Program", program, "OK");
	}

	//Answers a dialog: picks or types the value, then presses the button
	static void answer(String title, String value, String button)
	{
		Window w = window(title);
		onEdt(() -> {
			for(Component c : all(w))
			{
				if(value != null && c instanceof JComboBox) ((JComboBox<?>) c).setSelectedItem(value);
				if(value != null && c instanceof JTextField) ((JTextField) c).setText(value);
			}
		});
		press(title, button);
	}

	//Types a line into a chat window and presses Enter
	static void type(String title, String line)
	{
		Window w = window(title);
		SwingUtilities.invokeLater(() -> {
			JTextField input = find(w, JTextField.class);
			input.setText(line);
			input.postActionEvent();
		});
	}

	//Presses a window's button; later, as it may block the event thread
	static void press(String title, String button)
	{
		Window w = window(title);
		SwingUtilities.invokeLater(() -> {
			for(Component c : all(w))
				if(c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		});
	}

	//Chooses a file in the "Choose File" window and presses Open
	static void choose(java.io.File f)
	{
		Window w = window("Choose File");
		onEdt(() -> find(w, JFileChooser.class).setSelectedFile(f));
		press("Choose File", "Open");
	}

	//Waits until a window with this title shows the text (in its status or history), and returns all it shows
	static String waitFor(String title, String text)
	{
		String shown = "";
		for(long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; pause(50))
			if((shown = shown(title)).contains(text)) return shown;
		fail("\"" + title + "\" never showed \"" + text + "\"; it shows:\n" + shown);
		return null;
	}

	//Waits until the newest line a window shows ends with this text
	static void waitForLast(String title, String text)
	{
		String shown = "";
		for(int i = 0; i < 300 && !(shown = shown(title)).endsWith(text); i++) pause(50);
		assertTrue(shown, shown.endsWith(text));
	}

	//All the text the windows with this title show: labels, history and option pane messages, read on the event thread
	static String shown(String title)
	{
		StringBuilder s = new StringBuilder();
		onEdt(() -> {
			for(Window w : Window.getWindows())
				if(w.isVisible() && title.equals(title(w)))
					for(Component c : all(w))
					{
						if(c instanceof JLabel) s.append(((JLabel) c).getText()).append('\n');
						if(c instanceof JTextArea) s.append(((JTextArea) c).getText());
						if(c instanceof JOptionPane) s.append(((JOptionPane) c).getMessage()).append('\n');
					}
		});
		return s.toString();
	}

	static Window window(String title)
	{
		for(long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; pause(50))
			for(Window w : Window.getWindows())
				if(w.isVisible() && title.equals(title(w))) return w;
		fail("No window \"" + title + "\"");
		return null;
	}

	static String title(Window w)
	{
		if(w instanceof Frame) return ((Frame) w).getTitle();
		if(w instanceof Dialog) return ((Dialog) w).getTitle();
		return null;
	}

	static <T> T find(Container c, Class<T> type)
	{
		for(Component k : all(c)) if(type.isInstance(k)) return type.cast(k);
		return null;
	}

	static List<Component> all(Container c)
	{
		List<Component> list = new ArrayList<Component>();
		for(Component k : c.getComponents())
		{
			list.add(k);
			if(k instanceof Container) list.addAll(all((Container) k));
		}
		return list;
	}

	//Runs on the event thread and waits for it, failing when the event thread does not answer
	static void onEdt(Runnable r)
	{
		FutureTask<Object> task = new FutureTask<Object>(r, null);
		SwingUtilities.invokeLater(task);
		try{task.get(15, TimeUnit.SECONDS);}catch(Exception e){throw new AssertionError("The event thread did not answer", e);}
	}

	//The CPU time the whole program uses while the test waits this long, in milliseconds
	static long cpuMillisOver(long ms)
	{
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long start = os.getProcessCpuTime();
		pause(ms);
		return (os.getProcessCpuTime() - start) / 1000000;
	}

	static void pause(long ms)
	{
		try{Thread.sleep(ms);}catch(InterruptedException e){}
	}

	//Another host on a loopback address: listens on one port and keeps each line it is sent
	static class Host
	{
		final String ip;
		final ServerSocket listener;
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		final Set<InetAddress> known = new HashSet<InetAddress>();
		String welcome; //Sent at once to each new address on its port + 1, before its line is read, as the Server does

		Host(String ip, int port) throws IOException
		{
			this.ip = ip;
			listener = new ServerSocket(port, 50, InetAddress.getByName(ip));
			Thread t = new Thread(() -> {
				while(true)
					try(Socket s = listener.accept())
					{
						if(welcome != null && known.add(s.getInetAddress()))
							try{say(welcome, s.getInetAddress().getHostAddress(), port + 1);}catch(IOException e){}
						String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
						if(line != null) lines.add(line);
					}catch(IOException e){}
			});
			t.setDaemon(true);
			t.start();
		}

		//Sends one line, as every chat message is sent, from this host
		void say(String line, String to, int port) throws IOException
		{
			try(Socket s = connect(to, port))
			{
				new PrintWriter(s.getOutputStream(), true).println(line);
			}
		}

		//Sends one line that is slow to come: the connection opens, the program takes it, and meanwhile runs first
		void sayLate(String line, String to, int port, Runnable meanwhile) throws IOException
		{
			try(Socket s = connect(to, port))
			{
				pause(500);
				meanwhile.run();
				new PrintWriter(s.getOutputStream(), true).println(line);
			}
		}

		Socket connect(String to, int port) throws IOException
		{
			Socket s = new Socket();
			s.bind(new InetSocketAddress(ip, 0));
			s.connect(new InetSocketAddress(to, port));
			return s;
		}

		//The next line this host is sent
		String next() throws InterruptedException
		{
			String line = lines.poll(15, TimeUnit.SECONDS);
			assertNotNull(ip + " was sent nothing", line);
			return line;
		}

		//Takes lines until one holds the text
		String next(String text) throws InterruptedException
		{
			String line;
			while(!(line = next()).contains(text));
			return line;
		}

		//Sends a file the way FileTrans does: its name, its size, then its bytes, each on a connection of its own,
		//trying again until the receiver listens
		void sendFile(String to, int port, String name, byte[] data) throws IOException
		{
			for(int i = 0; ; i++)
				try
				{
					say(name, to, port);
					break;
				}catch(IOException e){if(i == 100) throw e; pause(100);}
			say("" + data.length, to, port);
			try(Socket s = connect(to, port))
			{
				s.getOutputStream().write(data);
			}
		}

		//Receives a file the way FileTrans does, on this host's address; when dropped, the first try breaks off after a few bytes
		byte[] receiveFile(int port, String name, boolean dropped) throws IOException
		{
			try(ServerSocket in = new ServerSocket(port, 50, InetAddress.getByName(ip)))
			{
				in.setSoTimeout(15000);
				if(dropped)
				{
					readLine(in);
					readLine(in);
					try(Socket s = in.accept())
					{
						s.getInputStream().read(new byte[100]);
						s.setSoLinger(true, 0);
					}
				}
				assertEquals(name, readLine(in));
				int size = Integer.parseInt(readLine(in));
				try(Socket s = in.accept())
				{
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					s.getInputStream().transferTo(data);
					assertEquals(size, data.size());
					return data.toByteArray();
				}
			}
		}

		static String readLine(ServerSocket in) throws IOException
		{
			try(Socket s = in.accept(); InputStream is = s.getInputStream())
			{
				return new BufferedReader(new InputStreamReader(is)).readLine();
			}
		}
	}
}
