/*
 * Serves a notice from a local HttpServer, writes a temporary JAD whose Notice-URL points at it,
 * and starts the game with that descriptor. Two tests press key 0 and wait for the Alert the game
 * shows. The others call HttpLoader.fetch directly and record every listener event as "type:value"
 * to check event order, progress, long and failing downloads, URL encoding and UTF-8 decoding.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// The notice job against a server of the test's own on 127.0.0.1, and the download rules it rests on.
public class NoticeTest {

    static final String TEXT = "公告：勇者 Café — 3 × 龍";
    /**
     * Sixty copies of TEXT: each of the 60 NUL chars of a new array is replaced.
     */
    static final String LONG = new String(new char[60]).replace("\0", TEXT);

    HttpServer server;
    String url;
    GameScreen screen;

    @Before
    public void startServerAndGame() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/notice.txt");
            // The body wraps TEXT in a newline and trailing spaces, yet the alert is expected to
            // equal TEXT alone. Any other path answers 404.
            byte[] body = (found ? "\n" + TEXT + "  \n" : "not here").getBytes("UTF-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        // No length is sent for these two: the long notice comes chunked, and 204 has no body.
        server.createContext("/long.txt", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(LONG.getBytes("UTF-8"));
            exchange.close();
        });
        server.createContext("/empty.txt", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notice.txt";
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        // Notice-URL is the property GameScreen reads to know where to fetch.
        writer.write("MIDlet-1: Role Game, , GameMidlet\nMIDlet-Name: Role Game\nMIDlet-Vendor: Role Game\n"
                + "MIDlet-Version: 1.0.0\nNotice-URL: " + url + "\n");
        writer.close();
        screen = GameMapTest.start(jad.getPath(), "memory");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    Alert awaitAlert() throws InterruptedException {
        // Waits up to 250 × 20 ms, five seconds, for an Alert to replace the canvas.
        for (int wait = 0; wait < 250 && !(GameMapTest.shown() instanceof Alert); wait++) {
            Thread.sleep(20);
        }
        return (Alert) GameMapTest.shown();
    }

    @Test
    public void zeroShowsTheNoticeWithItsNonAsciiText() throws Exception {
        screen.keyPressed(Canvas.KEY_NUM0);
        Alert alert = awaitAlert();
        assertEquals(AlertType.INFO, alert.getType());
        assertEquals(TEXT, alert.getString());
        // onEvent cleared the loader when the download ended.
        assertNull(screen.notice);
    }

    @Test
    public void withoutTheServerZeroShowsAnErrorAndTheGameGoesOn() throws Exception {
        // The server stops before the key is pressed, so the connection itself fails.
        server.stop(0);
        screen.keyPressed(Canvas.KEY_NUM0);
        assertEquals(AlertType.ERROR, awaitAlert().getType());
        assertNull(screen.notice);
        int x = screen.roles[0].posX;
        GameMapTest.press(screen, Canvas.RIGHT);
        // After the error alert the map still takes keys.
        assertEquals(x + 4, screen.roles[0].posX);
    }

    static Vector fetch(String url) throws Exception {
        final Vector events = new Vector();
        HttpLoader loader = new HttpLoader();
        loader.setListener(new ProgressListener() {
            public void onEvent(int type, int value) {
                events.addElement(type + ":" + value);
            }
        });
        // fetch has finished by the time it returns, as the checks that follow rely on.
        loader.fetch(url);
        return events;
    }

    @Test
    public void theListenerHearsTheStartRisingProgressAndTheEnd() throws Exception {
        Vector events = fetch(url);
        // Type 0 opens, type 2 carries progress ending at 100, and "1:0" closes a good download.
        assertEquals("0:0", events.firstElement());
        assertEquals("2:100", events.elementAt(events.size() - 2));
        assertEquals("1:0", events.lastElement());
        int last = 0;
        for (int i = 1; i < events.size() - 1; i++) {
            int progress = Integer.parseInt(((String) events.elementAt(i)).substring(2));
            // Progress values in between must rise strictly, except that 100 may repeat.
            assertTrue(progress > last || progress == 100);
            last = progress;
        }
    }

    @Test
    public void aNoticeOfUnknownLengthIsReadToItsEnd() throws Exception {
        HttpLoader loader = new HttpLoader();
        loader.fetch(url.replace("notice", "long"));
        // Without a length, the loader reads to the end of the chunked body.
        assertEquals(LONG, loader.getText());
    }

    @Test
    public void aStatusOtherThan200OrNoServerEndsInAnErrorAndNeverInDone() throws Exception {
        Vector missing = fetch(url.replace("notice", "gone"));
        Vector empty = fetch(url.replace("notice", "empty"));
        server.stop(0);
        Vector down = fetch(url);
        for (Vector events : new Vector[] {missing, empty, down}) {
            assertEquals("0:0", events.firstElement());
            // A 404, a 204 with no body and a stopped server each give type 3 with ERROR_HTTP, and
            // no "1:0".
            assertTrue(events.contains("3:" + HttpLoader.ERROR_HTTP));
            assertFalse(events.contains("1:0"));
        }
    }

    @Test
    public void urlsAreEncodedAndTextDecodedAsUtf8() throws Exception {
        // Non-ASCII characters become their UTF-8 bytes as lower-case %xx, and ASCII stays as it
        // is.
        assertEquals("http://h/a?n=%e5%85%ac%e5%91%8a&c=caf%c3%a9", HttpLoader.encodeUrl("http://h/a?n=公告&c=café"));
        byte[] bytes = ("ab" + TEXT).getBytes("UTF-8");
        // Decoding starts at offset 2, past "ab".
        assertEquals(TEXT, GameScreen.decodeUtf8(bytes, 2, bytes.length - 2));
    }
}
