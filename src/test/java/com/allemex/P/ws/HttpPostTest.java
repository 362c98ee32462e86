/*
 * Runs a JDK HttpServer on a free loopback port for each test and posts to it through
 * WebServiceHelper and VolleyHelper. Each request's Content-Type and body are added to received in
 * arrival order. The handler waits the milliseconds named by the last path segment before
 * answering with the body quoted as JSON under "echo". The tests check the bodies and content
 * types sent, the null given for a 500, and Volley giving up after five seconds.
 */
package com.allemex.P.ws;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.ws.Volley.VolleyHelper;
import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's two ways of posting to its services, against a local server that answers
 * {"echo": body} after the delay in ms its path ends with (/fail answers 500).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpPostTest {
    /**
     * The server's pool threads write this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private ExecutorService pool;
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        CacheManager.AppContext = RuntimeEnvironment.getApplication();
        pool = Executors.newCachedThreadPool();
        // Port 0 lets the system pick a free port; url is built after start from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a sleeping handler does not hold up
        // the next request. The timeout test needs this because its two requests overlap.
        server.setExecutor(pool);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            try {
                // The last path segment is the delay: /slow/3500 sleeps 3.5 s and /ok/0 answers at
                // once.
                Thread.sleep(Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
            } catch (InterruptedException e) {
                // shutdownNow at teardown interrupts a sleeping handler, which then returns
                // without answering.
                return;
            }
            // JSONObject.quote escapes the body, so any text, quotes and non-ASCII included, comes
            // back unchanged under echo.
            byte[] reply = ("{\"echo\":" + JSONObject.quote(body) + "}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Paths starting with /fail answer 500 with the same JSON body.
            exchange.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) closes without waiting for open exchanges, and shutdownNow interrupts handlers
        // still sleeping, such as the 20 s one.
        server.stop(0);
        pool.shutdownNow();
    }

    @Test
    public void webServicePostSendsTheBodyAndGivesTheReplyOrNull() throws Exception {
        WebServiceHelper ws = new WebServiceHelper();
        String body = "{\"Mobile\":\"13800000000\",\"Name\":\"张三\",\"Note\":\"a&b=c\"}";
        assertEquals(body, new JSONObject(ws.GetWebServiceResult(url + "/ok/0", body)).getString("echo"));
        assertEquals("application/x-www-form-urlencoded " + body, received.get(0));
        // GetLogServiceResult sends the same body with the JSON content type.
        assertEquals(body, new JSONObject(ws.GetLogServiceResult(url + "/log/0", body)).getString("echo"));
        assertEquals("application/json " + body, received.get(1));
        // A 500 answer gives null even though the server sent a body.
        assertNull(ws.GetWebServiceResult(url + "/fail/0", body));
    }

    @Test
    public void volleyRequestsSendTheirBodies() throws Exception {
        VolleyHelper volley = VolleyHelper.getInstance();
        JSONObject json = new JSONObject().put("Code", "000001").put("Name", "基金");
        // The lambdas can only write into an effectively final array. An entry stays null until
        // its reply arrives.
        Object[] replies = new Object[3];
        // A JSONObject given to the String variant is sent as its toString text. A plain String is
        // sent as it is.
        volley.VolleyMethodRequestToString(Request.Method.POST, url + "/s/0", json, r -> replies[0] = r);
        volley.VolleyMethodRequestToString(Request.Method.POST, url + "/raw/0", "a=1&b=张", r -> replies[1] = r);
        volley.VolleyMethodRequestToJson(Request.Method.POST, url + "/j/0", json, r -> replies[2] = r);
        assertTrue(AppTestSupport.waitFor(() -> replies[0] != null && replies[1] != null && replies[2] != null, 10000));
        assertEquals(json.toString(), new JSONObject((String) replies[0]).getString("echo"));
        assertEquals("a=1&b=张", new JSONObject((String) replies[1]).getString("echo"));
        assertEquals(json.toString(), ((JSONObject) replies[2]).getString("echo"));
        // Only the raw String body is checked for the form content type; the JSON bodies' content
        // type is not asserted.
        assertTrue(received.contains("application/x-www-form-urlencoded a=1&b=张"));
    }

    @Test
    public void volleyWaitsFiveSecondsForAReplyThenGivesNull() {
        VolleyHelper volley = VolleyHelper.getInstance();
        long start = System.currentTimeMillis();
        long[] at = new long[2];
        // "none" marks a callback that has not run yet, since a request that times out calls back
        // with null.
        Object[] replies = { "none", "none" };
        // 3.5 s is under the 5 s limit, so this reply arrives and at[0] stays below 5000.
        volley.VolleyMethodRequestToString(Request.Method.POST, url + "/slow/3500", "x", r -> {
            replies[0] = r;
            at[0] = System.currentTimeMillis() - start;
        });
        // The server sleeps 20 s, past the limit, so the callback gets null no sooner than 5000 ms
        // after start.
        volley.VolleyMethodRequestToString(Request.Method.POST, url + "/never/20000", "y", r -> {
            replies[1] = r;
            at[1] = System.currentTimeMillis() - start;
        });
        // 15 s leaves room for the 5 s timeout. at[i] becomes positive only once its callback has
        // run, since both replies take milliseconds at least.
        assertTrue(AppTestSupport.waitFor(() -> at[0] > 0 && at[1] > 0, 15000));
        assertNotNull(replies[0]);
        assertTrue("a 3.5 s reply took " + at[0] + " ms", at[0] < 5000);
        assertNull(replies[1]);
        assertTrue("gave up after " + at[1] + " ms", at[1] >= 5000);
    }
}
