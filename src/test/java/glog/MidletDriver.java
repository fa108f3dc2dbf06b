package glog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import ports.CommentClient;
import ports.SignupClient;
import preference.Preferences;
import site.SiteServer;

/**
 * Starts the real MIDlet main.Glog in MicroEmulator without a window, with an in-memory record
 * store, then acts as its user: presses keys, chooses commands, types into fields, and reads back
 * the screen shown: a form's title and fields, an alert's text, or the strings that a canvas drew
 * when it was last painted.
 */
public final class MidletDriver {
    /**
     * Bound on every waitFor; at one look each 50 ms, that is about 400 looks before failing.
     */
    private static final long TIMEOUT_MS = 20000;

    private final String server;

    private MidletDriver(String server) {
        this.server = server;
    }

    /**
     * Starts the MIDlet; with a name and password, they are stored in its preferences first.
     */
    public static MidletDriver start(String server, String username, String password) throws Exception {
        return launch(server, null, username, password);
    }

    /** Starts the MIDlet again, as after switching the phone off and on: the record store stays. */
    public MidletDriver restart() throws Exception {
        // The current store manager is taken before launch builds a new emulator, so what the
        // MIDlet wrote stays for the next start.
        return launch(server, MIDletBridge.getRecordStoreManager(), null, null);
    }

    private static MidletDriver launch(String server, RecordStoreManager store, String username, String password) throws Exception {
        // Set before initMIDlet, so the address is in place when the MIDlet starts.
        System.setProperty("server.url", server);
        Headless headless = new Headless();
        // Private fields of MicroEmulator's Headless, reached by reflection; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        field = Headless.class.getDeclaredField("context");
        field.setAccessible(true);
        Object context = field.get(headless);
        Field display = context.getClass().getDeclaredField("displayComponent");
        display.setAccessible(true);
        // Swapped in before initParams and initMIDlet, so every repaint request reaches
        // TextDisplay.
        display.set(context, new TextDisplay());
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "main.Glog")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Without a manager passed in, the store is the empty in-memory one that "--rms memory"
        // asks for.
        if (store != null) {
            emulator.setRecordStoreManager(store);
        }
        // Written after initParams sets up the record store and before initMIDlet, so the
        // preferences are there when the MIDlet starts.
        if (username != null) {
            Preferences preferences = new Preferences();
            preferences.setUsername(username);
            preferences.setPassword(password);
            preferences.writeRecords();
        }
        emulator.initMIDlet(true);
        MidletDriver driver = new MidletDriver(server);
        // Returns only once a screen shows; until then display() may throw, which waitFor takes as
        // "not yet".
        driver.waitFor("a screen", () -> driver.isRunning() && driver.current() != null);
        return driver;
    }

    /** Whether the MIDlet runs, and has not ended. */
    public boolean isRunning() {
        return MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("main.Glog");
    }

    /** Makes an account on the server, as another phone would. */
    public static void account(SiteServer server, String name, String password) {
        new SignupClient().postSignup(name, password, password, "", "", "127.0.0.1:" + server.port());
    }

    /** Uploads a camera frame (1 or 2) of stubs/frames as the user's image, as another phone would; returns its id. */
    public static String upload(SiteServer server, String name, String password, int frame) throws IOException {
        return new CommentClient().uploadBytes(frame(frame), "127.0.0.1:" + server.port(), name, password, "");
    }

    /** The bytes of a camera frame (1 or 2) of stubs/frames. */
    public static byte[] frame(int frame) throws IOException {
        // Relative to the working folder, which must be a sibling of stubs; a frame other than 1
        // or 2 fails with an IOException.
        return Files.readAllBytes(Paths.get("../stubs/frames/frame" + frame + ".jpg"));
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    /** Polls until the condition holds, failing after the time-out. */
    public void waitFor(String what, Supplier<Boolean> condition) {
        // The condition is tried before each time check, so one already true returns at once, and
        // one last look is made after the time-out before failing.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            try {
                // A RuntimeException counts as false, so a condition that always throws fails only
                // at the time-out.
                if (condition.get()) {
                    return;
                }
            } catch (RuntimeException e) {
                // the screen is changing; look again
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; the screen shows:\n" + screenText());
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen shown contains the text. */
    public void waitForText(String text) {
        waitFor("\"" + text + "\"", () -> screenText().contains(text));
    }

    /** Presses and releases a key, given by its key code. */
    public void press(int keyCode) {
        DisplayAccess display = display();
        // Both events are sent, so the MIDlet sees one whole key stroke with no repeat.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    /** Presses the device's key for a game action, such as Canvas.UP. */
    public void pressGame(int gameAction) {
        // Only on a canvas; with a form shown the cast throws ClassCastException.
        press(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Presses the keys of the digits, '*' and '#' in turn. */
    public void type(String keys) {
        for (char key : keys.toCharArray()) {
            // A character is its own key code: '5' gives 53, MIDP's KEY_NUM5; '*' gives 42 and '#'
            // 35.
            press(key);
        }
    }

    /** Chooses the current screen's command with this label. */
    public void command(String label) throws Exception {
        Displayable shown = current();
        // getCommands is not public in MicroEmulator's Displayable; the first command whose label
        // equals this one exactly is chosen.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object command : (Vector<?>) getCommands.invoke(shown)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, shown);
                return;
            }
        }
        throw new AssertionError("No command " + label + " on:\n" + screenText());
    }

    /** Dismisses the alert shown. */
    public void dismiss() {
        waitFor("an alert", () -> current() instanceof Alert);
        Displayable alert = current();
        // Waiting for another displayable means the next step sees the screen that follows the
        // alert.
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        waitFor("the alert to close", () -> current() != alert);
    }

    /** Pushes the current form's button (a StringItem) with this text: runs its default command. */
    public void push(String text) throws Exception {
        for (Item item : items()) {
            if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
                // Private fields of MicroEmulator's Item; the listener is called directly, so the
                // item must have an ItemCommandListener set.
                Field command = Item.class.getDeclaredField("defaultCommand");
                Field listener = Item.class.getDeclaredField("commandListener");
                command.setAccessible(true);
                listener.setAccessible(true);
                ((javax.microedition.lcdui.ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
                return;
            }
        }
        throw new AssertionError("No button " + text + " on:\n" + screenText());
    }

    /** Pauses the MIDlet, as the phone does when another program comes to the front. */
    public void pause() {
        MIDletBridge.getMIDletAccess().pauseApp();
    }

    /** The text field of the current form with this label. */
    public TextField field(String label) {
        for (Item item : items()) {
            if (item instanceof TextField && label.equals(item.getLabel())) {
                return (TextField) item;
            }
        }
        throw new AssertionError("No field " + label + " on:\n" + screenText());
    }

    /** The choice group of the current form with this label. */
    public ChoiceGroup choice(String label) {
        for (Item item : items()) {
            if (item instanceof ChoiceGroup && label.equals(item.getLabel())) {
                return (ChoiceGroup) item;
            }
        }
        throw new AssertionError("No choice " + label + " on:\n" + screenText());
    }

    private List<Item> items() {
        List<Item> items = new ArrayList<>();
        // Throws ClassCastException unless a Form is shown, which waitFor counts as "not yet".
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            items.add(form.get(i));
        }
        return items;
    }

    /** What the current screen shows, as text: a title and items, an alert, or what a canvas draws. */
    public String screenText() {
        Displayable shown = current();
        StringBuilder text = new StringBuilder();
        // No screen gives empty text, so waitForText keeps polling.
        if (shown == null) {
            return "";
        }
        if (shown.getTitle() != null) {
            text.append(shown.getTitle()).append('\n');
        }
        if (shown instanceof Alert) {
            text.append(((Alert) shown).getString());
        } else if (shown instanceof TextBox) {
            text.append(((TextBox) shown).getString());
        } else if (shown instanceof Form) {
            for (Item item : items()) {
                // A missing label shows as "null"; other items than text fields and string items
                // show only their label, so a choice group's selection is not listed.
                text.append(item.getLabel()).append(": ");
                if (item instanceof TextField) {
                    text.append(((TextField) item).getString());
                } else if (item instanceof StringItem) {
                    text.append(((StringItem) item).getText());
                }
                text.append('\n');
            }
        } else if (shown instanceof Canvas) {
            // The strings of the last repaint of whatever canvas was current then, which can be an
            // earlier canvas until the new one is painted; the field is static, so all drivers in
            // the JVM share it.
            text.append(painted);
        }
        return text.toString();
    }

    /** The strings that the canvas shown drew when it was last painted. */
    private static volatile String painted = "";

    /** The display without a window: each repaint of a canvas is painted into TextGraphics. */
    private static final class TextDisplay implements DisplayComponent {
        public void repaintRequest(int x, int y, int width, int height) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            // The access or its display is null while the MIDlet starts or after it ends; painted
            // then keeps its old value.
            Displayable shown = access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
            if (shown instanceof Canvas) {
                TextGraphics graphics = new TextGraphics();
                try {
                    // paint is protected in Canvas; the whole canvas is painted into a fresh
                    // TextGraphics whatever region was asked for, so strings of earlier repaints
                    // never pile up.
                    Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
                    paint.setAccessible(true);
                    paint.invoke(shown, graphics);
                } catch (Exception e) {
                    // invoke wraps what paint threw, so its cause is shown; the note becomes
                    // painted and appears in screenText.
                    graphics.text.append("(paint failed: ").append(e.getCause()).append(")\n");
                }
                painted = graphics.text.toString();
            }
        }

        /**
         * Listeners are dropped and getDisplayImage gives null: nothing here holds pixels.
         */
        public void addDisplayRepaintListener(DisplayRepaintListener listener) {
        }

        public void removeDisplayRepaintListener(DisplayRepaintListener listener) {
        }

        public MutableImage getDisplayImage() {
            return null;
        }
    }

    /** Graphics that keep the strings drawn, a line each, and draw nothing. */
    private static final class TextGraphics extends Graphics {
        private final StringBuffer text = new StringBuffer();
        /**
         * Starts at the default font, so getFont has one before any setFont.
         */
        private Font font = Font.getDefaultFont();

        /**
         * Position and anchor are ignored; strings come out in the order drawn, one per line.
         */
        public void drawString(String str, int x, int y, int anchor) {
            text.append(str).append('\n');
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public void setColor(int rgb) {
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void drawImage(Image img, int x, int y, int anchor) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        }
    }
}
