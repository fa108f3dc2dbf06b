/*
 * Full-screen canvas that paints the current page of a PageStack, which starts with a single page,
 * below a white clear. The scrollOffset is passed to the page as the row to expand. Star shows
 * menu 0, Left leaves menu 2 and shows the main menu, Up and Down move scrollOffset, and Fire
 * opens a SubmitForm. The other listed keys are ignored. loadCurrentPage starts the page's
 * background load unless it has already finished.
 */
package album;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import main.MainMenu;

public final class AlbumCanvas extends Canvas {
  private PageStack pages;
  private MainMenu mainController;
  private int scrollOffset;
  
  private Display display;
  
  public AlbumCanvas(Display display,
      Displayable parent, MainMenu main) {
    super();
    setFullScreenMode(true);
    this.scrollOffset = 0;
    this.pages = new PageStack();
    this.display = display;
    this.mainController = main;

    if(this.pages != null) {
      this.pages.addPage(new AlbumPage("Title", 0));
    }
  }

  protected final void paint(Graphics g) {
    // Full-screen mode is set again on every paint, as well as in the constructor.
    setFullScreenMode(true);
    // clear screen
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());

    // paint album
    g.setColor(0x000000);
    this.pages.drawCurrent(g, 0, 0, getWidth(), getHeight(), this.scrollOffset);
  }

  protected final void keyPressed (int keyCode) {
    switch(keyCode) {
    // The listed key codes return early, with no repaint.
    case -26:
      return;
    case -25:
      return;
    case KEY_NUM0:
      return;
    case KEY_NUM1:
      return;
    case KEY_NUM2:
      return;
    case KEY_NUM3:
      return;
    case KEY_NUM4:
      return;
    case KEY_NUM5:
      return;
    case KEY_NUM6:
      return;
    case KEY_NUM7:
      return;
    case KEY_NUM8:
      return;
    case KEY_NUM9:
      return;
    case KEY_STAR:
      // go back to previous page
      this.mainController.showMenu(0);
      return;

    case KEY_POUND:
      return;
    default:
      int gameAction;

      // getGameAction can throw for a key code that has no game action. Such a key is logged and
      // ignored.
      try {
        gameAction = getGameAction(keyCode);
      } catch (Exception e) {
        System.err.println("Invalid KeyCode: " + keyCode);
        return;
      }

      if(gameAction == Canvas.UP) {
        // Up lowers the offset but never below 0.
        this.scrollOffset = Math.max(0, 
            this.scrollOffset - 1);
      } else if(gameAction == Canvas.LEFT) {
        // go back to previous page
        mainController.leaveMenu(2);
        mainController.showMainMenu();
      } else if(gameAction == Canvas.DOWN) {
        this.scrollOffset ++;
        // Down is capped at the canvas height over 30, minus 3, then at the page's selectedIndex.
        // For example, height 320 gives 7, and 3 loaded entries give 2.
        this.scrollOffset = Math.min(this.scrollOffset, this.getHeight() / 30 - 3);
        
        // if it is greater than selected
        this.scrollOffset = Math.min(this.scrollOffset, 
            this.pages.getCurrent().getSelectedIndex());
      } else if(gameAction == Canvas.RIGHT) {
        // goto a new page
      } else if(gameAction == Canvas.FIRE) {
        // submit page for posting content
        SubmitForm f = new SubmitForm("Form Title", this.display, this);
        this.display.setCurrent(f);
      }
      // Every game-action branch repaints, including Right, which changes nothing.
      repaint();
      return;
    }
  }
  
  public final void loadCurrentPage() {
    // A page that has finished loading is not fetched again.
    if(this.pages.getCurrent().isLoaded()) {
      return;
    }
    this.pages.getCurrent().startLoading(this);
  }

}
