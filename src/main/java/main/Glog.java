/*
 * Runs the application as a MIDlet: it creates the MainMenu controller, builds its main screen and
 * shows the first menu on start, calls onHide on pause, and ends the MIDlet from exit.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Glog extends MIDlet
{
  private Display display;
  private MainMenu controller;
  
  public Glog()
  {
    display = Display.getDisplay(this);
    controller = new MainMenu(display, this);
  }
  
  public void startApp()
  {
    // startApp can run again after a pause; the controller is created here only if it is still
    // missing.
    if(controller == null)
    {
        controller = new MainMenu(display, this);
    }
    
    if(controller != null)
    {
        controller.createMainScreen();
        
        // Guests and users with short passwords start at menu 10; everyone else starts at menu 0.
        if(MainMenu.isGuestOrShortPassword())
        {
            controller.showMenu(10);
        }
        
        else
            controller.showMenu(0);
    }
    
    else
    {
        System.err.println("Cannot load the application!");
    }
  }
  
  public void pauseApp()
  {
      controller.onHide();    
  }
  
  public void destroyApp(boolean unconditional)
  {
    
  }
  
  public final void exit()
  {
    destroyApp(true);
    notifyDestroyed();
  }
}
