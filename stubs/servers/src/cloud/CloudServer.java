// Stand-in for the app's cloud server (not the real one). Listens on 127.0.0.1 only:
//   8090  /CloudDevice/mobile/jwAppMobile_<call>  the app's HttpClient calls (POST, form-encoded),
//         answered with HTTP 200 and a JSON object;
//         /stub/...                                 the control interface for tests and the device
//                                                   stand-in (GET, plain-text answers);
//   8086  /weihu.txt                                the maintenance notice GuideActivity reads.
// Usage: java -cp ... cloud.CloudServer <stubs folder with devices.txt, airs.txt, repaircodes.txt>
package cloud;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CloudServer {
    private static final String APP_PREFIX = "/CloudDevice/mobile/jwAppMobile_";

    private final State state;

    private CloudServer(State state) {
        this.state = state;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: cloud.CloudServer <stubs folder>");
            System.exit(2);
        }
        CloudServer cloud = new CloudServer(new State(Data.load(Path.of(args[0]))));
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer main = HttpServer.create(new InetSocketAddress(local, 8090), 50);
        main.createContext("/", cloud::handleMain);
        main.setExecutor(Executors.newFixedThreadPool(8));
        HttpServer notice = HttpServer.create(new InetSocketAddress(local, 8086), 50);
        notice.createContext("/", cloud::handleNotice);
        notice.setExecutor(Executors.newFixedThreadPool(2));
        main.start();
        notice.start();
        log("cloud ready");
    }

    private void handleMain(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            if (path.startsWith(APP_PREFIX)) {
                String reply = state.call(path.substring(APP_PREFIX.length()), params).toString();
                log(ex.getRequestMethod() + " " + path + " " + params + " -> " + shorten(reply));
                send(ex, 200, "application/json; charset=UTF-8", reply);
            } else if (path.startsWith("/stub/")) {
                control(ex, path.substring("/stub/".length()), params);
            } else {
                log(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, "text/plain; charset=UTF-8", "not found\n");
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            e.printStackTrace(System.out);
        }
    }

    private void control(HttpExchange ex, String what, Map<String, String> p) throws IOException {
        int status = 200;
        String body;
        switch (what) {
            case "reset" -> {
                state.reset();
                body = "ok\n";
            }
            case "sms" -> {
                String code = state.lastCode(p.get("phone"));
                if (code == null) { status = 404; body = "no code sent to " + p.get("phone") + "\n"; }
                else body = code;
            }
            case "set" -> {
                String version = p.get("version"), m = p.get("maintenance"), url = p.get("url");
                if (version != null && version.matches("[0-9A-Za-z.-]+") && m == null) {
                    state.setVersion(version, url);
                    body = "ok\n";
                } else if (m != null && m.matches("[01]") && version == null) {
                    state.setMaintenance(m.equals("1"), url);
                    body = "ok\n";
                } else {
                    status = 400;
                    body = "want version=<digits.digits..., a suffix allowed>[&url=] or maintenance=<0|1>[&url=]\n";
                }
            }
            case "alarm" -> {
                body = state.addAlarm(p.get("did"));
                if (body == null) { status = 404; body = "no such device\n"; } else body += "\n";
            }
            case "door" -> {
                body = state.addDoor(p.get("did"), p.get("finger"));
                if (body == null) { status = 404; body = "want did=<lock DID>&finger=<name>\n"; } else body += "\n";
            }
            case "unbound" -> body = state.unbound();
            default -> {
                status = 404;
                body = "unknown control call\n";
            }
        }
        log(ex.getRequestMethod() + " /stub/" + what + " " + p + " -> " + status + " " + shorten(body.strip()));
        send(ex, status, "text/plain; charset=UTF-8", body);
    }

    private void handleNotice(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/weihu.txt")) {
                String reply = state.maintenanceNotice().toString();
                log(ex.getRequestMethod() + " :8086" + path + " -> " + reply);
                send(ex, 200, "text/plain; charset=UTF-8", reply);
            } else if (path.equals("/weihu.html")) {
                log(ex.getRequestMethod() + " :8086" + path + " -> page");
                send(ex, 200, "text/html; charset=UTF-8",
                        "<html><body><p>系统维护中，请稍后再试。 (maintenance)</p></body></html>\n");
            } else {
                log(ex.getRequestMethod() + " :8086" + path + " -> 404");
                send(ex, 404, "text/plain; charset=UTF-8", "not found\n");
            }
        }
    }

    /** Query string and form-encoded body together (body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String shorten(String s) {
        s = s.replace('\n', ' ');
        return s.length() > 300 ? s.substring(0, 300) + "...(" + s.length() + " chars)" : s;
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
