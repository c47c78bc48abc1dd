// STAND-IN FOR THE HARDWARE: this is not a real device and not its firmware. It plays the umthink
// smart plugs, IR remote and fingerprint-lock gateway for local runs and tests of the app.
package device;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The device stand-in: plays every device in &lt;stubs&gt;/devices.txt over MQTT (subscribes
 * app2device/+, answers on device2app/&lt;DID&gt;), answers the app's UDP search on 127.0.0.1:12414
 * and takes device-side events on the control server 127.0.0.1:8091.
 *
 * <p>Run: {@code java -cp stubs/servers/target/classes:$(cat stubs/servers/target/cp.txt)
 * device.DeviceServer /work/main/stubs}. Prints {@code devices ready} once connected and listening.
 *
 * <p>System properties (defaults in brackets): device.broker [tcp://127.0.0.1:61613],
 * device.controlPort [8091], device.udpPort [12414], device.cloud [http://127.0.0.1:8090],
 * device.fingerStepMs [300].
 */
public final class DeviceServer implements Device.Link {

    static final String MQTT_USER = "YOUR_MQTT_USERNAME";
    static final String MQTT_PASSWORD = "YOUR_MQTT_PASSWORD";

    private static final PrintStream OUT =
            new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    final Map<String, Device> devices = new LinkedHashMap<>();
    /** Every device state change and every frame out runs on this one thread, in order. */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "devices");
        t.setDaemon(false);
        return t;
    });
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .proxy(HttpClient.Builder.NO_PROXY)
            .build();
    final String cloud = System.getProperty("device.cloud", "http://127.0.0.1:8090");
    private MqttAsyncClient mqtt;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: device.DeviceServer <stubs dir holding devices.txt>");
            System.exit(2);
        }
        DeviceServer server = new DeviceServer();
        server.load(Paths.get(args[0], "devices.txt"));
        new ControlServer(server, Integer.getInteger("device.controlPort", 8091)).start();
        new Discovery(server, Integer.getInteger("device.udpPort", 12414)).start();
        server.connect(System.getProperty("device.broker", "tcp://127.0.0.1:61613"));
        server.log("playing " + server.devices.keySet());
        OUT.println("devices ready");
    }

    /** devices.txt: DID PRODUCTKEY MAC NAME, '#' starts a comment line. */
    void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (String line : lines) {
            String l = line.strip();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            String[] p = l.split("\\s+", 4);
            if (p.length < 3) {
                log("devices.txt: skipped line: " + l);
                continue;
            }
            String name = p.length > 3 ? p[3] : p[0];
            Device d = Device.isLockKey(p[1]) ? new Lock(p[0], p[1], p[2], name)
                    : new Plug(p[0], p[1], p[2], name);
            devices.put(d.did, d);
        }
        if (devices.isEmpty()) {
            throw new IOException("no devices in " + file);
        }
    }

    /** Connects (retrying until the broker is up) and subscribes app2device/+. */
    void connect(String broker) throws Exception {
        String clientId = "device-standin-" + ProcessHandle.current().pid();
        mqtt = new MqttAsyncClient(broker, clientId, new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        o.setUserName(MQTT_USER);
        o.setPassword(MQTT_PASSWORD.toCharArray());
        o.setKeepAliveInterval(20);
        o.setConnectionTimeout(5);
        o.setAutomaticReconnect(true);
        o.setMaxInflight(200);
        mqtt.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (reconnect) {
                    log("reconnected to " + serverURI);
                    subscribe();
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                log("broker connection lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                byte[] payload = message.getPayload().clone();
                worker.execute(() -> onMessage(topic, payload));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        while (true) {
            try {
                mqtt.connect(o).waitForCompletion(10000);
                break;
            } catch (MqttException e) {
                log("broker " + broker + " not reachable (" + e.getMessage() + "), retrying");
                Thread.sleep(1000);
            }
        }
        mqtt.subscribe("app2device/+", 2).waitForCompletion(10000);
        log("connected to " + broker + ", subscribed app2device/+");
    }

    private void subscribe() {
        try {
            mqtt.subscribe("app2device/+", 2);
        } catch (MqttException e) {
            log("subscribe failed: " + e);
        }
    }

    private void onMessage(String topic, byte[] payload) {
        log("IN  " + topic + " (" + payload.length + " B) " + Frames.hex(payload));
        try {
            String did = topic.substring(topic.indexOf('/') + 1);
            Device d = devices.get(did);
            if (d == null) {
                log("  no such device " + did + ", ignored");
                return;
            }
            Frames.In f = Frames.parse(payload);
            if (f == null) {
                log("  frame too short, ignored");
                return;
            }
            d.onFrame(f, this);
        } catch (RuntimeException e) {
            log("  frame not understood: " + e);
        }
    }

    // ---- Device.Link

    @Override
    public void send(String did, byte[] frame) {
        String topic = "device2app/" + did;
        log("OUT " + topic + " (" + frame.length + " B) " + Frames.hex(frame));
        try {
            MqttMessage m = new MqttMessage(frame);
            m.setQos(2);
            m.setRetained(false);
            mqtt.publish(topic, m);
        } catch (MqttException | RuntimeException e) {
            log("  not sent: " + e);
        }
    }

    @Override
    public void later(long ms, Runnable r) {
        worker.schedule(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                log("step failed: " + e);
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void log(String line) {
        OUT.println(LocalTime.now().format(TIME) + " " + line);
    }

    // ---- for the control server and discovery

    /** Runs c on the device thread and waits for it. */
    <T> T onDevices(Callable<T> c) throws Exception {
        try {
            return worker.submit(c).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }

    /** GET on the cloud stand-in; the body, or null when it is unreachable or not 2xx. */
    String cloudGet(String pathAndQuery) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(cloud + pathAndQuery))
                    .timeout(Duration.ofSeconds(3)).GET().build();
            HttpResponse<String> r = http.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            log("cloud GET " + pathAndQuery + " -> " + r.statusCode());
            return r.statusCode() / 100 == 2 ? r.body() : null;
        } catch (IOException | RuntimeException e) {
            log("cloud GET " + pathAndQuery + " failed: " + e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
