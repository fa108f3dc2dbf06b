/*
 * Full-screen list of community comments fetched from a WebService five at a time. loadPage fills
 * the entries vector on a background thread while paint shows a loading message, then stacks each
 * CommentEntry's rows below the title bar. Key presses go either to list navigation or to an
 * option menu, depending on menuOpen. The pageOffset value switches between the two pages, and
 * choosing a comment fetches it on another thread before showing a ComposeMessageCanvas.
 */
package community;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import alertUI.Alerts;
import main.MainMenu;
import ports.ConversationData;
import ports.WebService;
import UIPackage.OptionMenu;

public final class CommunityCanvas extends GameCanvas
{
  private WebService source;
  /**
   * True once rows can be painted; the loader thread sets it and paint reads it.
   */
  private boolean pageLoaded;
  private Vector entries;
  /**
   * Index into entries of the highlighted row.
   */
  private int selectedIndex;
  private Image topBar;
  private Display display;
  private MainMenu mainController;
  /**
   * Set while a loader thread runs; refresh and page changes are skipped while it is true.
   */
  private boolean fetching = false;
  /**
   * Offset sent to listComments; only 0 and 5 are set here, and drawHelp shows them as page 1 and
   * page 2.
   */
  private int pageOffset = 0;
  /**
   * 1 while the option menu is open, 0 otherwise; keyPressed routes keys by it.
   */
  private int menuOpen;
  private OptionMenu menu;

  public CommunityCanvas(Display display, Displayable parent, MainMenu mainController)
  {
    super(false);

    this.display = display;
    this.mainController = mainController;
    this.setFullScreenMode(true);
    initTopBar();
    this.entries = new Vector();
    this.source = new WebService();
    this.pageLoaded = false;
    this.selectedIndex = 0;

    Vector options = new Vector();
    // The order of these options is the index handleMenuKey switches on, and index 2 is relabelled
    // between "Next Page" and "Prev. Page".
    options.addElement("View Comment");
    options.addElement("Refresh");
    options.addElement("Next Page");
    options.addElement("Main Menu");
    options.addElement("Cancel");
    menu = new OptionMenu(getWidth(), getHeight(), options);
    menuOpen = 0;
  }

  private void initTopBar()
  {
    try
    {
      topBar = Image.createImage("/chat/TopBar.png");
    } catch (Exception ex)
    {
      Alerts.showError(display, "Error Init Images", ex.toString());
    }
  }

  public void clearEntries()
  {
    entries.removeAllElements();
    // The first row of the next page starts selected, so the selection starts there too.
    selectedIndex = 0;
    pageLoaded = false;
    System.gc();
  }

  public void loadPage()
  {
    if(!pageLoaded && !fetching)
    {
      fetching = true;
      // The thread repaints first so the loading message shows while listComments runs.
      new Thread(){
      public void run()
      {
        repaint();
        String[][] comments = source.listComments(pageOffset);
        if(comments != null)
        {
          for(int i=0; i<comments.length; i++)
          {
            if(comments[i] != null)
            {
              // Each comment row gives author at index 0, id at 1, title at 2 and subtitle at 4.
              String title = comments[i][2];
              String subtitle = comments[i][4];
              String author = comments[i][0];
              String commentId = comments[i][1];

              Image avatar = source.loadThumbnail(author, commentId);

              CommentEntry entry = new CommentEntry(title, subtitle, author, commentId, avatar);
              // Only the first row starts selected, matching selectedIndex reset to 0 by
              // clearEntries.
              if(i == 0) entry.setSelected(true);
              entries.addElement(entry);
              // Set after the first row is added, so the list paints row by row as thumbnails
              // arrive. If every row is null it stays false.
              pageLoaded = true;
            }
            repaint();
          }
        }
        else
        {
          // A null result still counts as loaded, so paint shows "No Comments found".
          pageLoaded = true;
          repaint();
        }
        // Cleared only after all rows are added, so a refresh cannot clear entries mid-load.
        fetching = false;
      }
    }.start();
    }
  }

  public void paint(Graphics g)
  {
    g.setColor(0xffffff);
    g.fillRect(0,0,getWidth(),getHeight());
    g.setColor(0x000000);

    try
    {
      Thread.sleep(75);
    }catch(Exception e) { e.printStackTrace(); }

    if(topBar != null)
      g.drawImage(topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    g.setColor(0x000000);
    g.drawString("Community Page", getWidth()/2, 0, Graphics.TOP | Graphics.HCENTER);

    if(!pageLoaded)
    {
      g.setColor(0x000000);
      g.drawString("Please wait while the", getWidth()/2, getHeight()/2, Graphics.TOP | Graphics.HCENTER);
      g.drawString("page is loading ...", getWidth()/2, getHeight()/2 + Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
      drawHelp(g);
    }else
    {
      g.setFont(Font.getDefaultFont());
      // Rows start 20 pixels down, below the title bar.
      int startPos = 20;
      if(entries.size() == 0)
      {
        g.setColor(0x000000);
        g.drawString("No Comments found", getWidth()/2, getHeight()/2, Graphics.TOP | Graphics.HCENTER);
        drawHelp(g);
      }
      else
      {
        for( int i=0; i< entries.size() ; i++ )
        {
          CommentEntry e = (CommentEntry) entries.elementAt( i );
          e.paint(g, startPos, getWidth());
          startPos += e.getRowHeight();
        }

        // Clears the area under the last row before drawing the help line; the menu is painted
        // last so it sits on top.
        g.setColor(0xffffff);
        g.fillRect(0, startPos, getWidth(), getHeight());
        g.setColor(0x000000);
        drawHelp(g);
        if(menuOpen == 1)
          menu.paint(g);
      }
    }
  }

  private void drawHelp(Graphics g)
  {
    g.setColor(0xff0000);
    // Page 1 shows a ">" hint at the bottom right; page 2 shows a "<" hint at the bottom left.
    if(pageOffset == 0)
    {
      g.drawString("Help #0 (Page 1/2)", getWidth()/2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
      g.drawString(">", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    }
    else
    {
      g.drawString("Help #0 (Page 2/2)", getWidth()/2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
      g.drawString("<", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }
    g.setColor(0x000000);
  }

  public void keyPressed(int keyCode)
  {
    switch(menuOpen)
    {
      case 0:
      {
        handleKey(keyCode);
        break;
      }
      case 1:
      {
        handleMenuKey(keyCode);
        break;
      }
    }
  }

  private void handleKey(int keyCode)
  {
    switch(keyCode)
    {
      case KEY_NUM0:
      {
        Alerts.showInfo(display, "Help - Shortcut Keys",
         "0 - Help Box \n" +
       "1 - Refresh \n" +
       "# - Main Menu \n" +
       "* - Exit (Disconnect and no cache)\n" +
       "Joystick right - Next 5\n" +
       "Joystick left - Last 5\n"+
       " Fire Button - Open Comment\n"
       );
        break;
      }
      case KEY_NUM1:
      {
        if(fetching) break;
        clearEntries();
        loadPage();
        break;
      }
      case KEY_NUM2:
      {
        break;
      }
      case KEY_NUM3:
      {
        break;
      }
      case KEY_NUM4:
      {
        break;
      }
      case KEY_NUM5:
      {
        break;
      }
      case KEY_NUM6:
      {
        break;
      }
      case KEY_NUM7:
      {
        break;
      }
      case KEY_NUM8:
      {
        break;
      }
      case KEY_NUM9:
      {
        break;
      }
      case KEY_POUND:
      {
        mainController.showMainMenu();
        break;
      }
      case KEY_STAR:
      {
        // Leaves with argument 1, then shows the main menu as # does.
        mainController.leaveMenu(1);
        mainController.showMainMenu();
        break;
      }
      default:
      {
        int gameAct = 0;
        try
        {
          // getGameAction can throw for a key code it does not know; such keys are logged and
          // ignored.
          gameAct = getGameAction(keyCode);
        }catch(Exception e)
        {
          System.err.println("Invalid KeyCode: "+keyCode);
          break;
        }

        // Raw codes -30 and -31 move the selection too. The old row is deselected before the index
        // moves so exactly one row stays tall; e.g. with 3 rows at index 2, DOWN gives min(2, 3) =
        // 2 and nothing moves.
        if((gameAct == Canvas.UP || keyCode == -30) && entries.size() > 0)
        {
          deselectEntry();
          selectedIndex = Math.max(0, --selectedIndex);
          selectEntry();
        }
        else if((gameAct == Canvas.DOWN || keyCode == -31) && entries.size() > 0)
        {
          deselectEntry();
          selectedIndex = Math.min(this.entries.size() - 1, ++selectedIndex);
          selectEntry();
        }
        else if(gameAct == Canvas.LEFT)
        {
          // From page 1, LEFT leaves to the main menu; from page 2 it reloads page 1 and relabels
          // menu item 2 back to "Next Page".
          if(pageOffset == 0)
            mainController.showMainMenu();
          else if(pageOffset==5 && !fetching)
          {
            selectedIndex = 0;
            pageOffset = 0;
            clearEntries();
            pageLoaded = false;
            loadPage();
            menu.setItem("Next Page", 2);
          }
        }
        else if(gameAct == Canvas.RIGHT)
        {
          if(pageOffset == 0 && !fetching)
          {
            selectedIndex = 0;
            pageOffset = 5;
            clearEntries();
            pageLoaded = false;
            loadPage();
            menu.setItem("Prev. Page", 2);
          }
          // Returns without the repaint below; the loader thread repaints as rows arrive.
          return;
        }
        else if(gameAct == Canvas.FIRE)
        {
          // FIRE opens the option menu instead of the comment.
          menuOpen = 1;
          repaint();
          return;
        }

        // Raw code -6 opens the selected comment and -11 goes to the main menu.
        if(keyCode == -6)
          openComment();
        else if(keyCode == -11)
          mainController.showMainMenu();

        repaint();
        break;
      }
    }
  }

  private void handleMenuKey(int keyCode)
  {
    switch(keyCode)
    {
      case KEY_NUM0:
      {
        Alerts.showInfo(display, "Help - Shortcut Keys",
         "0 - Help Box \n" +
       "1 - Refresh \n" +
       "# - Main Menu \n" +
       "* - Exit (Disconnect and no cache)\n" +
       "Joystick right - Next 5\n" +
       "Joystick left - Last 5\n"+
       " Fire Button - Open Comment\n"
       );
        break;
      }
      case KEY_NUM1:
      {
        if(fetching) break;
        clearEntries();
        loadPage();
        break;
      }
      case KEY_NUM2:
      {
        break;
      }
      case KEY_NUM3:
      {
        break;
      }
      case KEY_NUM4:
      {
        break;
      }
      case KEY_NUM5:
      {
        break;
      }
      case KEY_NUM6:
      {
        break;
      }
      case KEY_NUM7:
      {
        break;
      }
      case KEY_NUM8:
      {
        break;
      }
      case KEY_NUM9:
      {
        break;
      }
      case KEY_POUND:
      {
        mainController.showMainMenu();
        break;
      }
      case KEY_STAR:
      {
        mainController.leaveMenu(1);
        mainController.showMainMenu();
        break;
      }
      default:
      {
        int gameAct = 0;
        try
        {
          // Same key-code guard as in handleKey.
          gameAct = getGameAction(keyCode);
        }catch(Exception e)
        {
          System.err.println("Invalid KeyCode: "+keyCode);
          break;
        }

        if(gameAct == Canvas.DOWN)
        {   menu.nextItem();
            repaint();
        }
        else if(gameAct == Canvas.UP)
        {
          menu.previousItem();
          repaint();
        }
        else if(gameAct == Canvas.FIRE)
        {   menuOpen = 0;
        switch(menu.getSelectedIndex())
        {
          case 0: {
            openComment();
            break;
          }
          case 1: {
            if(fetching) break;
            clearEntries();
            loadPage();
            break;
          }
          case 2: {
            // Toggles between the two pages with the same steps as LEFT and RIGHT in handleKey,
            // but never leaves to the main menu.
            if(pageOffset == 0 && !fetching)
            {
              selectedIndex = 0;
              pageOffset = 5;
              clearEntries();
              pageLoaded = false;
              loadPage();
              menu.setItem("Prev. Page", 2);
            }
            else if(pageOffset == 5 && !fetching)
            {
              selectedIndex = 0;
              pageOffset = 0;
              clearEntries();
              pageLoaded = false;
              loadPage();
              menu.setItem("Next Page", 2);
            }
            break;
          }
          case 3: {
            mainController.showMainMenu();
            break;
          }
          case 4: {
            menuOpen = 0;
            break;
          }
        }
        // Reset so the menu opens on "View Comment" next time.
        menu.setSelectedIndex(0);
        repaint();
      }

        // This check also runs after a menu choice, so raw codes -6 and -11 act the same whether
        // or not the menu is open.
        if(keyCode == -6)
          openComment();
        else if(keyCode == -11)
          mainController.showMainMenu();

        repaint();
        break;
      }
    }
  }

  private void openComment()
  {
    // Nothing to open while the list is empty or still loading its first row.
    if(entries.size() == 0) return;
    new Thread()
    {
      public void run()
      {
        // selectedIndex is read when the thread runs, not when openComment was called.
        final CommentEntry entry = (CommentEntry) entries.elementAt(selectedIndex);
        final ConversationData data = source.fetchComment(entry.getAuthor(), entry.getCommentId());

        if(data != null)
        {
          // The id is copied onto the fetched data before the compose screen is built with this
          // canvas as its parent and the row's avatar.
          data.setCommentId(entry.getCommentId());
          ComposeMessageCanvas cmc = new ComposeMessageCanvas(display, CommunityCanvas.this, entry.getAvatar(), data);
          display.setCurrent(cmc);
        }
        else
        {
          Alerts.showError(display, "Cannot Load Comment", "There is an error loading the comment of this file: " + entry.getCommentId()
            + " from " + entry.getAuthor());
        }
      }
    }.start();
  }

  private void selectEntry()
  {
    // Callers check that entries is not empty, since elementAt throws for an index out of range.
    CommentEntry entry = (CommentEntry) entries.elementAt(selectedIndex);
    if(entry != null)entry.setSelected(true);
  }

  private void deselectEntry()
  {
    CommentEntry entry = (CommentEntry) entries.elementAt(selectedIndex);
    if(entry != null)entry.setSelected(false);
  }
}
