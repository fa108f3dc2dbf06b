/*
 * Keeps album pages in a Vector with a current index that starts at 0 and that this class never
 * moves. getCurrent and drawCurrent both act on that page, so at least one page must be added
 * first.
 */
package album;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PageStack {
  private Vector pages;
  private int currentIndex;

  public PageStack() {
    this.pages = new Vector();
    this.currentIndex = 0;
  }

  public final AlbumPage getCurrent() {
    return (AlbumPage) this.pages.elementAt(currentIndex);
  }

  public final void addPage(AlbumPage page) {
    this.pages.addElement(page);
  }

  public final void drawCurrent(Graphics g, int x, int y, int w, int h, int begin) {
    getCurrent().drawPage(g, x, y, w, h, begin);
  }

}
