package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MenuItem.java
 *
 * One item in IconGridCanvas
 */
public final class MenuItem
{
	/** The image for this menu item */
	private Image icon;

	/** Y offset of this menu item. */
	private int itemY;

	/** The label for this menu item's image */
	private String labelTxt;

	/** Construct a new menu item with given parameters.
	 * @param theImage The item's image.
	 * @param theXOffset Unused.
	 * @param theYOffset Unused; the offset starts at 0.
	 * @param theLabelTxt The item's label.
	 */
	public MenuItem(Image theImage, int theXOffset, int theYOffset, String theLabelTxt)
	{
		// The x and y arguments are ignored. The offset starts at 0 until setOffsetY is called.
		icon = theImage;
		itemY = 0;
		labelTxt = theLabelTxt;
	}

	/** Returns the label of this item */
	public final String getLabel()
	{
		return labelTxt;
	}

	/** Sets the vertical offset at which the item is drawn
	 * @param y offset in pixels
	 */
	public final void setOffsetY(int y)
	{
		itemY = y;
	}

	/** Assigns a new image to be drawn for the item displayed in  this grid (avoid frequent calls)
	 * @param theimage Image object containing the new image
	 */
	public final void setIcon(Image theimage)
	{
		icon = theimage;
	}

	/** Renders the graphics for this item
	 * @param rawGraphics Graphics object to draw on
	 * @param x x position of the image's horizontal center
	 * @param y y position of the image's top, before the offset is added
	 */
	public final void paint(Graphics rawGraphics, int x, int y)
	{
		// An item without an image draws nothing.
		if(icon != null)
		{
			// With x=60, y=100 and an offset of 10, the image is centred on x=60 with its top at
			// y=110.
			rawGraphics.drawImage(icon, x, y + itemY, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
