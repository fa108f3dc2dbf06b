/*
 * Keeps four menu labels with hints in matching order and draws the labels stacked up from the
 * bottom of the screen, marking the selected row.
 */
package cameraUI;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class is used for control functions for users.
 */
public final class CameraMenu {
  /**
   * Labels and hints share indexes, so getHint(i) describes the label drawn at row i.
   */
  private final String[] labels;
  private final String[] hints;

  public CameraMenu() {
      this.labels = new String[] { "Upload to Server",  "Setup StoryBoard", "Help", "Back"};
      this.hints = new String[] { "1-Upload Story", "2-Add Title or Caption", "3-Help Menu","*-Return to Camera"};
  }

    public final String getHint(int index) {
        return hints[index];
    }

    public final int getCount() {
        return labels.length;
    }


  /**
   * selectedFlags must hold at least labels.length entries, as every row reads its flag.
   */
  protected final void drawMenu(Graphics g, int width, int height, int drawY, int selectedIndex,boolean[] selectedFlags) {
    int y = height;

  // Draw last menu item at bottom, first at top

    for (int i = labels.length - 1; i >= 0; i--) {
      g.setColor(0x000000);
      // Rows rise one font height each; e.g. height 320 and font height 16 put Back at 304 and
      // Upload at 256.
      y -= Font.getDefaultFont().getHeight();
      // Invert colors if selected
      if (selectedIndex == i) {
        g.setColor(0x3957d5);
        g.fillRect(0, y, width, Font.getDefaultFont().getHeight());
        g.setColor(0xffffff);
      }
      // A selected row whose flag is set is redrawn grey over the blue highlight.
      if (selectedFlags[i]&&(selectedIndex == i)) {
        g.setColor(0x888888);
        g.fillRect(0, y, width, Font.getDefaultFont().getHeight());
        g.setColor(0xffffff);
      }

    // Draw menu label

      g.drawString(labels[i], width / 2, y, Graphics.TOP | Graphics.HCENTER);
    }
  }
}
