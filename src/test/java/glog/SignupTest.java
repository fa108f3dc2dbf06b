package glog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import ports.WebService;
import preference.Preferences;
import site.SiteServer;

/** Sign-up, its refusals on the phone and the server's. */
public class SignupTest {
    private final SiteServer server;
    private final MidletDriver phone;

    public SignupTest() throws Exception {
        server = SiteServer.start(0);
        // With a null name and password, nothing is written to the preferences first, which is why
        // the constructor can wait for the sign-up form.
        phone = MidletDriver.start("127.0.0.1:" + server.port(), null, null);
        phone.waitFor("the sign-up form", () -> "Create New Account".equals(phone.current().getTitle()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void register(String name, String password, String confirm) throws Exception {
        // Waits for a Form because, right after an alert is dismissed, the form may not be current
        // yet, and field() casts the current screen to Form.
        phone.waitFor("the sign-up form", () -> phone.current() instanceof javax.microedition.lcdui.Form);
        phone.field("Username").setString(name);
        phone.field("Password").setString(password);
        phone.field("Confirm Password").setString(confirm);
        phone.command("Register");
    }

    @Test
    public void newNameIsCreatedSavedAndShowsTheGrid() throws Exception {
        register("Alice", "Secret9", "Secret9");
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
        Preferences saved = new Preferences();
        // The name typed as "Alice" is kept as "alice", while the password keeps its case.
        assertEquals("alice", saved.getUsername());
        assertEquals("Secret9", saved.getPassword());
        // the server took the password in small letters; a later login sends it as typed
        assertTrue(new WebService().uploadImage(MidletDriver.frame(1), "").matches("\\d{6}_\\d{6}"));
    }

    @Test
    public void refusalsOnThePhoneAndTheServer() throws Exception {
        register("guest", "secret", "secret");
        phone.waitForText("'guest' account is now allowed");
        phone.dismiss();
        register("", "secret", "secret");
        phone.waitForText("Please Enter a username");
        phone.dismiss();
        register("bob", "abc", "abc");
        phone.waitForText("password is too short");
        phone.dismiss();

        register("bob", "secret", "other");
        phone.waitForText("The two passwords differ.");
        phone.dismiss();
        // carol is made straight on the server, so only the server knows the name and its refusal
        // is what the phone shows.
        new ports.SignupClient().postSignup("carol", "pass", "pass", "", "", "127.0.0.1:" + server.port());
        register("carol", "secret", "secret");
        phone.waitForText("The username 'carol' is taken.");
        phone.dismiss();
        // Exit leaves the sign-up form for the icon grid even though no account was made.
        phone.command("Exit");
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
    }
}
