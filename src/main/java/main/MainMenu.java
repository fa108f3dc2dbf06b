package main;

import alertUI.Alerts;

import dalveRel.FriendsMenuCanvas;

import javax.microedition.lcdui.Display;

import preference.Preferences;
import preference.SetupWizard;

/**
 * MainMenu.java
 */
public final class MainMenu
{

	private FriendsMenuCanvas friendsMenu = null;
	private SetupWizard preferenceMenu = null;
	private cameraUI.CameraCanvas2 cameraMenu = null;
	private signup.SignupForm signupMenu = null;
	private ports.remote.RemoteController remoteMenu = null;

	private IconGridCanvas mainScreen = null;
	private community.CommunityCanvas communityMenu = null;
	private album.AlbumCanvas albumMenu = null;
	private Display display = null;
	private Glog glog = null;

	private int currentMenu;

	/**
	 * The arrays are indexed from 0, but showMenu and handleKey use these indexes plus one,
	 * because 0 is the main screen. For example, "(8)- Remote Control Beta---" is index 7 and
	 * shows via showMenu(8).
	 */
	private final String[] labels =
	{
		"(1)- Community Browser ---", "(2)- My Album ---", "(3)- Messaging ---",
		"(4)- Upload Status ---", "(5)- Camera ---", "(6)- General Settings ---", "(7)- File Management ---",
		"(8)- Remote Control Beta---", "(9)- Exit ---"
	};

	/**
	 * All three arrays must keep the same 9 entries in the same order. An index outside 0..8
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] idleIcons =
	{
		"community.png",
		"album.png",
		"messaging.png",
		"upload.png",
		"camera.png",
		"customize.png",
		"file_management.png",
		"remote.png",
		"exit.png"
	};

	/**
	 * Only entries 1, 2 and 7 differ from idleIcons.
	 */
	private final String[] activeIcons =
	{
		"community.png",
		"friends.png",
		"message.png",
		"upload.png",
		"camera.png",
		"customize.png",
		"file_management.png",
		"remoteon.png",
		"exit.png"
	};

	/**
	 * Inititalize MainMenu
	 */
	public MainMenu(Display display, Glog glog)
	{
		this.glog = glog;
		this.display = display;
		currentMenu = 0;
	}

	/** Creates a main screen object for use by this menu*/
	public final void createMainScreen()
	{
		mainScreen = new IconGridCanvas(display, glog, this);
	}

	/** Returns the inactive icon file name for the given menu index */
	public final String getIcon(int icon)
	{
		return idleIcons[icon];
	}

	/** Returns the active icon file name for the given menu index */
	public final String getActiveIcon(int icon)
	{
		return activeIcons[icon];
	}

	/** Returns a label from this menu*/
	public final String getLabel(int label)
	{
		return labels[label];
	}

	/** A major dispatch function for drawing the next menu requested */
	public final void showMenu(int idx)
	{
		// This is stored before the dispatch, so it also holds 4, 7 and unknown indexes. onHide
		// later acts on whatever value is stored.
		currentMenu = idx;
		switch(idx)
		{
			case 0:
				if(mainScreen != null)
				{
					mainScreen.stop();
					display.setCurrent(mainScreen);
				}
				else
				{
					System.err.println("FATAL ERROR: MAIN MENU DEAD!! ...");
				}

				break;
			case 1:
				if(communityMenu == null)
				{
					// Canvases are built on first use and kept until releaseMenu drops them.
					// mainScreen is null here if createMainScreen has not been called yet.
					communityMenu = new community.CommunityCanvas(display, mainScreen, this);
				}
				if(communityMenu != null)
				{
					// The page is reloaded every time the menu is shown, not only when it is first
					// built.
					communityMenu.loadPage();
					display.setCurrent(communityMenu);
				}

				break;
			case 2:
				if(albumMenu == null)
				{
					albumMenu = new album.AlbumCanvas(display, mainScreen, this);
				}
				if(albumMenu != null)
				{
					albumMenu.loadCurrentPage();
					display.setCurrent(albumMenu);
				}
				break;
			case 3:
				if(friendsMenu == null)
				{
					friendsMenu = new FriendsMenuCanvas(display, mainScreen, this);
				}
				if(friendsMenu != null)
				{
					display.setCurrent(friendsMenu);
				}

				break;
			case 4:
				showNotImplemented();
				break;
			case 5:
				if(cameraMenu == null)
				{
					cameraMenu = new cameraUI.CameraCanvas2(this, display);
				}
				if(cameraMenu != null)
				{
					// Unlike the other cases, there is no display.setCurrent here.
					cameraMenu.setVideoVisible(false);
					cameraMenu.startCamera();
				}

				break;
			case 6:
				if(preferenceMenu == null)
				{
					preferenceMenu = new SetupWizard(display, this);
				}
				if(preferenceMenu != null)
				{
					display.setCurrent(preferenceMenu);
				}
				break;
			case 7:
				showNotImplemented();
				break;
			case 8:
				if(remoteMenu == null)
				{
					remoteMenu = new ports.remote.RemoteController(this);
				}
				if(remoteMenu != null)
				{
					// mainScreen is used without a null check, so createMainScreen must have run
					// first. Each call toggles the remote: the first call starts it with the
					// active icon, and the next stops it via changeIcon(7).
					mainScreen.repaint();
					// 7 is the icon index of the remote control entry
					if(remoteMenu.isActive() == false)
					{
						mainScreen.loadActiveIcon(7);
						remoteMenu.start();
					}
					else
					{
						mainScreen.changeIcon(7);
						remoteMenu.stop();
					}
				}
				break;
			case 9:
				glog.exit();
				break;
			case 10: // Signup menu, not listed on the main menu
				if(signupMenu == null)
				{
					signupMenu = new signup.SignupForm(display, this);
				}
				if(signupMenu != null)
				{
					display.setCurrent(signupMenu);
				}
				break;
		}
	}
	/**
	 * Checks whether the stored username is "guest" or the stored password is shorter than 4 characters.
	 * Use this to forbid them accessing this part of the application
	 * @return true for a guest user or a too short password
	 */
	public final static boolean isGuestOrShortPassword()
	{
		// Stored preferences are read fresh on each call. The name match is case-sensitive, and a
		// password such as "abc" (length 3) returns true.
		Preferences p = new Preferences();

		if(p.getUsername().equals("guest") || p.getPassword().length() < 4)
		{
			return true;
		}

		return false;

	}

	/** Called when a canvas is hidden */
	public final void onHide()
	{
		// Sends control/termination signals to the canvas object that was active before
		switch(currentMenu)
		{
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				if(cameraMenu != null)
				{
					cameraMenu.stopCamera();
				}
				break;
		}
	}

	/** Called when a canvas is hidden */
	private void onLeave(int idx)
	{
		// Sends control/termination signals to the canvas object that was active before
		switch(idx)
		{
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				if(cameraMenu != null)
				{
					cameraMenu.stopCamera();
				}
				break;
		}
	}

	/** Release the menu object passed in, or kill the associated processes */
	public final void releaseMenu(int idx)
	{
		// Indexes 3 and 6 keep their canvases. Index 8 stops the remote but keeps the object, so
		// it is reused on the next showMenu(8).
		switch(idx)
		{
			case 0:
				break;
			case 1:
				if(communityMenu != null)
				{
					communityMenu.clearEntries();
					communityMenu = null;
				}
				break;
			case 2:
				if(albumMenu != null)
				{
					albumMenu = null; // Cleanup if it's present
				}
				break;
			case 4:
				break;
			case 5: // Terminate the camera...
				if(cameraMenu != null)
				{
					cameraMenu.stopCamera();
					cameraMenu = null;
				}
				break;
			case 6:
				break;
			case 8: //Terminates remote control
				if(remoteMenu != null)
				{
					remoteMenu.stop();
				}
				break;
			case 10:
				if(signupMenu != null)
				{
					signupMenu = null;
				}
				break;
		}

		// This is only a hint to the VM.
		System.gc();
	}

	/** On leaving particular menu, clear the references to it */
	public final void leaveMenu(int idx)
	{
		// onLeave runs before the references are dropped. For index 5, stopCamera is called in
		// both steps.
		onLeave(idx);
		releaseMenu(idx);
	}

	/** Forwards a key press to the given menu; returns 1 for an unknown menu, else 0 */
	public final int handleKey(int idx, int key)
	{
		// Index 9 exits the application. Index 10 and unknown indexes return 1.
		switch(idx)
		{
			case 0:
				if(mainScreen != null)
				{
					mainScreen.keyPressed(key);
				}
				break;
			case 1:
				if(communityMenu != null)
				{
					communityMenu.keyPressed(key);
				}
				break;
			case 2:
				showNotImplemented();
				break;
			case 3: //Do nothing, already on menu
				break;
			case 4:
				showNotImplemented();
				break;
			case 5:
				if(cameraMenu != null)
				{
					cameraMenu.keyPressed(key);
				}
				break;
			case 6: //Do nothing, already on menu
				break;
			case 7:
				showNotImplemented();
				break;
			case 8: //Do nothing, already on menu
				break;
			case 9:
				glog.exit();
				break;
			default:
				return 1;
		}
		return 0;
	}

	/**
	 * Shows the main menu from another menu
	 */
	public final void showMainMenu()
	{
		// Unlike showMenu(0), this builds the main screen when it is missing instead of only
		// logging.
		if(mainScreen == null)
		{
			mainScreen = new IconGridCanvas(display, glog, this);
		}
		if(mainScreen != null)
		{
			mainScreen.stop();
			display.setCurrent(mainScreen);
		}
	}

	/**
	 * Call for menu that doesn't have at least basic function upto snuff
	 */
	private void showNotImplemented()
	{
		Alerts.showError(display, "Function Not Implemented", "This function is not implemented in this version. Watch portal.example for upcoming updates.");
	}
}
