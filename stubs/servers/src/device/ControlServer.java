// STAND-IN FOR THE HARDWARE: this is not a real device and not its firmware. It plays the umthink
// smart plugs, IR remote and fingerprint-lock gateway for local runs and tests of the app.
package device;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

/**
 * Loopback control for events that start at a device, and for tests to read device state
 * (GET, JSON answers):
 *
 * <pre>
 * /alarm?did=PLUG          the plug raises an alarm (93 13 04, status 100), reported to the cloud
 * /finger?did=LOCK&amp;user=ID a fingerprint opens the door (94 14 04), reported to the cloud
 * /state?did=DID           the device's state; /state alone gives every device
 * /reset                   every device back to its start state
 * /set?did=LOCK&amp;gatewayBound=0|1   unbind/bind the lock from its gateway (reaches the app on
 *                          its next lock status query)
 * /set?did=LOCK&amp;battery=0..3       the lock's power code (likewise on its next status query)
 * </pre>
 */
final class ControlServer {

    private final DeviceServer server;
    private final int port;

    ControlServer(DeviceServer server, int port) {
        this.server = server;
        this.port = port;
    }

    void start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        http.start();
        server.log("control server on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject body;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            server.log("control " + ex.getRequestMethod() + " " + ex.getRequestURI());
            switch (path) {
                case "/alarm":
                    body = alarm(q);
                    break;
                case "/finger":
                    body = finger(q);
                    break;
                case "/state":
                    body = state(q);
                    break;
                case "/reset":
                    body = server.onDevices(() -> {
                        for (Device d : server.devices.values()) {
                            d.reset();
                        }
                        return ok();
                    });
                    break;
                case "/set":
                    body = set(q);
                    break;
                default:
                    throw new Fail(404, "unknown path " + path);
            }
        } catch (Fail f) {
            code = f.code;
            body = new JSONObject().put("ok", false).put("error", f.getMessage());
        } catch (Exception e) {
            code = 500;
            body = new JSONObject().put("ok", false).put("error", String.valueOf(e));
        }
        byte[] out = (body.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject alarm(Map<String, String> q) throws Exception {
        String did = need(q, "did");
        JSONObject r = server.onDevices(() -> {
            Plug p = device(did, Plug.class);
            byte[] frame = p.raiseAlarm();
            server.send(did, frame);
            return ok().put("frame", Frames.hex(frame)).put("state", p.state());
        });
        boolean reported = server.cloudGet("/stub/alarm?did=" + enc(did)) != null;
        return r.put("cloudReported", reported);
    }

    private JSONObject finger(Map<String, String> q) throws Exception {
        String did = need(q, "did");
        int user;
        try {
            user = Integer.parseInt(need(q, "user").trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "user must be a fingerprint user id");
        }
        String[] userName = new String[1];
        JSONObject r = server.onDevices(() -> {
            Lock l = device(did, Lock.class);
            byte[] frame = l.fingerOpen(user);
            if (frame == null) {
                throw new Fail(404, "no fingerprint user " + user + " on " + did);
            }
            userName[0] = l.users.get(user);
            server.send(did, frame);
            return ok().put("frame", Frames.hex(frame)).put("state", l.state());
        });
        boolean reported = server.cloudGet("/stub/door?did=" + enc(did) + "&finger=" + enc(userName[0])) != null;
        return r.put("cloudReported", reported);
    }

    private JSONObject state(Map<String, String> q) throws Exception {
        String did = q.get("did");
        return server.onDevices(() -> {
            if (did == null || did.isEmpty()) {
                JSONObject all = new JSONObject();
                for (Device d : server.devices.values()) {
                    all.put(d.did, d.state());
                }
                return all;
            }
            return device(did, Device.class).state();
        });
    }

    private JSONObject set(Map<String, String> q) throws Exception {
        String did = need(q, "did");
        if (q.size() == 2 && q.containsKey("battery")) {
            return setBattery(did, need(q, "battery"));
        }
        String bound = need(q, "gatewayBound");
        if (q.size() != 2) {
            throw new Fail(400, "only gatewayBound or battery can be set");
        }
        boolean b;
        if (bound.equals("1") || bound.equalsIgnoreCase("true")) {
            b = true;
        } else if (bound.equals("0") || bound.equalsIgnoreCase("false")) {
            b = false;
        } else {
            throw new Fail(400, "gatewayBound must be 0 or 1");
        }
        return server.onDevices(() -> {
            Lock l = device(did, Lock.class);
            l.gatewayBound = b;
            return ok().put("state", l.state());
        });
    }

    /** The lock's power code 0..3, as its next status reply reports it. */
    private JSONObject setBattery(String did, String value) throws Exception {
        int b;
        try {
            b = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            b = -1;
        }
        if (b < 0 || b > 3) {
            throw new Fail(400, "battery must be 0..3");
        }
        int level = b;
        return server.onDevices(() -> {
            Lock l = device(did, Lock.class);
            l.battery = level;
            return ok().put("state", l.state());
        });
    }

    private <T extends Device> T device(String did, Class<T> kind) throws Fail {
        Device d = server.devices.get(did);
        if (d == null) {
            throw new Fail(404, "no device " + did);
        }
        if (!kind.isInstance(d)) {
            throw new Fail(400, did + " is a " + d.type());
        }
        return kind.cast(d);
    }

    private static JSONObject ok() {
        return new JSONObject().put("ok", true);
    }

    private static String need(Map<String, String> q, String key) throws Fail {
        String v = q.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(400, "missing " + key);
        }
        return v;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Query-string encoding; spaces as %20 so any decoder reads them back. */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A request the control server refuses, with its HTTP status. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
