/*
 * Shows a centred pop-up panel that lists the toString text of each item and highlights one of
 * them, and it tracks which item is selected. The sizes are worked out once, on the first paint,
 * from the font of the Graphics and the screen size, and then kept. So a later change to an item's
 * text or to the screen does not resize the panel. nextItem and previousItem wrap around the ends,
 * and setSelectedIndex clamps its argument. After each change the caller paints again to show the
 * new highlight.
 */
package UIPackage;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionMenu {
  private int itemWidth;
  private int itemHeight;
  private int panelWidth;
  private int panelHeight;
  private int padding;
  private int screenWidth;
  private int screenHeight;
  private int panelX;
  private int panelY;
  private int arcWidth;
  private int arcHeight;
  private int textPadding;
  private Vector items;
  private int maxTextWidth;
  private int selectedIndex;
  private boolean laidOut = false;
  
  public OptionMenu(int width, int height, Vector items) {
    this.screenWidth = width;
    this.screenHeight = height;
    this.padding = 2;
    this.items = items;
    this.arcWidth = 8;
    this.arcHeight = 8;
    this.textPadding = 8;
    this.selectedIndex = 0;  
  }
  
  private void layout(Graphics g) {
    // The panel starts at 70% of the screen and the item at 70% of the panel. For example, a
    // 240x320 screen gives a 168x224 panel and an item width of 117, before the text and screen
    // limits below are applied.
    this.panelWidth = this.screenWidth * 7 / 10;
    this.panelHeight = this.screenHeight * 7 / 10;
    this.itemWidth = this.panelWidth * 7 / 10;
    this.itemHeight = g.getFont().getHeight() + this.textPadding;
    
    this.maxTextWidth = measureMaxWidth(g);
    
    // The item is widened to hold the longest text plus padding on both sides, but it is held to
    // the screen width minus the padding.
    this.itemWidth = Math.max(this.itemWidth, this.maxTextWidth + this.padding * 2);
    this.itemWidth = Math.min(this.itemWidth, this.screenWidth - this.padding * 2);
    
    // The panel grows tall enough for every item with its padding, but no taller than the screen.
    this.panelHeight = Math.max(this.panelHeight, 
        (this.itemHeight + this.padding * 2) * this.items.size());
    this.panelHeight = Math.min(this.panelHeight, this.screenHeight);
    
    // The panel is kept at least 10 pixels wider than the item and its padding, and no wider than
    // the screen.
    this.panelWidth = Math.max(this.panelWidth, 
        this.itemWidth + this.padding * 2 + 10);
    this.panelWidth = Math.min(this.panelWidth, this.screenWidth);
    
    // get start coordinate of the panel
    this.panelX = (this.screenWidth - this.panelWidth) / 2;
    this.panelY = (this.screenHeight - this.panelHeight) / 2;
    // layout runs only once because this flag stays set. Later text changes from setItem are not
    // measured again.
    this.laidOut = true;
  }
  
  private int measureMaxWidth(Graphics g) {
    int maxW = 0;
    Font font = g.getFont();
    for(int i = 0; i < this.items.size(); i++) {
      maxW = Math.max(maxW, font.stringWidth(this.items.elementAt(i).toString()));
    }
    System.err.println("max string width is " + maxW);
    return maxW;
  }
  
  public final void paint(Graphics g) {
    // The font is set before layout, so the measuring and the drawing use the same font.
    g.setFont(Font.getDefaultFont());
    if(!laidOut) {
      layout(g);
    }
    
    // draw border
    g.setColor(0x000000);
    // The black border is the background shape enlarged by the padding on every side, and the grey
    // background is then painted over its middle.
    g.fillRoundRect(this.panelX - this.padding, this.panelY - this.padding, 
        this.panelWidth + this.padding * 2, this.panelHeight + this.padding * 2,
        this.arcWidth, this.arcHeight);
    
    // draw background
    g.setColor(0x00bbbbbb);
    g.fillRoundRect(this.panelX, this.panelY, 
        this.panelWidth, this.panelHeight,
        this.arcWidth, this.arcHeight);
    
    this.drawItems(g, this.selectedIndex);
  }
  
  private void drawItems(Graphics g, int selected) {
    // calculate start point of the item
    int itemX = (this.panelWidth - this.itemWidth) / 2;
    // Leftover height is shared as n+1 equal gaps around n items. For example, a panel height of
    // 224, an itemHeight of 20 and 3 items give (224-60)/4 = 41, so item i starts at
    // panelY+41(i+1)+20i. If the items do not fit, the gap is 0.
    int spaceHeight = Math.max(0, 
        (this.panelHeight - this.itemHeight * this.items.size()) / 
            (this.items.size() + 1));
    
    for(int i = 0; i < this.items.size(); i++) {
      // draw background
      if(i == selected) {
        g.setColor(0x3957d5);
      } else {
        g.setColor(0x00bbbbbb);
      }
      g.fillRoundRect(this.panelX + itemX, 
          this.panelY + (i + 1) * spaceHeight + i * this.itemHeight,
          this.itemWidth,
          this.itemHeight,
          this.arcWidth, this.arcHeight);
      
      // draw text
      if(i == selected) {
        g.setColor(0xffffff);
      } else {
        g.setColor(0x000000);
      }
      // The text is centred on the screen's middle, which is also the panel's middle because the
      // panel is centred. Half of textPadding above the text centres it in an item that is a font
      // height plus textPadding tall.
      g.drawString(this.items.elementAt(i).toString(),
          this.screenWidth / 2,
          this.panelY + (i + 1) * spaceHeight + i * this.itemHeight +
          this.textPadding / 2,
          Graphics.HCENTER | Graphics.TOP);
    }
  }
  
  public final int nextItem() {
    // Moving past the last item wraps to 0. With no items this also gives 0.
    this.selectedIndex++;
    if(this.selectedIndex > this.items.size() - 1) {
      this.selectedIndex = 0;
    }
    return this.selectedIndex;
  }
  
  public final int previousItem() {
    // Moving before the first item wraps to the last one. With no items this gives -1.
    this.selectedIndex--;
    if(this.selectedIndex < 0) {
      this.selectedIndex = this.items.size() - 1;
    }
    return this.selectedIndex;
  }
  
  /**
   * @param index the selectedIndex to set
   */
  public final int setSelectedIndex(int index) {
    // The index is clamped to 0 through size-1. For example, with 3 items, 7 becomes 2 and -4
    // becomes 0.
    this.selectedIndex = index;
    this.selectedIndex = Math.min(this.selectedIndex, this.items.size() - 1);
    this.selectedIndex = Math.max(this.selectedIndex, 0);
    return this.selectedIndex;
  }

  /**
   * @return the selectedIndex
   */
  public final int getSelectedIndex() {
    return selectedIndex;
  }
  
  /**
   * set one item
   */
  public final void setItem(String text, int number) {
    // The element at number is replaced, but the layout is not redone.
    this.items.setElementAt(text, number);
  }

}
