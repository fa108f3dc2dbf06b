package site;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the photo-sharing site's server, which can't be had: it answers the MIDlet's calls
 * as ../shared/PROTOCOL.md gives them, keeping accounts, images, stories, replies and remote key
 * presses in memory. Start it with: java -cp glog-stubs.jar site.SiteServer PORT
 */
public final class SiteServer {
    private static final DateTimeFormatter ID = DateTimeFormatter.ofPattern("yyMMdd_HHmmss");
    private static final DateTimeFormatter LISTED = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final Pattern THUMB = Pattern.compile("/glogger/users/([^/]+)/(image_thumb_phone|image_thumb_2)/([^/]+)\\.jpg");
    private static final Pattern DESCRIPTOR = Pattern.compile("/glogger/users/([^/]+)/text/([^/]+)\\.xml");

    /** An uploaded image with its story and replies. */
    private static final class Photo {
        final String owner;
        final String id;
        final LocalDateTime time;
        final byte[] jpeg;
        String title = "";
        String caption = "";
        final List<String[]> replies = new ArrayList<>();

        Photo(String owner, String id, LocalDateTime time, byte[] jpeg) {
            this.owner = owner;
            this.id = id;
            this.time = time;
            this.jpeg = jpeg;
        }
    }

    private final Map<String, String> passwords = new HashMap<>();
    /** Every upload, oldest first. */
    private final List<Photo> photos = new ArrayList<>();
    private final Map<String, StringBuilder> remoteQueues = new HashMap<>();
    private final HttpServer http;

    private SiteServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server on the loopback port; 0 takes a free one. */
    public static SiteServer start(int port) throws IOException {
        return new SiteServer(port);
    }

    public static void main(String[] args) throws IOException {
        SiteServer server = start(Integer.parseInt(args[0]));
        System.out.println("Site stand-in on 127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The ids of a user's images, oldest first. */
    public synchronized List<String> imageIds(String user) {
        List<String> ids = new ArrayList<>();
        for (Photo photo : photos) {
            if (photo.owner.equals(user)) {
                ids.add(photo.id);
            }
        }
        return ids;
    }

    /** The bytes uploaded as a user's image, or null. */
    public synchronized byte[] image(String user, String id) {
        Photo photo = find(user, id);
        return photo == null ? null : photo.jpeg;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> fields = type.startsWith("multipart/") ? multipart(body, type)
                    : form(new String(body, StandardCharsets.ISO_8859_1));
            Matcher thumb = THUMB.matcher(path);
            Matcher descriptor = DESCRIPTOR.matcher(path);
            byte[] reply;
            synchronized (this) {
                if (path.equals("/cgi-bin/signup_cellphone.pl")) {
                    reply = text(signup(fields));
                } else if (path.equals("/glogger/comic/comicFunctionsHook.php")) {
                    reply = text(story(fields));
                } else if (path.equals("/glogger/upload.php")) {
                    reply = text(upload(fields));
                } else if (path.equals("/glogger/listComments.php")) {
                    reply = text(listComments(Integer.parseInt(query.get("startComment"))));
                } else if (thumb.matches()) {
                    reply = thumbnail(find(thumb.group(1), thumb.group(3)));
                } else if (descriptor.matches()) {
                    reply = descriptor(find(descriptor.group(1), descriptor.group(2)));
                } else if (path.equals("/comment/phonecomment.php")) {
                    reply = descriptor(find(query.get("username"), query.get("filePrefix")));
                } else if (path.equals("/glogger/listImages.php")) {
                    reply = text(listImages(query.get("username"), Integer.parseInt(query.get("page")),
                            Integer.parseInt(query.get("count"))));
                } else if (path.equals("/comment/phonereply.php")) {
                    reply = text(reply(fields));
                } else if (path.equals("/glogger/remote.php")) {
                    reply = text(remote(exchange.getRequestMethod(), query, new String(body, StandardCharsets.UTF_8)));
                } else {
                    reply = null;
                }
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String signup(Map<String, String> f) {
        String name = f.getOrDefault("username", "").trim().toLowerCase();
        String password = f.getOrDefault("password", "");
        if (name.isEmpty()) {
            return "The username is empty.";
        }
        if (name.equals("guest")) {
            return "The username 'guest' is not allowed.";
        }
        if (passwords.containsKey(name)) {
            return "The username '" + name + "' is taken.";
        }
        if (!password.equalsIgnoreCase(f.getOrDefault("password2", ""))) {
            return "The two passwords differ.";
        }
        passwords.put(name, password);
        return "Transaction Success: the account '" + name + "' is made.";
    }

    private boolean loggedIn(Map<String, String> f) {
        String password = passwords.get(f.getOrDefault("username", "").trim().toLowerCase());
        return password != null && password.equalsIgnoreCase(f.get("password"));
    }

    private String upload(Map<String, String> f) {
        if (!loggedIn(f) || f.get("image") == null) {
            return "1";
        }
        String user = f.get("username").trim().toLowerCase();
        LocalDateTime time = LocalDateTime.now().withNano(0);
        while (find(user, time.format(ID)) != null) {
            time = time.plusSeconds(1);
        }
        photos.add(new Photo(user, time.format(ID), time, f.get("image").getBytes(StandardCharsets.ISO_8859_1)));
        return time.format(ID);
    }

    private String story(Map<String, String> f) {
        if (!loggedIn(f)) {
            return "Wrong username or password.";
        }
        List<Photo> strip = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Photo photo = find(f.get("username").trim().toLowerCase(), f.get("prefix" + i));
            if (photo == null) {
                return "Image " + f.get("prefix" + i) + " is not yours.";
            }
            strip.add(photo);
        }
        for (Photo photo : strip) {
            photo.title = clean(f.getOrDefault("comicname", ""));
            photo.caption = clean(f.getOrDefault("caption", ""));
        }
        return "0";
    }

    private String listComments(int start) {
        StringBuilder table = new StringBuilder();
        for (int i = photos.size() - 1 - start; i >= 0 && i > photos.size() - 1 - start - 5; i--) {
            Photo photo = photos.get(i);
            table.append(photo.owner).append('|').append(photo.id).append('|')
                    .append(photo.title.isEmpty() ? photo.id : photo.title).append('|')
                    .append(photo.time.format(LISTED)).append('|').append(photo.caption).append('\n');
        }
        return table.toString();
    }

    private String listImages(String user, int page, int count) {
        List<String> ids = imageIds(user);
        StringBuilder album = new StringBuilder("<album>");
        for (int i = ids.size() - 1 - page * count; i >= 0 && i > ids.size() - 1 - (page + 1) * count; i--) {
            album.append("<prefix>").append(ids.get(i)).append("</prefix>");
        }
        return album.append("</album>").toString();
    }

    private String reply(Map<String, String> f) {
        String user = f.getOrDefault("username", "").trim().toLowerCase();
        if (!passwords.containsKey(user)) {
            return "1";
        }
        if (!loggedIn(f)) {
            return "2";
        }
        Photo photo = find(f.get("recipient"), f.get("fileprefix"));
        if (photo == null) {
            return "3";
        }
        photo.replies.add(new String[] {user, clean(f.getOrDefault("message", ""))});
        return "0";
    }

    private String remote(String method, Map<String, String> query, String lines) {
        StringBuilder queue = remoteQueues.computeIfAbsent(query.get("username"), u -> new StringBuilder());
        if (method.equals("POST")) {
            queue.append(lines.endsWith("\n") ? lines : lines + "\n");
            return "";
        }
        if (!loggedIn(query)) {
            return "";
        }
        String sent = queue.toString();
        queue.setLength(0);
        return sent;
    }

    private Photo find(String user, String id) {
        for (Photo photo : photos) {
            if (photo.owner.equals(user) && photo.id.equals(id)) {
                return photo;
            }
        }
        return null;
    }

    private static byte[] descriptor(Photo photo) {
        if (photo == null) {
            return null;
        }
        LocalDateTime t = photo.time;
        StringBuilder xml = new StringBuilder("<photo><owner>").append(photo.owner).append("</owner><title>")
                .append(photo.title.isEmpty() ? photo.id : photo.title).append("</title><caption>")
                .append(photo.caption).append("</caption>\n<image><date>")
                .append(String.format("<year>%d</year><month>%02d</month><day>%02d</day><hour>%02d</hour>"
                        + "<minute>%02d</minute><second>%02d</second>", t.getYear(), t.getMonthValue(),
                        t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()))
                .append("</date></image>\n");
        for (String[] reply : photo.replies) {
            xml.append("<subcomment><sender username=\"").append(reply[0]).append("\"/><message>")
                    .append(reply[1]).append("</message></subcomment>\n");
        }
        return text(xml.append("</photo>\n").toString());
    }

    /** The image scaled down to 60 pixels high, aspect kept, as JPEG; null when absent. */
    private static byte[] thumbnail(Photo photo) throws IOException {
        BufferedImage source = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo.jpeg));
        if (source == null) {
            return null;
        }
        int width = Math.max(1, source.getWidth() * 60 / source.getHeight());
        BufferedImage thumb = new BufferedImage(width, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(source.getScaledInstance(width, 60, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    /** Text as stored: without the '<' and '>' that the phone's XML reader can't take. */
    private static String clean(String text) {
        return text.replace("<", "").replace(">", "");
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Fields of a query string or a urlencoded form. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Fields of a multipart form, each value as ISO-8859-1 text; a file part keeps its bytes that way. */
    private static Map<String, String> multipart(byte[] body, String type) {
        Map<String, String> fields = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            String value = part.substring(headEnd + 4);
            fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }
}
