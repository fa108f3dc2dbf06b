package ports.remote;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.MainMenu;
import preference.Preferences;

/**
 * RemoteController.java
 * While active, asks the server every 2 seconds for key presses sent to this user, each a line
 * "MENU KEY", and hands them to the menu controller
 */
public final class RemoteController implements Runnable
{
	private MainMenu controller;
	private volatile boolean active = false;

	public RemoteController(MainMenu controller)
	{
		this.controller = controller;
	}

	public final boolean isActive()
	{
		return active;
	}

	/** Starts polling */
	public final void start()
	{
		if(!active)
		{
			active = true;
			new Thread(this).start();
		}
	}

	/** Stops polling after the current request */
	public final void stop()
	{
		active = false;
	}

	public final void run()
	{
		Preferences preferences = new Preferences();
		String url = "http://" + preferences.getServerUrl() + "/glogger/remote.php?username=" + preferences.getUsername() + "&password=" + preferences.getPassword();

		while(active)
		{
			String lines = poll(url);
			int start = 0;
			while(active && start < lines.length())
			{
				int end = lines.indexOf('\n', start);
				if(end == -1)
				{
					end = lines.length();
				}
				String line = lines.substring(start, end).trim();
				int space = line.indexOf(' ');
				if(space > 0)
				{
					controller.handleKey(Integer.parseInt(line.substring(0, space)), Integer.parseInt(line.substring(space + 1).trim()));
				}
				start = end + 1;
			}
			try
			{
				Thread.sleep(2000);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}

	/** The server's queued lines, or "" on failure */
	private static String poll(String url)
	{
		HttpConnection connection = null;
		InputStream is = null;
		StringBuffer lines = new StringBuffer();
		try
		{
			connection = (HttpConnection)Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			is = connection.openInputStream();
			int chr;
			while((chr = is.read()) != -1)
			{
				lines.append((char)chr);
			}
		}
		catch(Exception e)
		{
			System.err.println("Remote control: " + e);
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
				if(connection != null)
				{
					connection.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return lines.toString();
	}
}
