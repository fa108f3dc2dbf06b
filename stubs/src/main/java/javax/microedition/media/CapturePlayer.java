package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for the phone's camera player, its own VideoControl. Each snapshot is the next JPEG
 * file of its folder in name order, starting over after the last. It draws no video.
 */
final class CapturePlayer implements Player, VideoControl {
    private final File[] frames;
    private final int sourceWidth;
    private final int sourceHeight;
    private int next = 0;
    private int state = UNREALIZED;
    private int displayY, displayWidth, displayHeight;

    CapturePlayer(File dir) throws MediaException {
        frames = dir.listFiles((d, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
        if (frames == null || frames.length == 0) {
            throw new MediaException("No JPEG frames in " + dir);
        }
        Arrays.sort(frames);
        try {
            java.awt.image.BufferedImage first = ImageIO.read(frames[0]);
            sourceWidth = first.getWidth();
            sourceHeight = first.getHeight();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        displayWidth = sourceWidth;
        displayHeight = sourceHeight;
    }

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /**
     * JSR-135 throws IllegalStateException when a closed Player is realized, prefetched or
     * started; this stub does not check, so start() moves a closed player to STARTED.
     */
    public void start() {
        prefetch();
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        stop();
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "image/jpeg";
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no player events are ever delivered, unlike JSR-135.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        displayY = y;
    }

    public int getDisplayY() {
        return displayY;
    }

    /**
     * Does nothing here, unlike the JSR-135 control, which shows or hides the video.
     */
    public void setVisible(boolean visible) {
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setDisplayFullScreen(boolean fullScreenMode) {
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    /** The bytes of the next frame; the image type is not converted. */
    public synchronized byte[] getSnapshot(String imageType) throws MediaException {
        if (state == CLOSED) {
            throw new MediaException("The camera is closed");
        }
        try {
            byte[] frame = Files.readAllBytes(frames[next].toPath());
            next = (next + 1) % frames.length;
            return frame;
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }
}
