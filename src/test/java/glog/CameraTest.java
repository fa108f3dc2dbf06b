/*
 * Exercises the camera against a local site server holding alice's account, with the "camera.dir"
 * system property set to a frames directory. openCamera logs in, opens the camera with '5' and
 * waits for its "Loop" label. photos reads the camera's buffer count by reflection, and capture
 * presses '1' and polls that count through waitForPhotos. The tests cover capture, delete and
 * upload, a refused upload, continuous capture, a four-image story, and pausing.
 */
package glog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import ports.GloggerClient;
import preference.StoryHistory;
import site.SiteServer;

/** The camera, continuous capture, the story and pausing. */
public class CameraTest {
    private final SiteServer server;
    private final String host;

    public CameraTest() throws Exception {
        server = SiteServer.start(0);
        host = "127.0.0.1:" + server.port();
        MidletDriver.account(server, "alice", "secret");
        // Set in the constructor, which JUnit runs once per test, so the property is in place
        // before every MidletDriver.start.
        System.setProperty("camera.dir", "../stubs/frames");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The password goes only to the phone, so a test can sign in wrongly while the server account
     * keeps "secret".
     */
    private MidletDriver openCamera(String password) throws Exception {
        MidletDriver phone = MidletDriver.start(host, "alice", password);
        phone.waitFor("the icon grid", () -> isShown(phone, "main.IconGridCanvas"));
        phone.type("5");
        phone.waitFor("the camera", () -> isShown(phone, "cameraUI.CameraCanvas2"));
        phone.waitForText("Loop");
        return phone;
    }

    private static boolean isShown(MidletDriver phone, String canvas) {
        return phone.current().getClass().getName().equals(canvas);
    }

    /** The number of images in the camera's buffer. */
    private static int photos(MidletDriver phone) throws Exception {
        // getField finds only public fields, and the lookup is made on whatever canvas is current,
        // so this works only while the camera screen is shown; getPhotoCount is invoked
        // reflectively and unboxed to an int.
        Object buffer = phone.current().getClass().getField("imageBuffer").get(phone.current());
        return (Integer) buffer.getClass().getMethod("getPhotoCount").invoke(buffer);
    }

    private static void capture(MidletDriver phone, int count) throws Exception {
        phone.type("1");
        waitForPhotos(phone, count);
    }

    private static void waitForPhotos(MidletDriver phone, int count) {
        // Reflection's checked exceptions are rethrown unchecked, so the condition fails the wait
        // instead of swallowing them.
        phone.waitFor(count + " images", () -> {
            try {
                return photos(phone) == count;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void capturesDeletesAndUploads() throws Exception {
        MidletDriver phone = openCamera("secret");
        // With an empty buffer, delete only shows a notice.
        phone.type("3");
        phone.waitForText("No Image to Delete");
        capture(phone, 1);
        capture(phone, 2);
        // LEFT moves the selection to the earlier capture, so '3' deletes the first frame; the
        // later check that the upload equals frame(2) depends on this.
        phone.pressGame(Canvas.LEFT);
        phone.type("3");
        waitForPhotos(phone, 1);

        // '2' uploads the buffer: the server must then hold exactly one image for alice, with the
        // second frame's bytes, and the buffer must be empty.
        phone.type("2");
        phone.waitForText("Images sent.");
        phone.dismiss();
        List<String> ids = server.imageIds("alice");
        assertEquals(1, ids.size());
        assertArrayEquals(MidletDriver.frame(2), server.image("alice", ids.get(0)));
        assertEquals(0, photos(phone));

        phone.type("4");
        phone.waitForText("Help Menu");
        phone.dismiss();
        // Four DOWN presses reach the entry that, on FIRE, returns to the icon grid; reopening the
        // camera then checks that '*' leaves it too.
        for (int i = 0; i < 4; i++) {
            phone.pressGame(Canvas.DOWN);
        }
        phone.pressGame(Canvas.FIRE);
        phone.waitFor("the icon grid", () -> isShown(phone, "main.IconGridCanvas"));
        phone.type("5");
        phone.waitFor("the camera", () -> isShown(phone, "cameraUI.CameraCanvas2"));
        phone.type("*");
        phone.waitFor("the icon grid", () -> isShown(phone, "main.IconGridCanvas"));
    }

    @Test
    public void uploadWithWrongPasswordIsRefused() throws Exception {
        // Logging in with a wrong password makes the upload fail, and alice's list stays empty.
        MidletDriver phone = openCamera("wrong");
        capture(phone, 1);
        phone.type("2");
        phone.waitForText("Authorization Error");
        assertTrue(server.imageIds("alice").isEmpty());
    }

    @Test
    public void loopCapturesAndUploadsUntilStop() throws Exception {
        MidletDriver phone = openCamera("secret");
        // Six DOWN presses reach Continuous Capture; FIRE starts it and the label turns to "Stop".
        for (int i = 0; i < 6; i++) {
            phone.pressGame(Canvas.DOWN);
        }
        phone.waitForText("Continuous Capture");
        phone.pressGame(Canvas.FIRE);
        phone.waitForText("Stop");
        // Waits for at least two, not exactly two, because the loop keeps uploading while the
        // condition is polled.
        phone.waitFor("two uploads", () -> server.imageIds("alice").size() >= 2);
        // While the loop runs, '1' is refused with "Menu Locked"; FIRE then stops the loop and the
        // label goes back to "Loop".
        phone.type("1");
        phone.waitForText("Menu Locked");
        phone.dismiss();
        phone.pressGame(Canvas.FIRE);
        phone.waitForText("Stopped Continuous!");
        phone.waitForText("Loop");
    }

    @Test
    public void fourImagesMakeAStory() throws Exception {
        MidletDriver phone = openCamera("secret");
        // Each capture waits for i images before the next press, so the shots are taken one by
        // one; the "Story" label is expected after the fourth.
        for (int i = 1; i <= 4; i++) {
            capture(phone, i);
        }
        phone.waitForText("Story");
        phone.type("1");
        phone.waitFor("the story screen", () -> isShown(phone, "cameraUI.CameraCanvas"));
        // Saving the story before a title is entered is refused.
        phone.type("1");
        phone.waitForText("Title is missing or too short");
        phone.dismiss();

        phone.type("2");
        phone.waitFor("the story form", () -> isShown(phone, "cameraUI.StoryForm"));
        phone.field("New Story Title: ").setString("Beach day");
        // The caption holds an ampersand, which the listing checked below must return unchanged.
        phone.field("Captions:").setString("sand & sea");
        phone.push("Save");
        phone.waitFor("the story screen", () -> isShown(phone, "cameraUI.CameraCanvas"));
        // The saved title becomes the first entry of the story history.
        assertEquals("Beach day", new StoryHistory().getEntries()[0]);

        phone.type("2");
        phone.waitFor("the story form", () -> isShown(phone, "cameraUI.StoryForm"));
        // With the title emptied, Load opens the title history; picking its first entry brings
        // "Beach day" back into the form.
        phone.field("New Story Title: ").setString("");
        phone.push("Load");
        phone.waitFor("the title history", () -> "Old Story Title".equals(phone.current().getTitle()));
        phone.choice("Title History").setSelectedIndex(0, true);
        phone.command("Load");
        phone.waitFor("the story form", () -> isShown(phone, "cameraUI.StoryForm"));
        assertEquals("Beach day", phone.field("New Story Title: ").getString());
        phone.push("Save");

        phone.waitFor("the story screen", () -> isShown(phone, "cameraUI.CameraCanvas"));
        phone.type("1");
        phone.waitForText("Added your panel story \"Beach day\"");
        // Reads the server's listing: one row per image, cells split at '|', with index 2 the
        // story title and index 4 the caption; all four rows must carry both.
        String[][] table = new GloggerClient().fetchTable("http://" + host + "/glogger/listComments.php?startComment=0&source=cellphone&clientusername=alice");
        assertEquals(4, table.length);
        for (String[] row : table) {
            assertEquals("Beach day", row[2]);
            assertEquals("sand & sea", row[4]);
        }
    }

    @Test
    public void pausingStopsTheCamera() throws Exception {
        MidletDriver phone = openCamera("secret");
        // The class is taken before pausing; player is read as a static field and must be null
        // once the MIDlet is paused.
        Class<?> camera = phone.current().getClass();
        phone.pause();
        java.lang.reflect.Field player = camera.getDeclaredField("player");
        player.setAccessible(true);
        assertNull(player.get(null));
    }
}
