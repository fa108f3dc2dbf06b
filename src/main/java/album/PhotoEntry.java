/*
 * Models one photo belonging to a user on a host: its thumbnail, a 30-pixel-high scaled copy and
 * its XML descriptor. Each is fetched through GloggerClient from a path built from host, user and
 * photoId. The message, sender, date and subcomment getters all read the descriptor, so
 * downloadDescriptor must run before them. AlbumPage calls downloadDescriptor before
 * downloadImage.
 */
package album;

import com.ralnonor.xmlparser.objectmodel.XmlElement;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ports.GloggerClient;

/**
 * Photo Entry Data Model
 * 
 */
public final class PhotoEntry {
  private String user;
  private String host;
  private String photoId;
  private Image thumbnail;
  private Image scaledThumbnail;
  private XmlElement descriptor;
  
  private GloggerClient loader;
  
  public PhotoEntry(String host, String user, String photoId) {
    this.host = host;
    this.user = user;
    this.photoId = photoId;
  }
  
  public final void downloadImage() {
    String fullImagePath = "http://" + this.host +
        "/glogger/users/" + this.user +
        "/image_thumb_2/" + this.photoId + ".jpg";
    try {
      this.loader = new GloggerClient();
      this.thumbnail = GloggerClient.fetchImage(fullImagePath);
      // The scaled copy is made only when a thumbnail came back. Otherwise both images stay null.
      if(this.thumbnail != null) {
        this.scaledThumbnail = scaleThumbnail(thumbnail);
      }
      return;
    } catch (Exception e) {
      System.err.println(e);
      System.err.println("Cannot Download Image from :" + fullImagePath);
      return;
    }
  }
  
  public final void downloadDescriptor() {
    String descriptorPath = "http://" + this.host + 
        "/glogger/users/" + this.user +
        "/text/" + this.photoId + ".xml";
    try {
      this.loader = new GloggerClient();
      this.descriptor = loader.fetchXml(descriptorPath);
      if(this.descriptor == null) {
        // A descriptor that can't be had reads as one without a date or comments.
        this.descriptor = new XmlElement(null, "photo", null);
      }
      return;
    } catch (Exception e) {
      System.err.println(e);
      System.err.println("Cannot Download Image Descriptor from :" + descriptorPath);
      return;
    }
  }
  
  /**
   * @return the thumbnail
   */
  public final Image getThumbnail() {
    return this.thumbnail;
  }

  /**
   * @return ScaledThumbnail
   */
  public final Image getScaledThumbnail() {
    return this.scaledThumbnail;
  }
  
  /**
   * @return subcomments
   */
  public final Vector getSubcomments() {
    // Reads the descriptor, so downloadDescriptor must have run first.
    return this.descriptor.getElementsByTagName("subcomment");
  }
  
  public final String getLastMessage() {
    Vector subcomments = this.descriptor.getElementsByTagName("subcomment");
    // A missing or empty subcomment list gives a single space, so there is still text to draw.
    if(subcomments == null) {
      return " ";
    }
    if(subcomments.size() == 0) {
      return " ";
    }
    // The last subcomment in document order is used, and the text of its first message element is
    // returned.
    XmlElement comment = (XmlElement) subcomments.elementAt(subcomments.size() - 1);
    XmlElement message = (XmlElement) comment.getElementsByTagName("message").elementAt(0);
    return message.getText();
  }
  
  public final String getLastSender() {
    Vector subcomments = this.descriptor.getElementsByTagName("subcomment");
    if(subcomments == null) {
      return " ";
    }
    if(subcomments.size() == 0) {
      return " ";
    }
    XmlElement comment = (XmlElement) subcomments.elementAt(subcomments.size() - 1);
    XmlElement sender = (XmlElement) comment.getElementsByTagName("sender").elementAt(0);
    // The username attribute of the last subcomment's first sender is returned.
    return sender.getAttribute("username");
  }
  
  public final String getDateLabel() {
    // The date comes from the first image element. With none, the result is "Unknown".
    Vector images = this.descriptor.getElementsByTagName("image");
    if(images == null) {
      return "Unknown";
    }

    if(images.size() == 0) {
      return "Unknown";
    }
    XmlElement image = (XmlElement) images.elementAt(0);
    XmlElement date = (XmlElement) image.getElementsByTagName("date").elementAt(0);
    // The date's first six children are read by position as year, month, day, hour, minute and
    // second, and are joined as "Y/M/D h:m:s".
    Vector detail = date.getChildren();
    
    XmlElement year = (XmlElement) detail.elementAt(0);
    XmlElement month = (XmlElement) detail.elementAt(1);
    XmlElement day = (XmlElement) detail.elementAt(2);
    XmlElement hour = (XmlElement) detail.elementAt(3);
    XmlElement minute = (XmlElement) detail.elementAt(4);
    XmlElement second = (XmlElement) detail.elementAt(5);
    
    return year.getText() + "/" + month.getText() + 
      "/" + day.getText() + " " + hour.getText() +
      ":" + minute.getText() + ":" + second.getText();
  }
  
  /**
   * Makes a 30-pixel-high copy that keeps the aspect ratio, using nearest-pixel sampling. Each
   * target pixel is clipped to itself and the source is drawn shifted so the sampled source pixel
   * lands there. For example, a 60x45 source gives a width of 40. Target x 10 samples source x
   * 10*60/40 = 15, so the source is drawn at -5. Image.createImage(dest) returns an immutable
   * copy.
   */
  private static Image scaleThumbnail(Image src) {
    Image dest = null;
    Graphics g = null;
    int w_src = src.getWidth();
    int h_src = src.getHeight();

    // 30 * w_src / h_src
    dest = Image.createImage(
        30 * w_src / h_src, 30);
    g = dest.getGraphics();

    for (int y = 0; y < 30; y ++) {
      for (int x = 0; x < (30 * w_src / h_src); x++) {
        // draw one dot every time
        g.setClip(x, y, 1, 1);
        g.drawImage(src, 
          x - (x * w_src / (30 * w_src / h_src)), 
          y - (y * h_src / 30), 
          Graphics.LEFT | Graphics.TOP);
      }
    }
    return Image.createImage(dest);
  }
}
