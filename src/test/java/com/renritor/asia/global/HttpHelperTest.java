/*
 * Runs HttpHelper's requests and downloads against a local JDK HttpServer on a free port. Replies
 * go to a Handler on the main looper that stores the last message's data in result, so each step
 * clears result and awaits it. The server echoes the method, path and body, answers paths under
 * /missing with 404, and for paths under /cancel cancels the pending DownloadFileEx task before it
 * replies. A counter records how many requests reached the server.
 */
package com.renritor.asia.global;

import static com.renritor.asia.TestData.await;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Holds the task that a /cancel request cancels; the test thread stores it once DownloadFileEx
     * returns.
     */
    private final AtomicReference<HttpHelper.DownloadTaskEx> toCancel = new AtomicReference<>();
    private final AtomicInteger requests = new AtomicInteger();
    private Bundle result;
    /**
     * Runs on the main looper, which await idles, so result is only written when a test waits.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            result = msg.getData();
        }
    };

    /**
     * An empty body gives length 0, which this API treats as a chunked reply with nothing written.
     */
    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; the cached pool lets the spinning /cancel
        // handler run without holding up other requests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.incrementAndGet();
            // The request body is read in full before the reply, so the echo can include it.
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/missing")) {
                answer(exchange, 404, new byte[0]);
            } else if (path.startsWith("/cancel")) {
                // Spins until the test thread has stored the task, cancels it without
                // interrupting, then sends 8192 zero bytes.
                while (toCancel.get() == null) {
                    Thread.yield();
                }
                toCancel.get().cancel(false);
                answer(exchange, 200, new byte[8192]);
            } else {
                // For example, a GET to /temples with no body echoes "GET /temples " with a
                // trailing space.
                String body = exchange.getRequestMethod() + " " + path + " " + new String(request, StandardCharsets.UTF_8);
                answer(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsHandTheBodyOnOrEmptyOnFailure() throws Exception {
        // The command type comes back under MSGTAG_CMDTYP and the response body under
        // MSGTAG_RES_DATA_.
        HttpHelper.Request("get", base + "/temples", handler);
        await(() -> result != null);
        assertEquals("get", result.getString(HttpHelper.MSGTAG_CMDTYP));
        assertEquals("GET /temples ", result.getString(HttpHelper.MSGTAG_RES_DATA_));

        result = null;
        List<NameValuePair> params = Collections.singletonList(new BasicNameValuePair("id", "7"));
        // The echo "POST /login id=7" shows the params are sent form-encoded in the POST body.
        HttpHelper.RequestByPost("post", base + "/login", null, handler, params);
        await(() -> result != null);
        assertEquals("POST /login id=7", result.getString(HttpHelper.MSGTAG_RES_DATA_));

        result = null;
        HttpHelper.Request("get", base + "/missing", handler);
        await(() -> result != null);
        // A 404 reports an empty string rather than null; RequestSync behaves the same but returns
        // on the calling thread.
        assertEquals("", result.getString(HttpHelper.MSGTAG_RES_DATA_));

        assertEquals("GET /sync ", HttpHelper.RequestSync("sync", base + "/sync", null));
        assertEquals("", HttpHelper.RequestSync("sync", base + "/missing", null));
    }

    @Test
    public void downloadWritesTheFileAndReportsItsUrl() throws Exception {
        File target = new File(folder.getRoot(), "a.txt");
        String url = base + "/files/a.txt";
        // The echo written into the file shows that DownloadFile sends a POST; the message reports
        // the URL it fetched.
        HttpHelper.DownloadFile("file", url, target.getPath(), handler, true);
        await(() -> result != null);
        assertEquals(HttpHelper.RES_STATE_OK, result.getString(HttpHelper.MSGTAG_RES_STATE));
        assertEquals(url, result.getString(HttpHelper.MSGTAG_FILE_URL));
        assertEquals("POST /files/a.txt ", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        result = null;
        // A URL containing a space still reaches the server, whose decoded path shows the name
        // intact.
        HttpHelper.DownloadFile("file", base + "/files/my report.txt", target.getPath(), handler, true);
        await(() -> result != null);
        assertEquals("POST /files/my report.txt ", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Clears result and the previous task before starting, so the /cancel handler cannot cancel a
     * task left over from an earlier call.
     */
    private Bundle downloadEx(String url, Map.Entry<String, Boolean> entry) throws InterruptedException {
        result = null;
        toCancel.set(null);
        toCancel.set(HttpHelper.DownloadFileEx("voice", url, new File(folder.getRoot(), "v.mp3").getPath(), handler, entry));
        await(() -> result != null);
        return result;
    }

    @Test
    public void downloadExMarksItsEntryOnlyWhenTheFileCame() throws Exception {
        Map.Entry<String, Boolean> good = new AbstractMap.SimpleEntry<>("1.mp3", false);
        // A successful download sets its entry's value to true.
        assertEquals(HttpHelper.RES_STATE_OK, downloadEx(base + "/voices/1.mp3", good).getString(HttpHelper.MSGTAG_RES_STATE));
        assertTrue(good.getValue());
        // The counter is reset so the download with a space in its name can be shown to take
        // exactly one request.
        requests.set(0);
        downloadEx(base + "/voices/a b.mp3", new AbstractMap.SimpleEntry<>("a b.mp3", false));
        assertEquals("GET /voices/a b.mp3 ", new String(Files.readAllBytes(new File(folder.getRoot(), "v.mp3").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, requests.get());

        Map.Entry<String, Boolean> missing = new AbstractMap.SimpleEntry<>("2.mp3", false);
        // A 404 reports FAIL together with the URL, and the entry stays false.
        Bundle failed = downloadEx(base + "/missing/2.mp3", missing);
        assertEquals(HttpHelper.RES_STATE_FAIL, failed.getString(HttpHelper.MSGTAG_RES_STATE));
        assertEquals(base + "/missing/2.mp3", failed.getString(HttpHelper.MSGTAG_FILE_URL));
        assertFalse(missing.getValue());

        Map.Entry<String, Boolean> cancelled = new AbstractMap.SimpleEntry<>("3.mp3", false);
        // A download cancelled while the server is replying also reports FAIL and leaves its entry
        // false.
        assertEquals(HttpHelper.RES_STATE_FAIL, downloadEx(base + "/cancel/3.mp3", cancelled).getString(HttpHelper.MSGTAG_RES_STATE));
        assertFalse(cancelled.getValue());
    }
}
