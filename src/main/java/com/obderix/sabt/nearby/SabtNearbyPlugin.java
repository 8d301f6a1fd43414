/*
 * Links phones on one Wi-Fi network: a host binds a TCP server, advertises it over NSD and raises
 * each incoming request to the web layer as a "request" event. The worker that handled that
 * request then blocks until respond delivers the reply through a one-slot queue keyed by a random
 * id. Clients run NSD discovery under a multicast lock, resolve found services one at a time
 * through the toResolve deque and the resolving flag, and send one length-prefixed frame per
 * connection, then read one reply frame. closeHost and stopFinding undo the host and client state,
 * and handleOnDestroy calls both before stopping the workers.
 */
package com.obderix.sabt.nearby;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nearby.discovery.NsdDiscoveryListener;
import nearby.discovery.NsdRegistrationListener;
import nearby.discovery.NsdResolveListener;

/**
 * Wi-Fi link between phones — NSD plus raw TCP sockets. One phone becomes
 * the shop (startHost), the others find it (discover) and send it a request
 * (send); the host app answers each request through respond. A request stays
 * open until the app answers or the answer timeout runs out.
 */
@CapacitorPlugin(name = "SabtNearby")
public class SabtNearbyPlugin extends Plugin {

    private static final String TAG = "SabtNearby";
    /**
     * Used both to register and to discover, so hosts and clients find each other only while they
     * share this type.
     */
    private static final String SERVICE_TYPE = "_sabt._tcp.";
    /**
     * Tried first by bind; if it is taken, a system-chosen port is used and advertised instead.
     */
    private static final int PREFERRED_PORT = 47123;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * Also the default reply timeout for send. With that default, a host that hits
     * ANSWER_TIMEOUT_S closes the socket without replying, so send sees end of stream and rejects
     * with "io" rather than "timeout".
     */
    private static final int READ_TIMEOUT_MS = 30000;       // socket read timeout
    private static final long ANSWER_TIMEOUT_S = 25;        // app must reply within this
    /**
     * 64 MiB, or 67,108,864 bytes; readFrame rejects any declared length above this or below zero.
     */
    private static final int MAX_FRAME = 64 * 1024 * 1024;  // guard against a bad length

    /**
     * Runs every send and every accepted connection on its own pooled thread, so blocking socket
     * work stays off the plugin call thread.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool();

    private NsdManager nsd;
    /**
     * Null when not hosting; closeHost closes it and resets it to null.
     */
    private ServerSocket server;
    private Thread acceptLoop;
    /**
     * Non-null only while a registration was handed to NSD without throwing.
     */
    private NsdManager.RegistrationListener registration;
    private NsdManager.DiscoveryListener discovery;
    private WifiManager.MulticastLock multicastLock;

    // NSD resolves one service at a time — queue the rest and chain them.
    private final ArrayDeque<NsdServiceInfo> toResolve = new ArrayDeque<>();
    /**
     * True from the moment a resolve is handed to NSD until clearResolving or stopFinding resets
     * it; while it is true, resolveNext starts nothing.
     */
    private boolean resolving = false;

    /** Open host requests waiting on an answer, keyed by request id. */
    private final Map<String, BlockingQueue<String>> waiting = new ConcurrentHashMap<>();

    @Override
    public void load() {
        // Every NSD call below uses this manager, so those methods rely on load having run.
        nsd = (NsdManager) getContext().getSystemService(Context.NSD_SERVICE);
    }

    // ---- The site-local IPv4 addresses of this phone.

    @PluginMethod
    public void addresses(PluginCall call) {
        JSObject result = new JSObject();
        result.put("addresses", addressList());
        call.resolve(result);
    }

    // ---- Host: become a shop, take requests, give replies.

    @PluginMethod
    public void startHost(PluginCall call) {
        String name = call.getString("name", "Sabt");
        String shopId = call.getString("deviceId", "");
        try {
            // A second startHost while the socket is open keeps the same server and accept thread
            // and only re-advertises, possibly under a new name.
            if (server == null || server.isClosed()) {
                // The local copy lets the accept thread keep looping on its own socket after
                // closeHost sets the field to null.
                ServerSocket socket = server = bind();
                acceptLoop = new Thread(() -> accept(socket), "sabt-nearby-accept");
                // A daemon thread does not keep the process alive.
                acceptLoop.setDaemon(true);
                acceptLoop.start();
            }
            // advertise first unregisters any earlier registration, so repeated calls leave one
            // registration.
            advertise(name, shopId, server.getLocalPort());
            JSObject result = new JSObject();
            result.put("port", server.getLocalPort());
            result.put("addresses", addressList());
            call.resolve(result);
        } catch (IOException e) {
            call.reject("Could not open the shop to other phones: " + e.getMessage(), "host_failed", e);
        }
    }

    @PluginMethod
    public void stopHost(PluginCall call) {
        closeHost();
        call.resolve();
    }

    @PluginMethod
    public void respond(PluginCall call) {
        String id = call.getString("id", null);
        String body = call.getString("body", "");
        // The entry is removed here, so a second respond with the same id finds nothing. An
        // unknown or expired id is dropped silently and the call still resolves.
        BlockingQueue<String> q = id != null ? waiting.remove(id) : null;
        if (q != null) q.offer(body);
        call.resolve();
    }

    // ---- Client: find shops, ask one.

    @PluginMethod
    public void discover(PluginCall call) {
        // Tears down any earlier discovery, lock and pending resolves so a repeated discover
        // starts fresh.
        stopFinding();

        // Hold a multicast lock until discovery stops.
        WifiManager wifi = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            multicastLock = wifi.createMulticastLock("sabt-nearby");
            // Not reference-counted, so the single release in stopFinding frees it however many
            // times it was acquired.
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        }

        discovery = new NsdDiscoveryListener(this);
        try {
            nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery);
            call.resolve();
        } catch (RuntimeException e) {
            // Cleared so stopFinding does not try to stop a listener that never started; it then
            // releases the multicast lock.
            discovery = null;
            stopFinding();
            call.reject("Could not look for phones on this Wi-Fi.", "find_failed", e);
        }
    }

    @PluginMethod
    public void stopDiscovery(PluginCall call) {
        stopFinding();
        call.resolve();
    }

    @PluginMethod
    public void send(PluginCall call) {
        String host = call.getString("host", null);
        Integer port = call.getInt("port", null);
        String body = call.getString("body", "");
        if (host == null || port == null) { call.reject("host and port are needed", "bad_request"); return; }
        // Bounds only the wait for the reply. The connect step has its own 5 s limit.
        int timeout = call.getInt("timeoutMs", READ_TIMEOUT_MS);

        // The call is resolved or rejected from the worker thread after the round trip.
        workers.execute(() -> {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                s.setSoTimeout(timeout);
                writeFrame(new DataOutputStream(s.getOutputStream()), body);
                String reply = readFrame(new DataInputStream(s.getInputStream()));
                JSObject result = new JSObject();
                result.put("body", reply);
                call.resolve(result);
            } catch (java.net.SocketTimeoutException e) {
                // These two catches come before IOException, of which both are subclasses, so they
                // get their own error codes.
                call.reject("The other phone did not answer in time.", "timeout", e);
            } catch (java.net.ConnectException e) {
                call.reject("The other phone is not reachable.", "unreachable", e);
            } catch (IOException e) {
                call.reject("The connection broke: " + e.getMessage(), "io", e);
            }
        });
    }

    @Override
    public void handleOnDestroy() {
        // Discovery and hosting are stopped before shutdownNow interrupts workers still blocked on
        // a reply.
        stopFinding();
        closeHost();
        workers.shutdownNow();
        super.handleOnDestroy();
    }

    // ---- Host internals

    private ServerSocket bind() throws IOException {
        ServerSocket s = new ServerSocket();
        // Set before bind, since the option only takes effect on an unbound socket; the same holds
        // for the fallback socket.
        s.setReuseAddress(true);
        try {
            s.bind(new InetSocketAddress(PREFERRED_PORT));
        } catch (IOException e) {
            // Preferred port unavailable — take any free port; it is advertised over NSD.
            s.close();
            s = new ServerSocket();
            s.setReuseAddress(true);
            // Port 0 lets the system choose a free port, which startHost reads back with
            // getLocalPort.
            s.bind(new InetSocketAddress(0));
        }
        return s;
    }

    private void accept(ServerSocket serverSocket) {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                workers.execute(() -> answer(client));
            } catch (IOException e) {
                // Closing the server makes accept throw; that case is expected and not logged.
                if (!serverSocket.isClosed()) Log.w(TAG, "accept failed", e);
            }
        }
    }

    /** One client connection: read the request, hold until the app answers, reply. */
    private void answer(Socket client) {
        // Created before the try so the finally can remove the entry even when reading the request
        // fails.
        String id = java.util.UUID.randomUUID().toString();
        try (Socket s = client) {
            s.setSoTimeout(READ_TIMEOUT_MS);
            String body = readFrame(new DataInputStream(s.getInputStream()));

            // Capacity one, since only one reply is ever offered: respond removes the entry before
            // offering, and closeHost clears the map.
            BlockingQueue<String> queue = new ArrayBlockingQueue<>(1);
            // Registered before the event is raised so that an immediate respond finds the queue.
            waiting.put(id, queue);
            JSObject request = new JSObject();
            request.put("id", id);
            request.put("body", body);
            request.put("from", s.getInetAddress().getHostAddress());
            notifyListeners("request", request);

            // Returns null after 25 s with no offer. After closeHost it returns "", which is
            // written back as an empty reply.
            String reply = queue.poll(ANSWER_TIMEOUT_S, TimeUnit.SECONDS);
            // The exception is caught below, so the socket closes with no reply frame.
            if (reply == null) throw new java.util.concurrent.TimeoutException("no answer from the app in 25 s");

            writeFrame(new DataOutputStream(s.getOutputStream()), reply);
        } catch (Exception e) {
            Log.w(TAG, "request failed", e);
        } finally {
            // Runs on every path, so requests that time out or fail leave no entry behind.
            waiting.remove(id);
        }
    }

    private void advertise(String name, String shopId, int port) {
        unadvertise();
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(SERVICE_TYPE);
        info.setPort(port);
        // The shop id goes into the TXT record as attribute "d", and only when it is non-empty.
        if (!shopId.isEmpty()) info.setAttribute("d", shopId);
        registration = new NsdRegistrationListener();
        try {
            nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
        } catch (RuntimeException e) {
            // Cleared so unadvertise will not unregister a listener that NSD refused.
            registration = null;
            Log.w(TAG, "announce failed", e);
        }
    }

    private void unadvertise() {
        if (registration != null) {
            // Runtime errors are swallowed so teardown always reaches the reset.
            try { nsd.unregisterService(registration); } catch (RuntimeException ignored) {}
            registration = null;
        }
    }

    private void closeHost() {
        unadvertise();
        if (server != null) {
            try { server.close(); } catch (IOException ignored) {}
            server = null;
        }
        // Unblock any request still waiting — it is answered with an empty body.
        for (BlockingQueue<String> q : waiting.values()) q.offer("");
        // Cleared after the offers, so a later respond for these ids does nothing.
        waiting.clear();
    }

    // ---- Client internals

    // Called from the NSD listeners through enqueueResolve.
    private void queueResolve(NsdServiceInfo service) {
        synchronized (toResolve) {
            // Every service is queued first; resolveNext then decides whether one can start now.
            toResolve.add(service);
        }
        resolveNext();
    }

    private void resolveNext() {
        final NsdServiceInfo next;
        synchronized (toResolve) {
            // Allows one resolve in flight: while resolving is set, or the queue is empty, the
            // call does nothing.
            if (resolving || toResolve.isEmpty()) return;
            resolving = true;
            next = toResolve.poll();
        }
        // Called outside the lock so NSD callbacks that take the same monitor cannot block on it.
        nsd.resolveService(next, new NsdResolveListener(this));
    }

    // ---- Access for the NSD listeners.

    @Override
    public void notifyListeners(String eventName, JSObject data) {
        // Re-declared public so the listener classes in another package can raise events.
        super.notifyListeners(eventName, data);
    }

    /**
     * Returns the live deque, not a copy; this class guards its own use of it by synchronizing on
     * it.
     */
    public static ArrayDeque<NsdServiceInfo> resolveQueue(SabtNearbyPlugin plugin) {
        return plugin.toResolve;
    }

    /**
     * Lets the next resolveNext start another resolve.
     */
    public static void clearResolving(SabtNearbyPlugin plugin) {
        plugin.resolving = false;
    }

    public static void enqueueResolve(SabtNearbyPlugin plugin, NsdServiceInfo service) {
        plugin.queueResolve(service);
    }

    public static void continueResolving(SabtNearbyPlugin plugin) {
        plugin.resolveNext();
    }

    private void stopFinding() {
        if (discovery != null) {
            try { nsd.stopServiceDiscovery(discovery); } catch (RuntimeException ignored) {}
            discovery = null;
        }
        // Released only if held, and dropped either way so the next discover creates a new lock.
        if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
        multicastLock = null;
        synchronized (toResolve) {
            // Services still waiting are discarded and the flag reset, so a resolve from an
            // earlier discovery cannot block a new one.
            toResolve.clear();
            resolving = false;
        }
    }

    // ---- Wire format — a 4-byte big-endian length, then UTF-8.

    private static void writeFrame(DataOutputStream out, String body) throws IOException {
        // The length counts bytes, not characters: "hé" is 3 UTF-8 bytes, so the frame is 7 bytes,
        // the value 3 followed by those bytes.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(4 + bytes.length);
        DataOutputStream framed = new DataOutputStream(buf);
        framed.writeInt(bytes.length);
        framed.write(bytes);
        framed.flush();
        // Header and body leave in one write, as a single buffer.
        out.write(buf.toByteArray());
        out.flush();
    }

    private static String readFrame(DataInputStream in) throws IOException {
        // Throws EOFException if the stream ends before four bytes arrive.
        int length = in.readInt();
        if (length < 0 || length > MAX_FRAME) throw new IOException("frame too large: " + length);
        // Grow with the bytes that actually arrive rather than trusting the declared length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        // A 20,000-byte frame takes at least three reads, of up to 8192, 8192 and 3616 bytes,
        // because read may return fewer bytes than asked.
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            // The stream ended mid-frame, so the partial body is discarded.
            if (n < 0) throw new EOFException();
            bytes.write(chunk, 0, n);
            remaining -= n;
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private JSArray addressList() {
        JSArray result = new JSArray();
        try {
            ArrayList<NetworkInterface> ifaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface iface : ifaces) {
                // Interfaces that are down and the loopback interface give no usable address for
                // other phones.
                if (!iface.isUp() || iface.isLoopback()) continue;
                for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
                    // IPv4 on a local subnet only.
                    if (addr instanceof Inet4Address && addr.isSiteLocalAddress()) {
                        JSObject entry = new JSObject();
                        entry.put("name", iface.getName());
                        entry.put("ip", addr.getHostAddress());
                        result.put(entry);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan, and the addresses found so far are still returned,
            // possibly none.
            Log.w(TAG, "listing addresses failed", e);
        }
        return result;
    }
}
