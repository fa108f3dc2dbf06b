/*
 * Decodes an image from bytes and resamples it by nearest neighbour to scaleSize pixels wide,
 * keeping the aspect ratio, and returns an immutable copy.
 */
package imageHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler
{

private ImageScaler()
{
}

public static Image scaleImage(byte[] data, int scaleSize)
{
    Image image;
    Image scaledImage;
    Graphics graphicsContext;

    int width, height, newWidth, newHeight;

    image = Image.createImage(data, 0, data.length);

    width = image.getWidth();
    height = image.getHeight();

    newWidth = scaleSize;
    // At least one pixel high, however wide the image.
    newHeight = Math.max(1, (newWidth * height) / width);

    scaledImage = Image.createImage(newWidth, newHeight);
    graphicsContext = scaledImage.getGraphics();

    for (int y = 0; y < newHeight; y++)
    {
        for (int x = 0; x < newWidth; x++)
        {
            graphicsContext.setClip(x, y, 1, 1);

            // With a 1x1 clip, offsetting by dx puts source pixel x*width/newWidth at x; e.g.
            // width 200, newWidth 50, x 10 gives dx -30, placing pixel 40 at 10.
            int dx = x - (x * width / newWidth);
            int dy = y - (y * height / newHeight);

            graphicsContext.drawImage(image, dx, dy, Graphics.LEFT | Graphics.TOP);
        }
    }

    return Image.createImage(scaledImage);
}
}
