package ports.remote;

import main.MainMenu;
import ports.GloggerClient;
import preference.Preferences;

/**
 * RemoteController.java
 * While active, asks the server every 2 seconds for key presses sent to this user, each a line
 * "MENU KEY", and hands them to the menu controller
 */
public final class RemoteController implements Runnable
{
	private MainMenu controller;
	/**
	 * Volatile, so a stop() called from another thread is seen by the polling loop.
	 */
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
		// Prevents a second polling thread while one is active.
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
		// The URL is built once per run, so changed preferences take effect only after the next
		// start.
		String url = "http://" + preferences.getServerUrl() + "/glogger/remote.php?username=" + preferences.getUsername() + "&password=" + preferences.getPassword();
		GloggerClient server = new GloggerClient();

		while(active)
		{
			String[][] lines = server.fetchTable(url);
			// active is checked between keys, so a stop drops the rest of a batch. A failed fetch
			// gives null and is retried after the sleep.
			for(int i = 0; lines != null && i < lines.length && active; i++)
			{
				// Only the first cell is used. The line "3 -5" gives menu 3 and key -5.
				String line = lines[i][0];
				int space = line.indexOf(' ');
				controller.handleKey(Integer.parseInt(line.substring(0, space)), Integer.parseInt(line.substring(space + 1).trim()));
			}
			try
			{
				// The sleep follows every poll, including a failed one.
				Thread.sleep(2000);
			}
			catch(InterruptedException e)
			{
				// An interrupt ends this thread.
				return;
			}
		}
	}
}
