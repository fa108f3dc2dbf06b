/*
 * Runs a camera viewfinder screen: a direct-video preview from a capture player sits beside a
 * left-hand action menu and a strip of thumbnails drawn by imageBuffer. The constructor reads
 * preferences and starts a thread whose run loop only waits until the shared static player is
 * cleared, while startCamera builds, realizes, prefetches and starts that player. Key presses and
 * menu actions start worker threads that take snapshots into imageBuffer, upload every stored
 * photo through the WebService, or capture and upload in a loop while continuous is set. Those
 * threads and paint share status, selectedIndex and the buffer, and report progress by setting
 * status and calling repaint.
 */
package cameraUI;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import alertUI.Alerts;
import main.MainMenu;
import ports.WebService;
import preference.Preferences;

public final class CameraCanvas2 extends Canvas implements Runnable
{
	private MainMenu app;
	private CameraMenu2 menu;
	/**
	 * Static, so one capture player is shared by every instance; stopCamera sets it back to null,
	 * which also ends the wait loop in run.
	 */
	private static Player player = null;

	/**
	 * Null until startCamera gets a VideoControl from the player; paint, resizeVideo and
	 * previewHeight return early or use a fallback while it is null.
	 */
	private VideoControl videoControl;

	private WebService uploader;
	public CameraCanvas imageBuffer;
	/**
	 * X position passed to setDisplayLocation in startCamera.
	 */
	private int videoX = 56;
	/**
	 * Starts as the default font height and serves as the video's top y; startCamera adds 8 for
	 * landscape sources.
	 */
	private int textHeight;
	/**
	 * Scaled video size set by resizeVideo and zero until the first resize; comparing height with
	 * width picks the portrait (0) or landscape (1) thumbnail layout.
	 */
	private int sourceWidth;
	private int sourceHeight;
	private int margin = 2;
	private Display display;
	private String status;
	private boolean videoVisible = false;
	private boolean uploading = false;
	private boolean debugLog = false;
	/**
	 * Thumbnail under the cursor: LEFT and RIGHT move it, a capture selects the newest photo, and
	 * a delete moves it one left.
	 */
	private int selectedIndex = 0;
	/**
	 * Highlighted menu row, which is also the action code handed to handleMenuAction.
	 */
	private int menuIndex = 0;

	private Image topBar;
	/**
	 * Encoding string for the high-quality snapshot; the constructor replaces it with the stored
	 * capture parameters.
	 */
	private String encoding = "encoding=jpeg";
	private boolean highQuality = false;
	/**
	 * True while continuous capture runs; it blocks capture, upload and delete, both from the menu
	 * (codes 0 to 2) and from number keys 1 to 3.
	 */
	private boolean menuLocked = false;
	/**
	 * Loop condition of the continuous-capture thread; cleared by stopContinuous or by a failed
	 * upload in captureAndUpload.
	 */
	private boolean continuous = false;
	private boolean fullScreen = false;

	/**
	 * Filled by computeThumbWidth: the size of the first decoded snapshot and the thumbnail width,
	 * with -1 meaning not yet computed, so later captures reuse the first result.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;
	private int thumbWidth = -1;

	/**
	 * Does not open the camera; that waits for startCamera.
	 */
	public CameraCanvas2(MainMenu mm, Display d)
	{
		app = mm;
		display = d;
		setFullScreenMode(true);

		imageBuffer = new CameraCanvas(d,this);
		menu = new CameraMenu2();
		uploader = new WebService();

		Preferences p = new Preferences();

		encoding = p.getCaptureParams();
		// This flag decides whether a second snapshot in the configured encoding is taken and
		// stored in place of the default one.
		highQuality = p.isHighQuality();

		textHeight = Font.getDefaultFont().getHeight();
		status = "Camera Started";
		loadTopBar();

		// run only loops while the static player is non-null, so this thread ends at once if no
		// camera is open yet.
		Thread t = new Thread(this);
		t.start();
	}


	/**
	 * A missing image shows an error alert and leaves topBar null, which paint skips.
	 */
	private void loadTopBar()
	{
		try {
			topBar = Image.createImage("/chat/TopBar.png");
		} catch(Exception e) {
			Alerts.showError(display, "Error Init Images", e.toString());
		}
	}

	/**
	 * Paints back to front: background, top bar with the boxed menu number and centred status,
	 * menu, thumbnails, and finally matches video visibility to whether the buffer is full.
	 */
	protected final void paint(Graphics g)
	{

		//reset the screen
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());
		//draw the top bar ---------
		if(topBar!=null)
			g.drawImage(topBar, 0, 0, Graphics.LEFT|Graphics.TOP);

		g.setColor(0x000000);
		g.drawRect(0,0,18,Font.getDefaultFont().getHeight());

		g.drawString("#"+(menuIndex+1), 1, 1, Graphics.LEFT|Graphics.TOP);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString(status, getWidth()/2, 1, Graphics.TOP|Graphics.HCENTER);


		// Video width is the canvas width less 54 and two margins; on a 240-wide canvas that is
		// 240 - 54 - 4 = 182, and resizeVideo keeps the source aspect.
		resizeVideo(getWidth() - 54 - margin*2);
		//Display the video

		//--------------------------- Left Options Menu ------------------------------
		//Draw the Menu

		g.setFont(Font.getDefaultFont());

		// The status drawn above is the value from before this call, which now resets it to the
		// highlighted item's description for the next paint.
		refreshMenuLabels();
		// Canvases under 200 pixels tall get no extra spacing between menu rows; taller ones get
		// 5.
		if(getHeight() < 200) 
			menu.paintMenu(g,menuIndex,0);
		else 
			menu.paintMenu(g,menuIndex,5);


		//------------- Image Buffer--------
		//draw the image buffer
		previewHeight();
		// A taller-than-wide video uses thumbnail layout 0, otherwise layout 1; the same 0/1
		// convention feeds computeThumbWidth and loadThumbnails.
		if(sourceHeight > sourceWidth)
			imageBuffer.drawThumbnails(g, getWidth(), getHeight(), previewWidth(), 0, selectedIndex);
		else
			imageBuffer.drawThumbnails(g, getWidth(), getHeight(), previewWidth(), 1, selectedIndex);

		if(videoControl  == null)
			return;

		// Shows the video while the buffer has room; once it fills, the video is hidden and the
		// full notice drawn in its place. While menuLocked, a visible video is left as it is and
		// no notice is drawn.
		if(!videoVisible && !imageBuffer.isFull())
		{
			videoControl.setVisible(true);
			videoVisible = true;
		}
		else if(menuLocked)
			return;
		else if(videoVisible && imageBuffer.isFull())
		{
			videoControl.setVisible(false);
			videoVisible = false;
			drawBufferFullNotice(g);
		}
		else if(!videoVisible && imageBuffer.isFull())
			drawBufferFullNotice(g);

	}
	
	/**
	 * Centres four lines in the area right of the menu column: on a 240-wide canvas with the
	 * 50-wide menu the centre x is (240 - 50) / 2 + 50 = 145, with lines from y 30 one font height
	 * apart.
	 */
	private void drawBufferFullNotice(Graphics g)
	{
		int textHeight = Font.getDefaultFont().getHeight();
		
		int menuWidth = ((getWidth() - menu.itemWidth())/2)+menu.itemWidth();
		g.setColor(0x3957D5);
		g.drawString("Image Buffer is Full", menuWidth,30,Graphics.TOP|Graphics.HCENTER);
		g.drawString("Click 'Upload' or", menuWidth,30+textHeight,Graphics.TOP|Graphics.HCENTER);
		g.drawString("'Story' to send the",menuWidth, 30+textHeight*2,Graphics.TOP|Graphics.HCENTER);
		g.drawString("Images to Server",menuWidth, 30+textHeight*3,Graphics.TOP|Graphics.HCENTER);
	}

	/**
	 * Creates the player only if none exists and realizes or prefetches it only from the earlier
	 * state, so a second call on an open player goes straight to start. A failure to create or
	 * realize shows an alert and returns before starting.
	 */
	public final void startCamera()
	{
		try
		{
			if(player == null)
			{
				player = Manager.createPlayer("capture://video");
			}
		}
		catch (IOException ioe)
		{
			Alerts.showInfo(display, "Cannot Create Player", "Your phone does not support JSR-135 :(");
			System.err.println("Initialize Display Error!:"+ioe);
			return;
		}
		catch (MediaException me)
		{
			Alerts.showInfo(display, "Cannot Create Player", "Cannot Access the Camera. :(");
			System.err.println("Initialize Display Error!:"+me);
			return;
		}

		try
		{
			if (player.getState() == Player.UNREALIZED)
			{
				player.realize();
			}

		}
		catch (MediaException me)
		{
			Alerts.showInfo(display, "Cannot Create Player", "Your phone does not support JSR-135 :(");
			System.err.println("Realize Error:"+me);
			return;
		}

		// The video is drawn on this canvas as direct video, sized to the source and moved to
		// (videoX, textHeight); paint rescales it afterwards.
		videoControl = (VideoControl) player.getControl("VideoControl");
		if (videoControl != null)
		{
			//this canvas will be the component
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			try
			{
				//change the size of the display to match the preferred phone size video
				videoControl.setDisplaySize(videoControl.getSourceWidth(), videoControl.getSourceHeight());
				//move it to a temporary place
				if(videoControl.getSourceHeight() < videoControl.getSourceWidth())
					textHeight+=8;
				videoControl.setDisplayLocation(videoX, textHeight);
			}
			catch(MediaException me)
			{
				System.err.println("Cannot get Video Control:"+me);
			}

		} 

		try
		{
			if(player.getState()==Player.REALIZED)
			{
				player.prefetch();
			}
		} catch(MediaException e) {
			System.err.println("Cannot not prefetch");
		}

		startPlayer();
	}

	/**
	 * The canvas becomes current only after start succeeds; on failure the camera is shut down.
	 */
	private void startPlayer()
	{
		// (re)start the camera
		try{
			player.start();
			//and now set the Display's current screen to be this screen
			display.setCurrent(this);
		}
		catch (MediaException me)
		{
			//if we encounter an error here just stop the camera
			System.err.println("Cannot Start Player");
			stopCamera();
		}
	}


	//destroy the camera Player
	public final void stopCamera()
	{
		//synchronized is used to make sure only one
		//thread has access to the player data
		synchronized(this)
		{
			// Stops a started player, then hides the video, closes the player and clears it;
			// clearing player ends the run wait loop.
			stopPlayer();
			if (player != null)
			{
				videoVisible = false;
				// startCamera may have got no VideoControl.
				if(videoControl != null)
					videoControl.setVisible(videoVisible);
				player.close();
				player = null;
			}
		}
	}

	//resize the video
	private void resizeVideo(int newWidth)
	{
		if(videoControl == null)
			return;
		if(videoControl.getDisplayWidth() == newWidth)
			return;
		try
		{
			sourceHeight = videoControl.getSourceHeight();
			sourceWidth = videoControl.getSourceWidth();
			// Multiplying before dividing keeps integer precision in the scaled height.
			sourceHeight = sourceHeight*newWidth/sourceWidth;
			sourceWidth = newWidth;

			if(debugLog)
			{
				System.out.println("Width:"+videoControl.getDisplayWidth());
				System.out.println("Height:"+videoControl.getDisplayHeight());
				System.out.println("X:"+sourceWidth + " Y:"+sourceHeight);
			}
			videoControl.setDisplaySize(sourceWidth,sourceHeight);

		} catch(MediaException e) {
			System.err.println("Failed changing Camera Size:"+e);
		}
	}

	//stop the Processing on the Player
	private static void stopPlayer()
	{
		if (player != null)
		{
			if (player.getState() == Player.STARTED)
			{
				try
				{
					player.stop();
				}
				catch (MediaException me)
				{
					System.err.println(me);
				}
			}
		}
	}


	/**
	 * Polls every 250 ms and returns once player is null; it does no other work.
	 */
	public final void run()
	{
		// ---------------- wait until the player is closed ------------------ /
		try
		{
			while (player != null)
			{
				Thread.sleep(250);
			}
		}
		catch(Exception e)
		{
			System.err.println("In run(): "+e);
		}
	}


	public final void keyReleased(int ikey)
	{
	}

	/**
	 * Number keys mirror menu actions: 1 capture or story, 2 upload, 3 delete, 4 help, 8
	 * full-screen video; # and * go to the main menu. Other keys go through game actions for menu
	 * and thumbnail navigation.
	 */
	public final void keyPressed(int ikey)
	{
		System.err.println("Key " + ikey + " Pressed");

		switch(ikey)
		{
		case Canvas.KEY_POUND:
			app.showMainMenu();
			break;
		case Canvas.KEY_STAR:
			// Also calls leaveMenu(5), the same call as menu action 5 (Exit).
			app.leaveMenu(5);
			app.showMainMenu();
			break;
		// These two codes are ignored with no repaint.
		case -25:
			return;
		case -26:
			return;
		case Canvas.KEY_NUM1:
			if(menuLocked)
			{
				Alerts.showError(display,"Menu Locked","Please Stop Auto Capturing before" +
				" using Capture,  Story or Upload Button");
				return;
			}

			// With a full buffer, key 1 loads thumbnails in portrait (0) or landscape (1) layout
			// by the stored image shape instead of capturing.
			if(imageBuffer.isFull())
			{
				if(imageBuffer.getImageHeight() > imageBuffer.getImageWidth())
					imageBuffer.loadThumbnails(this,0);
				else
					imageBuffer.loadThumbnails(this,1);
				break;
			}
			status = "Taking Image";
			captureImage();
			break;
		case Canvas.KEY_NUM0:
			break;
		case Canvas.KEY_NUM2:
			if(menuLocked)
			{
				Alerts.showError(display,"Menu Locked","Please Stop Auto Capturing before" +
					" using Capture,  Story or Upload Button");
				return;
			}
			// Either flag means an upload is running, so no second one starts.
			if(uploading || imageBuffer.isUploading())
			{
				status = "Already uploading...";
			}
			else
			{
				uploadAll();
			}
			break;
		case Canvas.KEY_NUM3:
			if(menuLocked)
			{
				Alerts.showError(display,"Menu Locked","Please Stop Auto Capturing before " +
					"using Capture,  Story or Upload Button");
				return;
			}
			// uploadAll reads the buffer by index while it runs, so a delete is refused until it
			// finishes.
			if(uploading || imageBuffer.isUploading()){
				Alerts.showError(display,"Cannot Delete Image","Uploading in Progress. Please wait or Click Exit to Disconnect");
				break;
			}				
			//delete image
			if(imageBuffer.getPhotoCount() == 0)
			{
				status = "No Image to Delete";
				repaint();
				break;
			}
			// Removes the selected photo and moves the selection one left but not below 0;
			// deleting index 2 selects index 1.
			imageBuffer.removePhoto(selectedIndex);
			selectedIndex = Math.max(0,selectedIndex - 1);
			status = "Removed Image #"+(selectedIndex+1);
			refreshMenuLabels();
			repaint();
			break;
		case Canvas.KEY_NUM4:	//Help Menu
			Alerts.showInfo(display,"Help Menu","1 - Snapshot \n" +
					"**1 - Create Story" +
					"\n2 - Upload all \n" +
					"3 - Remove selection \n" +
					"# - Main Menu \n" +
					"* - Exit (Disconnect)\n" +
					"0 - Help Menu" +
					"\n\n**1 Only shown when the image buffer is full"
			);
			break;

		case Canvas.KEY_NUM5:
			break;
		case Canvas.KEY_NUM6:
			break;
		case Canvas.KEY_NUM7:
			break;
		case Canvas.KEY_NUM8:
			try
			{
				// Without a video control the full-screen flag is left unchanged.
				if(videoControl!=null)
				{
					fullScreen = !fullScreen;
					videoControl.setDisplayFullScreen(fullScreen);
				}
				repaint();
			}
			catch (MediaException me)
			{
				System.err.println(me);
			}
			break;
		case Canvas.KEY_NUM9:
			break;
		default:
			int gameAction;

			try{
				// getGameAction can throw for an unknown key code; that key is then ignored
				// without a repaint.
				gameAction = getGameAction(ikey);
			}catch(Exception e)
			{
				System.err.println("Invalid KeyCode: "+ikey);
				break;
			}
			if (gameAction == UP)
			{
				menuIndex = Math.max(0,menuIndex - 1);
				status = menu.getDescription(menuIndex);

			}
			else if(gameAction == DOWN)
			{
				// Clamped to the last row; with 7 items, DOWN at row 6 stays at 6.
				menuIndex = Math.min(menu.getItemCount()-1,  menuIndex + 1);
				status = menu.getDescription(menuIndex);

			}
			else if(gameAction == LEFT)
			{
				selectedIndex = Math.max(0, selectedIndex -1);
			}
			else if(gameAction == RIGHT)
			{
				// Clamped to the last photo; with no photos this yields -1.
				selectedIndex = Math.min(imageBuffer.getPhotoCount()-1, selectedIndex+1);
			}
			else if(gameAction == FIRE)
			{
				handleMenuAction(menuIndex);
			}

			//device-specific soft key codes
			if(ikey == -6)
			{
				handleMenuAction(menuIndex);
			}
			else if(ikey  == -11)
			{
				app.showMainMenu();
			}

			repaint();
		}

	}
	
	/**
	 * Shows the given thumbnail index in the status line and repaints.
	 */
	public final void showThumbLoading(int index)
	{
		status = "Loading Thumb "+index;
		repaint();
	}
	
	public final void setStatus(String mStatus)
	{
		status = mStatus;
		repaint();
	}

	/**
	 * Performs the action for a menu row; the codes are the item positions in CameraMenu2, and
	 * codes outside 0 to 6 do nothing.
	 */
	private void handleMenuAction(int code)
	{
		// Capture, upload and delete are blocked during continuous capture, while the loop toggle
		// (6) still works so the loop can be stopped.
		if(menuLocked && code <= 2)
		{
			Alerts.showError(display, "Menu Locked", "Please Stop Auto Capturing before using Capture, " +
				" Story or Upload Button");
			return;
		}
		
		switch(code)
		{
		case 0: //take a snapshot
			if(imageBuffer.isFull())
			{
				if(imageBuffer.getImageHeight() > imageBuffer.getImageWidth())
					imageBuffer.loadThumbnails(this,0);
				else
					imageBuffer.loadThumbnails(this,1);
				break;
			}
			status = "Taking Image";
			captureImage();
			break;
		case 1: //upload all the images
			if(uploading || imageBuffer.isUploading())
			{
				status = "Already uploading...";
				break;
			}
			uploadAll();
			break;
		case 2:
			//delete image
			if(imageBuffer.getPhotoCount() == 0)
			{
				status = "No Image to Delete";
				repaint();
				break;
			}
			imageBuffer.removePhoto(selectedIndex);
			selectedIndex = Math.max(0,selectedIndex - 1);
			status = "Removed Image #"+(selectedIndex+1);
			refreshMenuLabels();
			repaint();
			break;
		case 3:	//Help Menu
			Alerts.showInfo(display,"Help Menu","1 - Snapshot \n" +
					"**1 - Create Story" +
					"\n2 - Upload all \n" +
					"3 - Remove selection \n" +
					"# - Main Menu \n" +
					"* - Exit (Disconnect)\n" +
					"0 - Help Menu" +
					"\n\n**1 Only shown when the image buffer is full"
			);
			break;
		case 4:	//Main Menu
			// Menu (4) closes the camera before leaving, whereas Exit (5) calls leaveMenu(5)
			// without stopping it here.
			stopCamera();
			app.showMainMenu();
			break;
			
		case 5:
			app.leaveMenu(5);
			app.showMainMenu();
			break;
		case 6:
			// The lock and continuous mode switch together, so the lock is on whenever the loop is
			// running.
			if(!menuLocked)
			{
				menuLocked = true;
				startContinuous();
			}
			else
			{
				menuLocked = false;
				stopContinuous();
			}
			break;
		}

	}



	/**
	 * Snapshots on a worker thread so the key handler returns at once. With highQuality, a second
	 * snapshot in the configured encoding is stored as the JPEG, while the default snapshot still
	 * makes the thumbnail.
	 */
	private void captureImage()
	{
		Thread t = new Thread()
		{
			public final void run()
			{
				if(imageBuffer.isFull())
				{
					Alerts.showConfirmation(display,"Image Buffer Full", "Please Upload the Images");
					return;
				}
				try
				{
					byte[] sample = null;
					if(highQuality)
						sample = videoControl.getSnapshot(encoding);
					// getSnapshot with null takes the device's default snapshot format.
					byte[] image = videoControl.getSnapshot(null);
					status = "Please Wait ...";
					repaint();
					if(image != null)
					{
						if(sample != null)
							imageBuffer.addJpeg(sample);
						else
							imageBuffer.addJpeg(image);
						
						// computeThumbWidth works out the width once and returns that cached value
						// on every later capture.
						if(sourceHeight > sourceWidth)
						{
							if(image!=null)
							imageBuffer.addImage(image,computeThumbWidth(image,0));
						}
						else
						{
							if(image!=null)
							imageBuffer.addImage(image,computeThumbWidth(image,1));
						}

						selectedIndex = imageBuffer.getPhotoCount()-1;

						refreshMenuLabels();
						status = "Image Captured";
						repaint();
					}
				}
				catch (MediaException me)
				{
					System.err.println(me);
				}
			}
		};
		t.start();
	}


	/**
	 * Uploads photos in index order on a worker thread, collecting trimmed ids. An id shorter than
	 * 4 characters stops the loop with an authorization alert and keeps the buffer; only when
	 * every upload succeeds is the buffer cleared. With an empty buffer success stays false, so
	 * nothing is cleared or confirmed.
	 */
	private void uploadAll()
	{
		// Set before the thread starts, so a second press can't start another upload.
		uploading = true;
		Thread t = new Thread()
		{
			public final void run()
			{
				boolean success = false;
				Vector idList = new Vector();
				for(int i=0;  i <imageBuffer.getPhotoCount(); i++)
				{

					// Counts are 1-based, e.g. "Uploading: Image 2/5".
					status = "Uploading: Image "+(i+1)+"/"+imageBuffer.getPhotoCount();  //change the status to upload (x/x)
					String id = "";
					if((id = uploader.uploadImage(imageBuffer.getPhoto(i),"")).length()<4)
					{
						Alerts.showError(display,"Authorization Error","Please Check your username and password!\n"+ 
								" To register, please visit \nsignup.example\n");
						success = false;
						break;
					}
					idList.addElement(id.trim());
					success = true;
					repaint();
				}
				if(success)
				{
					status = "Images Uploaded...";
					String idString ="";
					for(int i=0; i < idList.size(); i++)
						idString += idList.elementAt(i)+"\n";
					Preferences prefs = new Preferences();

					Alerts.showConfirmation(display,"Images Uploaded.", "Images sent. See them at: http://gallery.example/"+prefs.getUsername().toLowerCase());

					imageBuffer.clear();
					refreshMenuLabels();
				}
				// Cleared after success or the authorization stop alike, so another upload can be
				// started.
				uploading = false;
				repaint();
			}
		};
		t.start();
	}

	/**
	 * Item 0 becomes Story when the buffer is full and Capture otherwise; status is then reset to
	 * the highlighted item's description, replacing any message set just before the call.
	 */
	private void refreshMenuLabels()
	{
		if(imageBuffer.isFull())
		{
			menu.setLabel("Story",0);
			menu.setDescription("Create a Story",0);
		}
		else
		{
			menu.setLabel("Capture", 0);
			menu.setDescription("Take a Picture",0);
		}

		status = menu.getDescription(menuIndex);
	}


	/**
	 * Only records the flag, which paint acts on at the next repaint; a full buffer forces it to
	 * false.
	 */
	public final void setVideoVisible(boolean visible)
	{
		videoVisible = visible;
		if(imageBuffer.isFull())
			videoVisible = false;
	}


	/**
	 * Empties the buffer, renames item 6 to Stop and starts a thread calling captureAndUpload
	 * until continuous turns false.
	 */
	private void startContinuous()
	{
		//First clear the buffer
		imageBuffer.clear();
		menu.setLabel("Stop",6);
		menu.setDescription("Stop Continuous",6);
		//create thread here to loop and auto upload images
		// Set before the thread starts, so a stop that comes first ends the loop.
		continuous = true;
		Thread t = new Thread()
		{
			public final void run()
			{
				// Each pass sleeps at least a second inside captureAndUpload, which paces the
				// loop.
				while(continuous)
					captureAndUpload();
			}
		};
		t.start();
	}

	/**
	 * Only clears the flag; a cycle already running, including its upload, finishes before the
	 * loop checks it.
	 */
	private void stopContinuous()
	{
		//change the menu label
		menu.setLabel("Loop", 6);
		menu.setDescription("Continuous Capture",6);
		continuous = false;

		//clear the buffer
		imageBuffer.clear();

		status = "Stopped Continuous!";
		repaint();
	}


	/**
	 * One cycle of continuous mode: take a snapshot, drop the oldest photo if the buffer is full,
	 * store the new one, then upload it. An exception is shown in the status line, and the loop
	 * moves on to the next cycle a second later.
	 */
	public final void captureAndUpload()
	{
		try
		{
			// Always JPEG, whatever the stored capture parameters are.
			byte[] sample = videoControl.getSnapshot("encoding=jpeg");
			Thread.sleep(100);
			if(sample != null)
			{
				// A full buffer drops its oldest photo (index 0), keeping a rolling window of
				// recent shots.
				if(imageBuffer.isFull())
					imageBuffer.removePhoto(0);
				Thread.sleep(100);

				imageBuffer.addJpeg(sample);

				// Thumbnail width is a quarter (portrait) or half (landscape) of the video width
				// rather than computeThumbWidth's value; a 182-wide video gives 45 or 91.
				if(sourceHeight > sourceWidth)
				{
					if(sample!=null)
						imageBuffer.addImage(sample,sourceWidth/4);
				}
				else
				{
					if(sample!=null)
						imageBuffer.addImage(sample,sourceWidth/2);
				}
				selectedIndex = imageBuffer.getPhotoCount()-1;
				status = "Image Captured";
				repaint();

			}

			status = "Uploading...";
			repaint();

			Thread.sleep(1000);

			// An id shorter than 4 characters ends the loop by clearing continuous and shows an
			// authorization alert.
			if(uploader.uploadImage(sample,"").length() < 4)
			{
				continuous = false;
				Alerts.showError(display,"Authorization Error",
						"Please Check your username and password!\n"+
						" To register, please visit \nsignup.example\n");
			}
			return;
		}
		catch(Exception e)
		{
			status = "Capture Failed: " + e;
			repaint();
			try { Thread.sleep(1000); } catch(InterruptedException ie) { }
		}
	}


	/**
	 * Canvas width to the right of the menu column.
	 */
	private int previewWidth()
	{
		return (this.getWidth() - menu.itemWidth());
	}

	/**
	 * Height left below the video's bottom edge; a video at y 20 and 136 tall on a 320-high canvas
	 * leaves 320 - 156 = 164.
	 */
	private int previewHeight()
	{
		// Without a video control the preview starts at the top.
		if(videoControl == null)
			return getHeight();
		int startY = (videoControl.getDisplayY() + videoControl.getDisplayHeight());
		return getHeight() - startY;
	}

	/**
	 * Decodes the first snapshot once to learn the image size, then fits the thumbnail in a box:
	 * orientation 0 allows a quarter of the preview width and the full preview height, 1 allows
	 * half of each. The width is stored in thumbWidth, so later calls return it for either
	 * orientation and any image.
	 */
	private int computeThumbWidth(byte[] image,int orientation)
	{
		if(thumbWidth != -1)
			return thumbWidth;
		if(imageWidth == -1)
		{
			Image temp = Image.createImage(image, 0, image.length);
			imageWidth = temp.getWidth();
			imageHeight = temp.getHeight();
		}
		
		int canvasWidth = previewWidth();
		int canvasHeight = previewHeight();
		
		
		int maxThumbWidth = 0;
		int maxThumbHeight = 0;
		
		switch(orientation)
		{
		
		case 0:
			maxThumbWidth = canvasWidth/4;
			maxThumbHeight = canvasHeight;
			// If the width limit makes the thumbnail too tall, the width comes from the height
			// limit instead. Example: a 47x164 box and a 240x320 image give height 47 * 320 / 240
			// = 62, which fits, so the width is 47.
			if((maxThumbWidth*imageHeight/imageWidth) > maxThumbHeight)
				thumbWidth = maxThumbHeight*imageWidth/imageHeight;
			else
				thumbWidth = maxThumbWidth;
			break;
		case 1:
			maxThumbWidth = canvasWidth/2;
			maxThumbHeight = canvasHeight/2;
			if((maxThumbWidth*imageHeight/imageWidth) > maxThumbHeight)
				thumbWidth = maxThumbHeight*imageWidth/imageHeight;
			else
				thumbWidth = maxThumbWidth;
			break;
		default:
			// Any other orientation returns a quarter of the image width without storing it.
			return imageWidth/4;
		}
		
		return thumbWidth;
	}
}
