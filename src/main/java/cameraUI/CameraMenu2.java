/*
 * Holds the labels and status descriptions of the camera screen's seven-item vertical menu and
 * paints it as a 50-pixel column with optional arrow images above and below. The owning canvas
 * reads descriptions by index, renames items through the setters and passes the highlighted row
 * and row spacing to paintMenu.
 */
package cameraUI;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CameraMenu2
{
	/**
	 * Positions are fixed: CameraCanvas2 uses 0 to 6 as action codes and renames items 0 and 6 in
	 * place.
	 */
	private String labels[] = {"Capture","Upload","Delete","Help","Menu","Exit","Loop"};
	/**
	 * Parallel to labels; getDescription supplies the canvas status line.
	 */
	private String descriptions[] = {"Take a Picture","Upload to Server", "Delete Selection", "Help Menu","Return to Menu","Leave the Camera","Continuous Capture"};
	
	private Image upArrow;
	private Image downArrow;
	
	public CameraMenu2()
	{
		loadArrows();
	}
	
	
	public final void setLabel(String label, int index)
	{
		// Index must be within the seven entries, or the array access throws; setDescription and
		// getDescription work the same way.
		labels[index] = label;
	}
	
	public final void setDescription(String description, int index)
	{
		descriptions[index] = description;
	}
	
	/**
	 * A missing image is logged and left null, and paintMenu then skips that arrow.
	 */
	private void loadArrows()
	{
		try
		{
			upArrow = Image.createImage("/camera/arrowup.png");
		} catch(IOException e) {
			System.err.println("Error Reading arrowup.png"+e);
		}
		
		try
		{
			downArrow = Image.createImage("/camera/arrowdown.png");
		} catch(IOException e) {
			System.err.println("Error Reading camera/arrowdown.png"+e);
		}	
	}

	
	/**
	 * Menu column width in pixels. paintMenu draws the highlight this wide.
	 */
	public static int itemWidth()
	{
		return 50;
	}
	
	public final String getDescription(int index)
	{
		return descriptions[index];
	}
	
	public final int getItemCount()
	{
		return labels.length;
	}
	
	/**
	 * Rows start at y 35 and advance by font height plus labelPadding; with a 15-pixel font and
	 * padding 5, row 2 starts at 75. The selected row gets a filled highlight with white text.
	 */
	protected final void paintMenu(Graphics g, int selectedIndex, int labelPadding)
	{
		int y = 35; //top padding
		
		if(upArrow != null)
			g.drawImage(upArrow,25,24,Graphics.TOP|Graphics.HCENTER);
		
		
		for(int i =0; i < labels.length; i++)
		{
			g.setColor(0x00000);
			//draw the box
			if(selectedIndex == i)
			{
				g.setColor(0x3957D5);
				g.fillRect(1,y,itemWidth(),Font.getDefaultFont().getHeight());
				
				g.setColor(0xffffff);
			}
			g.drawString(labels[i], 26, y, Graphics.TOP|Graphics.HCENTER);
			y+= Font.getDefaultFont().getHeight() + labelPadding;
		}
		
		if(downArrow != null)
			g.drawImage(downArrow,25,y-labelPadding + 1,Graphics.TOP|Graphics.HCENTER);
		

	}

}
