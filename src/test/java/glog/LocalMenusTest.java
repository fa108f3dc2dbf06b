package glog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import preference.Preferences;

/** What runs on the phone alone: the icon grid, settings, messaging, menus 4 and 7. */
public class LocalMenusTest {
    private static final String NO_SERVER = "127.0.0.1:9";

    private static MidletDriver startOnGrid() throws Exception {
        MidletDriver phone = MidletDriver.start(NO_SERVER, "alice", "secret");
        waitForGrid(phone);
        return phone;
    }

    private static void waitForGrid(MidletDriver phone) {
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
    }

    /**
     * Waiting for the label after each press makes the next press start from a known highlight.
     */
    private static void move(MidletDriver phone, int gameAction, String label) {
        phone.pressGame(gameAction);
        phone.waitForText(label);
    }

    @Test
    public void arrowsWrapAndKeysOpenMenus() throws Exception {
        MidletDriver phone = startOnGrid();
        // The icons sit in keypad order with 5 highlighted first: UP and DOWN step by three within
        // a column and wrap (5 to 2, 2 to 8, 8 to 2), while LEFT and RIGHT step through 1 to 9 and
        // wrap (1 to 9, 9 to 1, 4 to 5 to 6).
        phone.waitForText("(5)- Camera ---");
        move(phone, Canvas.UP, "(2)- My Album ---");
        move(phone, Canvas.UP, "(8)- Remote Control Beta---");
        move(phone, Canvas.DOWN, "(2)- My Album ---");
        move(phone, Canvas.LEFT, "(1)- Community Browser ---");
        move(phone, Canvas.LEFT, "(9)- Exit ---");
        move(phone, Canvas.RIGHT, "(1)- Community Browser ---");
        move(phone, Canvas.DOWN, "(4)- Upload Status ---");
        move(phone, Canvas.RIGHT, "(5)- Camera ---");
        move(phone, Canvas.RIGHT, "(6)- General Settings ---");
        phone.pressGame(Canvas.FIRE);
        phone.waitFor("the settings", () -> "Setup Wizard".equals(phone.current().getTitle()));
        phone.command("Back");
        waitForGrid(phone);
        move(phone, Canvas.UP, "(3)- Messaging ---");
        // Key code -6 opens the highlighted Messaging item.
        phone.press(-6);
        phone.waitFor("messaging", () -> phone.current().getClass().getName().equals("dalveRel.FriendsMenuCanvas"));

        phone.type("*");
        waitForGrid(phone);
        // '9' ends the MIDlet; restart gives a new driver, and '#' must end that one as well.
        phone.type("9");
        phone.waitFor("the MIDlet to end", () -> !phone.isRunning());
        MidletDriver again = phone.restart();
        waitForGrid(again);
        again.type("#");
        again.waitFor("the MIDlet to end", () -> !again.isRunning());
    }

    @Test
    public void settingsRefuseBadAccountsAndSaveTheRest() throws Exception {
        MidletDriver phone = startOnGrid();
        phone.type("6");
        phone.waitFor("the settings", () -> "Setup Wizard".equals(phone.current().getTitle()));
        // Three submissions are refused, each with its own notice: the username "guest", an empty
        // username, and the three-letter password "abc".
        phone.field("Username").setString("guest");
        phone.command("Submit");
        phone.waitForText("'guest' account is now allowed");
        phone.dismiss();
        phone.field("Username").setString("");
        phone.command("Submit");
        phone.waitForText("Please Enter a username");
        phone.dismiss();
        phone.field("Username").setString("bob");
        phone.field("Password").setString("abc");
        phone.command("Submit");
        phone.waitForText("password is too short");
        phone.dismiss();

        // With valid values, Submit returns to the grid and saves them: brand index 2 reads back
        // as "Motorola", and quality index 0 reads back as high quality.
        phone.field("Password").setString("hunter2");
        phone.choice("Phone Brand").setSelectedIndex(2, true);
        phone.choice("Quality").setSelectedIndex(0, true);
        phone.field("Capture Parameter").setString("encoding=jpeg&width=160&height=120");
        phone.command("Submit");
        waitForGrid(phone);
        Preferences saved = new Preferences();
        assertEquals("bob", saved.getUsername());
        assertEquals("hunter2", saved.getPassword());
        assertEquals("Motorola", saved.getPhoneBrand());
        assertTrue(saved.isHighQuality());
        assertEquals("encoding=jpeg&width=160&height=120", saved.getCaptureParams());

        // After a restart, the form is filled from the saved preferences.
        MidletDriver again = phone.restart();
        waitForGrid(again);
        again.type("6");
        again.waitFor("the settings", () -> "Setup Wizard".equals(again.current().getTitle()));
        assertEquals("bob", again.field("Username").getString());
        assertEquals(2, again.choice("Phone Brand").getSelectedIndex());
        assertTrue(again.choice("Quality").isSelected(0));
    }

    @Test
    public void messagingOpensItsOptionListAndLeaves() throws Exception {
        MidletDriver phone = startOnGrid();
        phone.type("3");
        phone.waitFor("messaging", () -> phone.current().getClass().getName().equals("dalveRel.FriendsMenuCanvas"));
        // FIRE opens an option list containing "Send Message"; after DOWN and UP, FIRE closes it
        // again, and LEFT leaves messaging for the grid.
        phone.pressGame(Canvas.FIRE);
        phone.waitForText("Send Message");
        phone.pressGame(Canvas.DOWN);
        phone.pressGame(Canvas.UP);
        phone.pressGame(Canvas.FIRE);
        phone.waitFor("the list to close", () -> !phone.screenText().contains("Send Message"));
        phone.pressGame(Canvas.LEFT);
        waitForGrid(phone);
    }

    @Test
    public void menusFourAndSevenAreNotImplemented() throws Exception {
        MidletDriver phone = startOnGrid();
        // Keys 4 and 7 only show a notice, and the grid returns once it is dismissed.
        phone.type("4");
        phone.waitForText("Function Not Implemented");
        phone.dismiss();
        waitForGrid(phone);
        phone.type("7");
        phone.waitForText("Function Not Implemented");
        phone.dismiss();
        waitForGrid(phone);
    }
}
