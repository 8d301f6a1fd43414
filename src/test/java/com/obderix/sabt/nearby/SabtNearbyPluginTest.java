/*
 * Robolectric tests for the SabtNearby Capacitor plugin, driven through the WebView's
 * "androidBridge" JavaScript interface. post builds a bridge message, and await runs the main
 * looper until the JavaScript last evaluated mentions the wanted callback id. The seen field holds
 * the last answer so that await never returns the same one twice. Tests cover the reported local
 * addresses, hosting on a TCP port announced over NSD as "_sabt._tcp.", sending length-prefixed
 * frames to a loopback socket, send error codes, and discovery that resolves one found shop at a
 * time while holding a Wi-Fi lock.
 */
package com.obderix.sabt.nearby;

import static org.junit.Assert.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.obderix.sabt.AppHost;
import com.obderix.sabt.MainActivity;

import java.io.DataInputStream;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.regex.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowServiceWorkerController.class)
public class SabtNearbyPluginTest {
    /**
     * NSD service type; discovery listeners are looked up under it.
     */
    private static final String T = "_sabt._tcp.";
    /**
     * Loopback address, which to() spells as host 127.0.0.1.
     */
    private static final InetAddress LO = InetAddress.getLoopbackAddress();
    private ActivityController<MainActivity> app;
    private WebView web;
    private ShadowNsdManager nsd;
    /**
     * The exact String object await last returned; it is compared by reference, because the shadow
     * returns the same object until new JavaScript is evaluated.
     */
    private String seen;
    /**
     * Bytes of the request body that exchange read from the plugin.
     */
    private byte[] heard;

    @Before
    public void launch() {
        app = AppHost.launch();
        web = app.get().bridge.getWebView();
        nsd = shadowOf((NsdManager) app.get().getSystemService(Context.NSD_SERVICE));
    }

    @After
    public void close() {
        // Runs the activity to destroy after each test.
        app.pause().stop().destroy();
    }

    /**
     * options is spliced in as raw JSON, so callers pass an object literal. Posting only queues
     * the call; nothing runs until await pumps the looper.
     */
    private void post(String cb, String method, String options) {
        ((MessageHandler) shadowOf(web).getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":\"" + cb
                + "\",\"pluginId\":\"SabtNearby\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    }

    /** Runs the main looper task by task until a new message for cb. */
    private String await(String cb) throws Exception {
        // Up to 400 rounds with a 25 ms sleep, about 10 s of waiting. The sleeps let socket work
        // on other threads post its results to the main looper.
        for (int i = 0; i < 400; i++) {
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // Checking after each single task matters: a later task could overwrite the last
                // evaluated JavaScript and hide an earlier answer for cb.
                shadowOf(Looper.getMainLooper()).runOneTask();
                String js = shadowOf(web).getLastEvaluatedJavascript();
                if (js != seen && js.contains("\"callbackId\":\"" + cb + "\"")) return seen = js;
            }
            Thread.sleep(25);
        }
        throw new AssertionError(cb);
    }

    private String call(String cb, String method, String options) throws Exception {
        post(cb, method, options);
        return await(cb);
    }

    private static String field(String js, String name) {
        // Captures the value after "name", with or without a quote, up to the next quote, comma or
        // closing brace. For example ..."port":47123,... gives "47123", so numbers and short
        // strings both work.
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(js);
        assertTrue(js, m.find());
        return m.group(1);
    }

    private static String to(Object port, String more) {
        return "{\"host\":\"127.0.0.1\",\"port\":" + port + more + "}";
    }

    private static NsdServiceInfo shop(String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(T);
        return info;
    }

    /** A loopback shop: reads the request into heard, replies with reply. */
    private String exchange(String cb, byte[] reply) throws Exception {
        // Port 0 picks a free port, the backlog is 1, and only loopback is bound. The 5 s timeout
        // makes accept fail rather than hang if the plugin never connects.
        try (ServerSocket server = new ServerSocket(0, 1, LO)) {
            server.setSoTimeout(5000);
            // The send is posted before accept, because accept waits for the connection that this
            // send makes.
            post(cb, "send", to(server.getLocalPort(), ",\"body\":\"héllo\""));
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                // A frame is a 4-byte big-endian length, read here with readInt, followed by
                // exactly that many body bytes.
                heard = new byte[in.readInt()];
                in.readFully(heard);
                // The reply is written as raw bytes, so tests can send a well-formed frame or just
                // a bad length prefix.
                s.getOutputStream().write(reply);
            }
            // The answer is awaited only after the socket closes, so the plugin reaches end of
            // stream right after the reply.
            return await(cb);
        }
    }

    @Test
    public void addressesAreSiteLocalIpv4() throws Exception {
        String answer = call("a", "addresses", "{}");
        assertTrue(answer, answer.contains("\"addresses\":["));
        Matcher ip = Pattern.compile("\"ip\":\"([^\"]*)").matcher(answer);
        while (ip.find()) assertTrue(answer, InetAddress.getByName(ip.group(1)).isSiteLocalAddress());
    }

    @Test
    public void hostAnswersASendThroughRespond() throws Exception {
        // The request listener is added before the host starts, so incoming requests become
        // events.
        post("r", "addListener", "{\"eventName\":\"request\"}");
        String port = field(call("h", "startHost", "{\"name\":\"Shop\",\"deviceId\":\"d1\"}"), "port");
        assertEquals("47123", port);
        // The NSD announcement carries the host port and puts the deviceId in the TXT attribute
        // "d".
        NsdServiceInfo announced = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(shop("Shop")));
        assertEquals(47123, announced.getPort());
        assertEquals("d1", new String(announced.getAttributes().get("d"), UTF_8));

        String send = to(port, ",\"body\":\"héllo\"");
        post("s1", "send", send);
        String request = await("r");
        // The request event carries the body and the sender's address as "from".
        assertTrue(request, request.contains("\"body\":\"héllo\",\"from\":\"127.0.0.1\""));
        // respond answers by request id, which completes the send still waiting as s1.
        post("x", "respond", "{\"id\":\"" + field(request, "id") + "\",\"body\":\"ok\"}");
        assertTrue(await("s1").contains("\"body\":\"ok\""));

        // Starting again under a new name keeps the port and drops the announcement for "Shop".
        assertEquals(port, field(call("h2", "startHost", "{\"name\":\"Shop 2\"}"), "port"));
        assertNull(nsd.getRegistrationListener(shop("Shop")));
        post("s2", "send", send);
        await("r");
        post("y", "stopHost", "{}");
        // A send still waiting when stopHost runs is answered with an empty body, not an error.
        assertTrue(await("s2").contains("\"body\":\"\""));

        // With 47123 taken, startHost has to fall back to another port.
        try (ServerSocket taken = new ServerSocket(47123, 1, LO)) {
            assertNotEquals(port, field(call("h3", "startHost", "{}"), "port"));
        }
    }

    @Test
    public void sendRejectsWithItsErrorCode() throws Exception {
        // A send with no host is bad_request. A port with nothing listening is unreachable. A
        // server that accepts but never replies, given timeoutMs 200, is timeout.
        assertTrue(call("b", "send", "{\"port\":9}").contains("\"code\":\"bad_request\""));
        ServerSocket closed = new ServerSocket(0, 1, LO);
        closed.close();
        assertTrue(call("u", "send", to(closed.getLocalPort(), "")).contains("\"code\":\"unreachable\""));
        try (ServerSocket silent = new ServerSocket(0, 1, LO)) {
            assertTrue(call("t", "send", to(silent.getLocalPort(), ",\"timeoutMs\":200")).contains("\"code\":\"timeout\""));
        }
    }

    @Test
    public void framesCountUtf8BytesAndRefuseBadLengths() throws Exception {
        // "şükür" takes more UTF-8 bytes than it has characters, so the frame length must count
        // bytes.
        byte[] body = "şükür".getBytes(UTF_8);
        String answer = exchange("f", ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
        assertEquals("héllo", new String(heard, UTF_8));
        assertTrue(answer, answer.contains("\"body\":\"şükür\""));

        // 1 << 26 is 67108864. 67108865 and -1 are refused as "frame too large". Exactly 1 << 26
        // passes the size check but still ends in io, because only the 4 length bytes arrive
        // before the stream closes.
        for (int length : new int[] { (1 << 26) + 1, -1, 1 << 26 }) {
            answer = exchange("l" + length, ByteBuffer.allocate(4).putInt(length).array());
            assertTrue(answer, answer.contains("\"code\":\"io\""));
            assertEquals(answer, length != 1 << 26, answer.contains("frame too large: " + length));
        }
    }

    @Test
    public void discoverResolvesOneShopAtATime() throws Exception {
        for (String e : new String[] { "found", "lost", "findFailed" }) post(e, "addListener", "{\"eventName\":\"" + e + "\"}");
        call("d", "discover", "{}");
        ShadowWifiManager wifi = shadowOf((WifiManager) app.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        // discover holds exactly one Wi-Fi lock for as long as discovery runs.
        assertEquals(1, wifi.getActiveLockCount());
        NsdManager.DiscoveryListener network = nsd.getDiscoveryListeners(T).get(0);
        NsdServiceInfo a = shop("A"), b = shop("B"), c = shop("C"), d = shop("D");
        for (NsdServiceInfo info : new NsdServiceInfo[] { a, b, c, d }) network.onServiceFound(info);
        // Four shops are found, but only A is resolving; B gets no resolve listener until A is
        // done.
        assertNull(nsd.getResolveListeners(b));

        a.setHost(LO);
        a.setPort(9);
        a.setAttribute("d", "shop-a");
        nsd.getResolveListeners(a).get(0).onServiceResolved(a);
        String found = await("found");
        // The found event carries host, port and the "d" attribute as deviceId.
        assertTrue(found, found.contains("\"name\":\"A\",\"host\":\"127.0.0.1\",\"port\":9,\"deviceId\":\"shop-a\""));
        nsd.getResolveListeners(b).get(0).onResolveFailed(b, 0);
        // B's failure moves the queue on to C. C resolves with no host and raises no found event,
        // so the next one awaited is D's.
        nsd.getResolveListeners(c).get(0).onServiceResolved(c);
        d.setHost(LO);
        nsd.getResolveListeners(d).get(0).onServiceResolved(d);
        found = await("found");
        // A shop with no "d" attribute reports an empty deviceId.
        assertTrue(found, found.contains("\"name\":\"D\"") && found.contains("\"deviceId\":\"\""));

        network.onServiceLost(a);
        assertTrue(await("lost").contains("\"name\":\"A\""));
        network.onStartDiscoveryFailed(T, 3);
        assertTrue(await("findFailed").contains("\"code\":3"));

        network.onServiceFound(shop("E"));
        // E starts resolving and F waits behind it when discover is called again.
        network.onServiceFound(shop("F"));
        call("d2", "discover", "{}");
        // Calling discover again does not take a second lock.
        assertEquals(1, wifi.getActiveLockCount());
        nsd.getDiscoveryListeners(T).get(0).onServiceFound(shop("G"));
        // F, queued in the earlier session, is never resolved, while G from the new listener is.
        assertNull(nsd.getResolveListeners(shop("F")));
        assertNotNull(nsd.getResolveListeners(shop("G")));
        call("s", "stopDiscovery", "{}");
        // stopDiscovery releases the lock and removes the discovery listener.
        assertEquals(0, wifi.getActiveLockCount());
        assertNull(nsd.getDiscoveryListeners(T));
    }
}
