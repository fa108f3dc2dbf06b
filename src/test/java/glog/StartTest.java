package glog;

import org.junit.Test;

/** Where the MIDlet starts. */
public class StartTest {
    @Test
    public void newInstallShowsSignUp() throws Exception {
        // No SiteServer runs in these tests; the start screens show without any reply from this
        // address.
        MidletDriver phone = MidletDriver.start("127.0.0.1:9", null, null);
        phone.waitFor("the sign-up form", () -> "Create New Account".equals(phone.current().getTitle()));
        phone.command("Already A Member");
        phone.waitFor("the settings", () -> "Setup Wizard".equals(phone.current().getTitle()));
    }

    @Test
    public void storedAccountShowsIconGrid() throws Exception {
        MidletDriver phone = MidletDriver.start("127.0.0.1:9", "alice", "secret");
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
        phone.waitForText("(5)- Camera ---");
    }
}
