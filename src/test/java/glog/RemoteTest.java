package glog;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

import site.SiteServer;

/** Key presses sent to the server reach the open menu while remote control is on. */
public class RemoteTest {
    /**
     * Port 0 lets the system choose a free port; the tests read it back through port() to build
     * both the phone's server address and the URL in send.
     */
    private final SiteServer server = SiteServer.start(0);

    public RemoteTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void send(String lines) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/glogger/remote.php?username=alice").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(lines.getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void sentKeyOpensSettings() throws Exception {
        MidletDriver.account(server, "alice", "secret");
        MidletDriver phone = MidletDriver.start("127.0.0.1:" + server.port(), "alice", "secret");
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
        phone.type("8");
        send("0 54\n");
        phone.waitFor("the settings", () -> "Setup Wizard".equals(phone.current().getTitle()));
        // After Back, the test waits for the icon grid again before typing the same key a second
        // time.
        phone.command("Back");
        phone.waitFor("the icon grid", () -> phone.current().getClass().getName().equals("main.IconGridCanvas"));
        phone.type("8");
    }
}
