/*
 * Drives My Album against a local site server: alice and bob get accounts, alice uploads two
 * images and bob one, and bob replies to alice's older image through CommentClient.register. Key
 * '2' on the grid opens the album. The test waits for the newer image's date with no comments,
 * then bob's reply on the older one, and goes to the comment form and back before '*' returns to
 * the grid.
 */
package glog;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import ports.CommentClient;
import site.SiteServer;

/** My Album lists the user's own images with their date and last comment. */
public class AlbumTest {
    private final SiteServer server = SiteServer.start(0);

    public AlbumTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsOwnImagesWithDateAndLastComment() throws Exception {
        String host = "127.0.0.1:" + server.port();
        MidletDriver.account(server, "alice", "secret");
        MidletDriver.account(server, "bob", "hunter2");
        String older = MidletDriver.upload(server, "alice", "secret", 1);
        String newer = MidletDriver.upload(server, "alice", "secret", 2);
        MidletDriver.upload(server, "bob", "hunter2", 1);
        new CommentClient().register("alice", older, "Lovely light", host, "bob", "hunter2");

        MidletDriver phone = MidletDriver.start(host, "alice", "secret");
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
        phone.type("2");
        // Turns the newer image's id into its date label; for an id such as "070423_232140" the
        // substrings give "2007/04/23 23:21:40".
        String date = "20" + newer.substring(0, 2) + "/" + newer.substring(2, 4) + "/" + newer.substring(4, 6) + " "
                + newer.substring(7, 9) + ":" + newer.substring(9, 11) + ":" + newer.substring(11, 13);
        phone.waitForText("My Album\n" + date + "\nNo comments: (0)\n");
        phone.waitForText("Lovely ");
        phone.pressGame(Canvas.DOWN);
        phone.waitForText("bob says:");

        phone.pressGame(Canvas.FIRE);
        phone.waitFor("the comment form", () -> "Loading images...".equals(phone.current().getTitle()));
        phone.command("Back");
        phone.waitForText("bob says:");
        phone.type("*");
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
    }
}
