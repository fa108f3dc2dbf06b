/*
 * One album page of photo entries, loaded on a background thread and drawn with a banner, a title
 * and a status bar. startLoading fetches the album list for the preferred username and page, then
 * builds a PhotoEntry for each "prefix" element. While it does this it updates entries, statusText
 * and selectedIndex and asks the canvas to repaint, so progress shows as it goes. drawPage runs on
 * the paint side and reads those same fields. The loaded flag stops a second load and hides the
 * status bar.
 */
package album;

import com.ralnonor.xmlparser.objectmodel.XmlElement;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ports.GloggerClient;
import preference.Preferences;

public final class AlbumPage {
  private Vector entries;
  private int selectedIndex;

  private boolean loaded;
  private String statusText;

  private int page;
  private GloggerClient httpLoader;

  private Image banner;
  
  private Preferences preferences;

  public AlbumPage(String albumName, int page) {
    this.statusText = "";
    this.loaded = false;
    this.selectedIndex = 0;
    this.page = page;
    this.entries = new Vector();
    this.httpLoader = new GloggerClient();
    preferences = new Preferences();
    
    try {
      // If the banner cannot be loaded it stays null, and drawPage then skips it.
      banner = Image.createImage("/album/banner.png");
    } catch (Exception e) {
      System.err.println("AlbumPage.java: banner.png cannot be loaded");
    }
  }
  
  public final void startLoading(final Canvas canvas) {
    if(this.loaded) {
      return;
    }
   
    System.out.println("CanvasHeight: " + canvas.getHeight());
    
    // The canvas height is split into 30-pixel rows, so 320 gives 10. That count is passed as the
    // third argument of fetchAlbumList.
    final int step = canvas.getHeight() / 30;
    
    try {
      // create a new thread
      Thread thread = new Thread() {
        public void run() {
          loaded = false;
          // remove all current albums first
          entries.removeAllElements();
          statusText = "Requesting Image List ...";
          canvas.repaint();
        
          XmlElement root;
          // If the root is null the thread stops with loaded still false. The status bar then
          // stays on "Requesting Image List ...", and a later startLoading runs again.
          if((root = httpLoader.fetchAlbumList(
              preferences.getUsername(), 
              page, 
              step)) == null) {
            System.err.println("Cannot get the Root");
            return;
          }

          statusText = "Loading Image List ...";
          canvas.repaint();
          
          Vector items = root.getElementsByTagName("prefix");

          for(int j = 0; j < items.size(); j++) {
            // addEntry downloads the descriptor and the image on this thread, so each entry is
            // fully fetched before the next one starts.
            addEntry((XmlElement) items.elementAt(j));
            // update status info
            statusText = "Processing " + (j + 1) + "/" + items.size() + " ...";
            canvas.repaint();
            // selectedIndex follows the last processed entry and ends at count-1. AlbumCanvas uses
            // it as the scroll limit.
            selectedIndex = j;
          }
          // loaded is set only after every item has been processed.
          loaded = true;
        }
      };
      // The try only covers creating and starting the thread. Exceptions inside run are not caught
      // here.
      thread.start();
    } catch (Exception e) {
      System.err.println(e);
    }
  }

  public final boolean isLoaded() {
    return this.loaded;
  }

  private void addEntry(XmlElement item) {
    if(item == null) {
      return;
    }

    PhotoEntry entry = new PhotoEntry(
        this.preferences.getServerUrl(),
        this.preferences.getUsername(),                                   
        item.getText());
    // The descriptor is fetched first because the text getters that drawPage calls read it.
    entry.downloadDescriptor(); // load descriptor first
    entry.downloadImage();
    entries.addElement(entry);
  }
  
  /**
   * Draw the Album information
   * @param begin the first line start drawing line
   */
  public final void drawPage(Graphics g, int x, int y, int w, int h, int begin) {
    
    if(this.banner != null) {
      g.drawImage(this.banner, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    Font drawFont = Font.getFont(
        Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    g.setFont(drawFont);
    g.setColor(0xffffff);
    // The title goes at y 0 and x (x+w)/2, which is the centre when x is 0, as AlbumCanvas passes.
    g.drawString("My Album", 
        (x + w) / 2, 
        0, 
        Graphics.TOP | Graphics.HCENTER);
 
    int top = drawFont.getHeight();
    Font font = Font.getFont(
        Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(font);
    
    // rowsPerScreen is h/30 minus 2, so 320 gives 8. Entry i is drawn expanded when begin mod
    // rowsPerScreen equals i. For example, begin 9 expands entry 1.
    int rowsPerScreen = h / 30 - 2;
    for(int i = 0; i < this.entries.size(); i++) {
      PhotoEntry entry = (PhotoEntry) entries.elementAt(i);
      Vector subcomments = entry.getSubcomments();
      int numberOfComments = subcomments.size();
      String message = entry.getLastMessage();

      if(begin % rowsPerScreen == i) {
        // The message is cut to as many characters as fit beside the thumbnail, using the width of
        // 'A'. For example, w 240, a 60-pixel thumbnail and a charWidth of 6 give at most 30
        // characters.
        int msgWidthInCharacters = Math.min(
            (w - entry.getThumbnail().getWidth()) / g.getFont().charWidth('A'), 
            message.length());

        // draw background
        g.setColor(0x1b9b);
        // The coloured band is as tall as the thumbnail. The white box painted over it is inset 1
        // pixel, which leaves a frame around the text area.
        g.fillRect(x, top, w, entry.getThumbnail().getHeight());
        g.setColor(0xffffff);
        g.fillRect(entry.getThumbnail().getWidth() + x + 1, 
            top + 1, 
            w - 2 - entry.getThumbnail().getWidth(), 
            entry.getThumbnail().getHeight() - 2);

        // draw image
        g.drawImage(entry.getThumbnail(), 
            0, 
            top, 
            Graphics.TOP | Graphics.LEFT);

        g.setColor(0x000000);
        g.drawString(entry.getDateLabel(), 
            entry.getThumbnail().getWidth() + 3,
            top, 
            Graphics.TOP | Graphics.LEFT);

        // draw comments text
        if(numberOfComments > 0) {
          g.setColor(0xff0084);
          g.drawString(entry.getLastSender() + " says:",
              entry.getThumbnail().getWidth() + 3,
              top + g.getFont().getHeight(),
              Graphics.TOP | Graphics.LEFT);
          
          // draw last message
          g.setColor(0x1b9b);
          g.drawString(
              message.substring(0, msgWidthInCharacters)
              + "... (" + numberOfComments + ")", 
              entry.getThumbnail().getWidth() + 3, 
              top + g.getFont().getHeight() * 2, 
              Graphics.TOP | Graphics.LEFT);
        } else {
          g.setColor(0x1b9b);
          g.drawString("No comments: (" + numberOfComments + ")", 
              entry.getThumbnail().getWidth() + 3, 
              top + g.getFont().getHeight(), 
              Graphics.TOP | Graphics.LEFT);
        }
        // Each entry moves top down by the height of its own thumbnail, so the entries stack with
        // no gaps.
        top += entry.getThumbnail().getHeight();
      } else {
        // Collapsed entries use the 30-pixel-high scaled thumbnail and show only the date and, if
        // there are comments, the message.
        int msgWidthInCharacters = Math.min(
            (w - entry.getScaledThumbnail().getWidth()) / g.getFont().charWidth('A'), 
            message.length());

        // just draw scaled thumbnail
        g.setColor(0xffffff);
       
        // draw image
        g.drawImage(entry.getScaledThumbnail(), 
            0, 
            top, 
            Graphics.TOP | Graphics.LEFT);

        g.setColor(0x000000);
        g.drawString(entry.getDateLabel(), 
            entry.getScaledThumbnail().getWidth() + 3,
            top, 
            Graphics.TOP | Graphics.LEFT);

        // draw comments text
        if(numberOfComments > 0) {
          // draw last message
          g.setColor(0x1b9b);
          g.drawString(
              message.substring(0, msgWidthInCharacters)
              + "... (" + numberOfComments + ")", 
              entry.getScaledThumbnail().getWidth() + 3, 
              top + g.getFont().getHeight(), 
              Graphics.TOP | Graphics.LEFT);
        }
        top += entry.getScaledThumbnail().getHeight();
      }
    }
    // The status bar is drawn last so it covers the entries at the bottom.
    this.drawStatus(g, x, w, h);
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }
  
  private void drawStatus(Graphics g, int x, int w, int h) {
    if(this.loaded) {
      return;
    }
    
    g.setColor(0x444444);
    Font font = Font.getFont(
        Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The bar's top is one font height above h, and the text is bottom-anchored at h.
    g.fillRect(0, h - font.getHeight(), w, h);
    g.setFont(font);
    g.setColor(0xFFFFFF);
    g.drawString(this.statusText,
        (x + w) / 2, h, 
        Graphics.BOTTOM | Graphics.HCENTER);
  }

}
