/*
 * Sets up a local site server where alice uploads four images and bob three, then joins alice's
 * four into a story titled "Beach day" with caption "sand" through ComicClient.postComicAppend.
 * The phone tests open the community list with '1' and check paging, refreshing, help, a thread
 * and its reply, and a refused reply. Two further tests call GloggerClient, PhotoEntry,
 * ObjectModelBuilder and ConversationData directly to check how tables and descriptors are read.
 */
package glog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import com.ralnonor.xmlparser.objectmodel.ObjectModelBuilder;
import com.ralnonor.xmlparser.objectmodel.XmlElement;

import album.PhotoEntry;
import ports.ComicClient;
import ports.ConversationData;
import ports.GloggerClient;
import site.SiteServer;

/** The community list, and a comment's thread with its reply. */
public class CommunityTest {
    private final SiteServer server;
    private final String host;
    /** Uploaded ids, oldest first: alice's four (a story), then bob's three. */
    private final List<String> ids = new ArrayList<>();

    public CommunityTest() throws Exception {
        server = SiteServer.start(0);
        host = "127.0.0.1:" + server.port();
        MidletDriver.account(server, "alice", "secret");
        MidletDriver.account(server, "bob", "hunter2");
        // Indexes 0 to 3 are alice's uploads of frame 1, and 4 to 6 are bob's uploads of frame 2,
        // so ids.get(6) is the newest image.
        for (int i = 0; i < 7; i++) {
            ids.add(i < 4 ? MidletDriver.upload(server, "alice", "secret", 1) : MidletDriver.upload(server, "bob", "hunter2", 2));
        }
        // The first four ids, alice's, become the story's panels; the test takes "0" as the
        // server's success answer.
        Vector<String> strip = new Vector<>(ids.subList(0, 4));
        assertEquals("0", new ComicClient().postComicAppend(strip, "Beach day", "sand", "alice", "secret", host));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The newest id on screen is the sign that the first page has loaded.
     */
    private MidletDriver openCommunity(String password) throws Exception {
        MidletDriver phone = MidletDriver.start(host, "alice", password);
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
        phone.type("1");
        phone.waitForText(ids.get(6));
        return phone;
    }

    @Test
    public void listsFiveAPageAndTurnsPages() throws Exception {
        MidletDriver phone = openCommunity("secret");
        // The list runs newest first, five entries a page: bob's three images, then two story
        // panels, each shown with its title and caption. Seven entries fill "Page 1/2" and "Page
        // 2/2".
        phone.waitForText("Beach day\nsand");
        String first = phone.screenText();
        assertTrue(first.contains(ids.get(4)) && first.contains(ids.get(5)) && first.contains("Help #0 (Page 1/2)"));

        phone.pressGame(Canvas.RIGHT);
        phone.waitForText("Page 2/2");
        phone.waitForText("Beach day");
        assertFalse(phone.screenText().contains(ids.get(6)));
        phone.pressGame(Canvas.LEFT);
        phone.waitForText(ids.get(6) + "\n\n" + ids.get(5) + "\n\n" + ids.get(4) + "\n\nBeach day\nsand\nBeach day");

        // A new upload arrives after the list is shown; '1' must reload it so the new id appears,
        // and key code -6 opens that newest thread.
        String newest = MidletDriver.upload(server, "bob", "hunter2", 2);
        phone.pressGame(Canvas.DOWN);
        phone.pressGame(Canvas.DOWN);
        phone.type("1");
        phone.waitForText(newest);
        phone.press(-6);
        phone.waitFor("the newest thread", () -> phone.current().getClass().getName().equals("community.ComposeMessageCanvas")
                && phone.screenText().contains(newest));
        phone.type("*");
        phone.waitFor("the list", () -> phone.current().getClass().getName().equals("community.CommunityCanvas"));

        // '0' shows the shortcut help; after dismissing it, FIRE opens a menu whose third item,
        // "Next Page", moves to page 2 before '#' returns to the grid.
        phone.type("0");
        phone.waitForText("Help - Shortcut Keys");
        phone.dismiss();
        phone.waitFor("the list", () -> phone.current() instanceof Canvas);
        phone.pressGame(Canvas.FIRE);
        phone.waitForText("Next Page");
        phone.pressGame(Canvas.DOWN);
        phone.pressGame(Canvas.DOWN);
        phone.pressGame(Canvas.FIRE);
        phone.waitForText("Page 2/2");
        phone.type("#");
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
    }

    @Test
    public void keysOnAnEmptyListLeaveItWorking() throws Exception {
        // A second server with no accounts or images, so the list keeps showing its loading text;
        // arrows and '#' must still work on it.
        SiteServer empty = SiteServer.start(0);
        try {
            MidletDriver phone = MidletDriver.start("127.0.0.1:" + empty.port(), "alice", "secret");
            phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
            phone.type("1");
            phone.waitForText("page is loading");
            phone.pressGame(Canvas.DOWN);
            phone.pressGame(Canvas.UP);
            phone.type("#");
            phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
        } finally {
            empty.stop();
        }
    }

    @Test
    public void opensTheThreadAndRepliesToIt() throws Exception {
        MidletDriver phone = openCommunity("secret");
        // FIRE on the second entry opens a menu with "View Comment", which leads to bob's thread.
        phone.pressGame(Canvas.DOWN);
        phone.pressGame(Canvas.FIRE);
        phone.waitForText("View Comment");
        phone.pressGame(Canvas.FIRE);
        phone.waitForText("To:bob");
        phone.pressGame(Canvas.DOWN);
        phone.pressGame(Canvas.FIRE);
        phone.waitFor("the message box", () -> phone.current() instanceof TextBox);
        ((TextBox) phone.current()).setString("x");
        phone.command("Send Message");
        phone.waitForText("Message too Short!");
        phone.dismiss();
        ((TextBox) phone.current()).setString("Nice one & more");
        phone.command("Send Message");
        phone.waitForText("Message Sent");
        phone.dismiss();

        phone.type("*");
        phone.waitFor("the list", () -> phone.current().getClass().getName().equals("community.CommunityCanvas"));
        // Back on the list, key code -6 opens the selected entry's thread again, which must now
        // show the reply and alice as its sender.
        phone.press(-6);
        phone.waitForText("Nice one & more");
        assertTrue(phone.screenText().contains("alice"));
    }

    @Test
    public void wrongPasswordGivesAuthorizationError() throws Exception {
        // The list still loads with a wrong password, but sending a reply ends in an authorization
        // error.
        MidletDriver phone = openCommunity("wrong");
        phone.press(-6);
        phone.waitForText("To:bob");
        phone.pressGame(Canvas.FIRE);
        phone.waitFor("the message box", () -> phone.current() instanceof TextBox);
        ((TextBox) phone.current()).setString("Hello there");
        phone.command("Send Message");
        phone.waitForText("Authorization Error!");
    }

    @Test
    public void readsTablesAndDescriptorsAsServed() throws Exception {
        // startComment=5 skips the five newest rows and leaves two, alice's story panels from ids
        // 1 and 0; cell 1 is the image id and cell 2 the title.
        String[][] table = new GloggerClient().fetchTable("http://" + host + "/glogger/listComments.php?startComment=5&source=cellphone&clientusername=alice");
        assertEquals(2, table.length);
        assertEquals(ids.get(1), table[0][1]);
        assertEquals("Beach day", table[0][2]);
        // Bob's newest image has no caption, and split keeps the empty cell, so cell 4 is "".
        assertEquals("", new GloggerClient().fetchTable("http://" + host + "/glogger/listComments.php?startComment=0&source=cellphone&clientusername=alice")[0][4]);
        // Nothing answers on port 9, so fetchTable catches the failure and returns null; an
        // unknown image's descriptor also gives null.
        assertNull(new GloggerClient().fetchTable("http://127.0.0.1:9/nothing"));
        assertNull(new GloggerClient().fetchDescription("http://" + host + "/comment/phonecomment.php?filePrefix=none&username=bob"));

        // A fresh image's descriptor gives a date label in the form yyyy/MM/dd HH:mm:ss and " " as
        // last sender; after two replies the last sender is bob, and the second message comes back
        // as "second b", without its angle brackets.
        PhotoEntry entry = new PhotoEntry(host, "alice", ids.get(0));
        entry.downloadDescriptor();
        assertTrue(entry.getDateLabel().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(" ", entry.getLastSender());
        new ports.CommentClient().register("alice", ids.get(0), "first", host, "bob", "hunter2");
        new ports.CommentClient().register("alice", ids.get(0), "second <b>", host, "bob", "hunter2");
        entry.downloadDescriptor();
        assertEquals("bob", entry.getLastSender());
        assertEquals("second b", entry.getLastMessage());

        // For an image the server does not know, the entry shows "Unknown", holds no subcomments
        // and has " " as its last message.
        PhotoEntry missing = new PhotoEntry(host, "alice", "none");
        missing.downloadDescriptor();
        assertEquals("Unknown", missing.getDateLabel());
        assertEquals(0, missing.getSubcomments().size());
        assertEquals(" ", missing.getLastMessage());
    }

    @Test
    public void readsDescriptorsAfterDeclarationsAndStrayEndTags() throws Exception {
        // An XML declaration, a DOCTYPE, a comment and a stray end tag come before the root; the
        // parse must still return photo as the root, and ConversationData reads the owner, the
        // sender's username attribute and the message text.
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE photo><!-- made here --></b><photo><owner>alice</owner>"
                + "<subcomment><sender username=\"bob\"/><message>Hi</message></subcomment></photo>";
        XmlElement root = new ObjectModelBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals("photo", root.getTagName());
        ConversationData thread = new ConversationData(root);
        assertEquals("alice", thread.getAuthor());
        assertEquals("bob", thread.getReply(0).getSender());
        assertEquals("Hi", thread.getReply(0).getText());
    }
}
