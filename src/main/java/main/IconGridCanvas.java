/*
 * Draws a 3x3 grid of menu icons under a 32-pixel title band, tracks the selected cell and bounces
 * its icon. Icons and labels come from the MainMenu controller by index; number keys 1 to 9 and
 * FIRE open a menu through the controller, and # exits the MIDlet. Arrow keys move the selection,
 * wrapping at the edges. Each selection change starts a background thread that animates the icon;
 * the volatile stopRequested and animating flags let the key handler ask a running bounce to stop
 * and reset before a new one starts.
 */
package main;

import alertUI.Alerts;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 public final class IconGridCanvas extends Canvas
{

  private  Display display;
  private  Glog midlet;
  
  private  Vector icons;
  private  Image topBar;
  private  Image selectImage;

  /**
   * Selected cell, 0 to 8 row by row; starts at 4, the centre.
   */
  private  int  selected;

  private volatile boolean stopRequested = false;
  private volatile boolean animating = false;

  private  MainMenu controller;
  
  private final Font titleFont;

  public  IconGridCanvas(Display display, Glog midlet, MainMenu controller)
  {
    setFullScreenMode(true);

    this.display = display;
    this.midlet = midlet;
    this.selected = 4;

    icons = new Vector();
    this.controller = controller;
    
    titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    loadIcons();
    loadTopBar();
    loadSelectImage();
  }

  private void loadTopBar()
  {
    try
    {
        topBar = Image.createImage("/chat/TopBar.png");
    }
    catch(Exception se)
    {
	Alerts.showError(display, "Error Init Images", se.toString());
    }
  }

  private void loadSelectImage()
  {
      try
      {
          selectImage = Image.createImage("/chat/select.png");
      }
      catch(Exception se)
      {
          Alerts.showError(display, "Error Init Images", se.toString());
      }
  }


  private void loadIcons()
  {
      try
      {
          int x, y;
          int rowHeight;
          int counter = 0;
          int rows = 3;
          int columns = 3;
          int offset;

          // Layout shared with drawIcons: the top 32 pixels are left for the title, the rest split
          // into three rows, and offset is half of any row height above 48. E.g. on 240x320,
          // rowHeight is 96, offset 24 and column centres 40, 120 and 200, so cell 4 sits at (120,
          // 152).
          rowHeight = (getHeight() - 32) / rows;
          offset = Math.max(0, ((rowHeight - 48) / 2) );

          for (int row = 0; row < rows; row++)
          {
            for (int column = 0; column < columns; column++)
            {
              int columnWidth = getWidth() / columns;

              x = (columnWidth * column) + (columnWidth / 2);
              y = rowHeight * row + 32 + offset;

              // Cells take controller icons 0 to 8 in row order; an exception stops the loop, so
              // icons after a failing one are not added.
              Image icon = Image.createImage("/chat/" + controller.getIcon(counter));

              MenuItem item = new MenuItem(icon, x, y, controller.getLabel(counter));
              icons.addElement(item);

              counter++;
            }
          }
      }
      catch(Exception se)
      {
          Alerts.showError(display, "Error Init Images", se.toString());
      }
  }

  /**
   * Swaps in the controller's active icon and starts a bounce; if loading fails the error is
   * logged and only selected changes.
   */
  public final void loadActiveIcon(int index)
  {
      selected = index;

      MenuItem item = (MenuItem)icons.elementAt(index);
      Image menuIcon = null;

      try
      {
          menuIcon = Image.createImage("/chat/" + controller.getActiveIcon(index));
      }

      catch(Exception e)
      {
          System.err.println("Error Loading Icon " + controller.getActiveIcon(index));
      }

      if(menuIcon != null)
      {
        item.setIcon(menuIcon);
        this.repaint();
        startAnimationThread();
      }
  }

  public final void changeIcon(int index)
  {
      selected = index;

      MenuItem item = (MenuItem)icons.elementAt(index);
      Image menuIcon = null;

      try
      {
          menuIcon = Image.createImage("/chat/" + controller.getIcon(index));

          System.err.println("Changing icon:" + controller.getIcon(index));
      }

      catch(Exception e)
      {
          System.err.println("Error Loading Icon " + controller.getIcon(index));
      }

      if(menuIcon != null)
      {
        item.setIcon(menuIcon);
        this.repaint();
        startAnimationThread();
      }
  }

  /**
   *  method implements what should be painted
   *  @param graphicsContextG the current graphics context
   */
  public final void paint(Graphics graphicsContextG)
  {
    //paint background white
    graphicsContextG.setColor(0xffffff);
    graphicsContextG.fillRect(0, 0, getWidth(), getHeight());
    drawIcons(graphicsContextG);
  }

  private void drawIcons(Graphics g)
  {
      int x, y;
      int rowHeight;
      int counter = 0;
      int rows = 3;
      int columns = 3;
      int offset;

      rowHeight = (getHeight() - 32) / rows;
      offset = Math.max(0, ((rowHeight - 48) / 2) );
      
      for (int row = 0; row < rows; row++)
      {
        for (int column = 0; column < columns; column++)
        {
            MenuItem item = (MenuItem)icons.elementAt(counter);

            int columnWidth = getWidth() / columns;

            x = (columnWidth * column) + (columnWidth / 2);
            y = rowHeight * row + 32 + offset;

            // The selected cell also draws the title bar with its label and the highlight image 24
            // pixels below its y, before the icon so the icon paints over it.
            if(selected == counter)
            {
                drawTitle(g, item.getLabel());
                g.drawImage(selectImage, x, y + 24, Graphics.HCENTER | Graphics.VCENTER);
            }

            g.setColor(0x1B9B);
            item.paint(g, x, y);
            counter++;
        }
      }
  }
  
  private void drawTitle(Graphics g, String title)
  {
    g.setFont(titleFont);

    if(topBar != null)
    {
        g.drawImage(topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    g.setColor(0x000000);
    g.drawString(title, getWidth()/2, 5, Graphics.HCENTER | Graphics.TOP);
  }

  private void startAnimationThread()
  {
    // The thread reads selected when it runs, not when it is started.
    new Thread()
    {
        public void run()
        {
            animateIcon(getSelected());
        }
     }.start();
  }

  /**
   * Four bounces at speeds 16, 12, 8 and 4, with 30 ms steps; the icon's y offset is minus speed*t
   * - 2*t*t. For speed 16 the height reaches 32 at t = 4, returns to 0 at t = 8 and turns negative
   * at t = 9, which ends the bounce and resets the offset to 0.
   */
  private void animateIcon(int selected)
  {
      animating = true;

      MenuItem item = (MenuItem)icons.elementAt(selected);

      int timeDelay = 30;

      int bounce = 0;
      int bounces = 4;

      for(bounce = bounces; bounce > 0; bounce--)
      {
          int time = 0;
          int newOffset = 0;
          int speed = 0;

          speed = bounce * 4;

          while(newOffset >= 0)
          {
              try
              {
                  Thread.sleep(timeDelay);
              }

              catch(Exception e)
              {
                  e.printStackTrace();
              }

              // A stop request is noticed within one 30 ms step; the icon is reset to its rest
              // position and both flags are cleared.
              if(stopRequested)
              {
                  item.setOffsetY(0);
                  repaint();
                  stopRequested = false;
                  animating = false;
                  return;
              }

              repaint();

              // Computed after the repaint, so each frame shows the height from the previous step.
              newOffset = (speed * time) - (time * time * 2);

              item.setOffsetY(-1 * newOffset);

              time++;
          }

          newOffset = 0;
          item.setOffsetY(0);
      }

      animating = false;
  }

  public final void stop()
  {
    animating = false;
    stopRequested = false;
  }

  public final void keyPressed(int keycode)
  {
    int gameAction = 0;
    
    // Digits 1 to 9 open the menu of that number, # exits the MIDlet, 0 and * do nothing; other
    // keys go on to game actions.
    switch(keycode)
    {
        case KEY_NUM0:
        {
            return;
        }
        
        case KEY_NUM1:
        {
            controller.showMenu(1);
            return;
        }
        
        case KEY_NUM2:
        {
            controller.showMenu(2);
            return;
        }
        
        case KEY_NUM3:
        {
            controller.showMenu(3);
            return;
        }
        
        case KEY_NUM4:
        {
            controller.showMenu(4);
            return;
        }
        
        case KEY_NUM5:
        {
            controller.showMenu(5);
            return;
        }
        
        case KEY_NUM6:
        {
            controller.showMenu(6);
            return;
        }
        
        case KEY_NUM7:
        {
            controller.showMenu(7);
            return;
        }
        
        case KEY_NUM8:
        {
            controller.showMenu(8);
            return;
        }
        
        case KEY_NUM9:
        {
            controller.showMenu(9);
            return;
        }
        
        case KEY_POUND:
        {
            midlet.exit();
            return;
        }
        
        case KEY_STAR:
        {
            return;
        }
    }

    try
    {
        gameAction = this.getGameAction(keycode);
    }
    
    catch(Exception e)
    {
        System.err.println("Invalid KeyCode: " + keycode);
        return;
    }

    // Up wraps from the top row to the bottom: cell 1 (row 0, column 1) gives -2, so selected
    // becomes 6 + 1 = 7.
    if(gameAction == UP)
    {
      int row = selected / 3;
      int col = selected % 3;

      selected =  ((row - 1) * 3) + col;
      if (selected < 0)
      {
          selected = (icons.size() - 3) + col;
      }
    }

    else if(gameAction == DOWN)
    {
      int row = selected / 3;
      int col = selected % 3;

      // Down wraps from the bottom row to the top: cell 7 gives 10, above 8, so selected becomes
      // column 1.
      selected =  ((row + 1) * 3) + col;
      if (selected > (icons.size() - 1))
      {
          selected =  col;
      }
    }

    else if(gameAction == LEFT)
    {
      selected--;
      // wrap around from first to last choice
      if (selected < 0)
      {
          selected = icons.size() - 1;
      }
    }

    else if(gameAction == RIGHT)
    {
      selected++;
      // wrap around from last to first choice
      if (selected > (icons.size() - 1))
      {
          selected =  0;
      }
    }

    else if(gameAction == FIRE)
    {
      // FIRE opens menu selected + 1, so cells 0 to 8 match number keys 1 to 9.
      controller.showMenu(selected + 1);
      return;
    }

    // A running bounce is asked to stop, and this thread waits 50 ms, longer than one animation
    // step, to give it time to reset its icon.
    if(animating)
    {
        stopRequested = true;

        try
        {
            Thread.sleep(50);
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    else
    {
        // Otherwise a leftover request is cleared so the new animation is not cut short at its
        // first step.
        stopRequested = false;
    }

    // left soft key opens the selected entry
    if(keycode == -6)
    {
        controller.showMenu(selected + 1);
        return;
    }

    // Every key that reaches here, including ones with no game action, restarts the bounce for the
    // current selection.
    startAnimationThread();
    repaint();
  }

    private int getSelected()
    {
        return this.selected;
    }
  }
