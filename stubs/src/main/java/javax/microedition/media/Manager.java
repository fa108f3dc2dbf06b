package javax.microedition.media;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the phone's camera, which MicroEmulator lacks (its own Manager returns null for
 * "capture://video"). It comes before MicroEmulator on the class path. The camera's frames are
 * the JPEG files in the folder named by the system property camera.dir.
 */
public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        // Every other locator fails here, unlike JSR-135's Manager.
        if (!"capture://video".equals(locator)) {
            throw new MediaException("No player for " + locator);
        }
        String dir = System.getProperty("camera.dir");
        if (dir == null || !new File(dir).isDirectory()) {
            throw new MediaException("camera.dir names no folder of frames");
        }
        return new CapturePlayer(new File(dir));
    }
}
