/*
 * One row of the community comment list, holding a comment's title, subtitle, author, id and
 * avatar, and drawing itself at a given y. The constructor prepares the images at once: it falls
 * back to a bundled picture, scales it to 30 pixels high and makes an alpha-processed copy.
 * setSelected changes the row height, which the list reads to place the next row.
 */
package community;

import imageHandler.ImageAlphaUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommentEntry
{
  private String title;
  private String subtitle;
  private Image scaledImage;
  private Image blendedAvatar;
  private Image avatar;
  private String author;
  private String commentId;
  private int baseline;
  private int rowHeight;
  private boolean imagesReady = false;
  private boolean selected = false;
  private int[] pixels;

  public CommentEntry(String title, String subtitle, String author, String commentId, Image avatar)
  {
    this.title = title;
    this.author = author;
    this.subtitle = subtitle;
    this.avatar = avatar;
    this.commentId = commentId;
    this.rowHeight = 30;
    this.baseline = Font.getDefaultFont().getBaselinePosition();
    loadImages();
  }

  /**
   * Each step runs only if the one before produced an image. imagesReady is set only when the
   * avatar, the scaled copy and the blended copy all exist; otherwise paint draws an error line
   * instead of the row.
   */
  private void loadImages()
  {
    if(avatar == null)
    {
      try{
        avatar = Image.createImage("/friend.png");
        }catch(Exception e) {e.printStackTrace(); }
      }
      if(avatar != null) scaledImage = scaleImage(avatar);
      if(scaledImage != null) blendedAvatar = alphaBlend(scaledImage);
      if(avatar!=null & scaledImage!=null & blendedAvatar!=null) imagesReady = true;
  }

  public String getCommentId()
  {
    return commentId;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
    // Selected rows are 60 pixels tall, others 30.
    if(selected)this.rowHeight = 60;
    else this.rowHeight = 30;
  }

  public void paint(Graphics g, int y, int width)
  {
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    if(imagesReady)
    {
      // A selected row draws the full avatar with white text on blue; an unselected row draws the
      // blended copy with black text on white. Anchor 0 is taken as top-left.
      if(selected)
      {
        g.setColor(0x3957d5);
        g.fillRect(0, y, width, y + rowHeight);
        g.setColor(0xffffff);
        g.drawImage(avatar, 0, y, 0);
        g.drawString(title, avatar.getWidth()+2, y, 0);
        g.drawString(subtitle, avatar.getWidth(), y+baseline, 0);
      }
      else
      {
        g.setColor(0xffffff);
        g.fillRect(0, y, width, y + rowHeight);
        g.setColor(0x000000);
        g.drawImage(blendedAvatar, 0, y, 0);
        g.drawString(title, blendedAvatar.getWidth()+2, y, 0);
        g.drawString(subtitle, blendedAvatar.getWidth(), y+baseline, 0);
      }
    }
    else
      g.drawString("Cannot connnect to server or initialize the images", width/2, y, Graphics.BASELINE | Graphics.HCENTER);
  }

  public int getRowHeight()
  {
    return rowHeight;
  }

  /*
  * Scale Image to 30 high and preserve aspect ratio
  */
  private static Image scaleImage(Image src)
  {
    int sourceWidth = src.getWidth();
    int sourceHeight = src.getHeight();
    int reqHeight = 30;
    int reqWidth = 0;

    // Width keeps the aspect ratio, e.g. a 60x40 source gives 30*60/40 = 45.
    reqWidth = (reqHeight*sourceWidth)/sourceHeight;

    Image retImage = Image.createImage(reqWidth, reqHeight);
    Graphics g = retImage.getGraphics();

    for (int y = 0; y < reqHeight; y++)
    {
      for (int x = 0; x < reqWidth; x++)
      {
        // Each target pixel is filled by clipping to it and drawing the whole source shifted so
        // that source column x*sourceWidth/reqWidth lands on x; for the 60x40 source, x=10 maps to
        // column 13, so dx is -3.
        g.setClip(x, y, 1, 1);
        int dx = x - (x *sourceWidth / reqWidth);
        int dy = y - (y * sourceHeight / reqHeight);
        g.drawImage(src, dx, dy, Graphics.LEFT | Graphics.TOP);
      }
    }
    return Image.createImage(retImage);
  }

  /**
   * Alpha Blend the raw RGB data.
   * @param src The image to blend
   *
   */
  private Image alphaBlend(Image src) {
    pixels = new int[src.getWidth() * src.getHeight()];
    // Reads ARGB pixels with scanlength equal to the width, passes them with 210 to
    // ImageAlphaUtil.applyAlpha, then builds an image that keeps the alpha channel.
    src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
    ImageAlphaUtil.applyAlpha(pixels, 210);
    Image retImage = Image.createRGBImage(pixels, src.getWidth(), src.getHeight(), true);
    System.gc();
    return retImage;
  }

  public Image getAvatar()
  {
    return avatar;
  }

  public String getAuthor()
  {
    return author;
  }
}
