// STAND-IN FOR THE HARDWARE: this is not a real device and not its firmware. It plays the umthink
// smart plugs, IR remote and fingerprint-lock gateway for local runs and tests of the app.
package device;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * A fingerprint lock behind its gateway (device-protocol.md §3, §5). The app sends 0x93 frames
 * with function 0x14 and a 20-byte token at [14..33] (not checked here); the lock answers 0x94
 * frames with function 0x14 and action = request + 1. The app's lock parsers honour a longer
 * length field, so a long user list may take two length bytes.
 */
final class Lock extends Device {

    /** The app reads user ids, name lengths and the user count as signed bytes. */
    static final int MAX_USER_ID = 127;
    static final int MAX_NAME_BYTES = 127;
    /** Pause between the finger steps of an add (ms); -Ddevice.fingerStepMs overrides it. */
    static final long STEP_MS = Long.getLong("device.fingerStepMs", 300L);

    // Start state (see reset()).
    static final int START_BATTERY = 0;
    static final boolean START_GATEWAY_BOUND = true;

    /** Power code the app shows: 0 normal, 1 20 days left, 2 10 days, 3 3 days. */
    int battery;
    boolean gatewayBound;
    boolean doorOpen;
    final TreeMap<Integer, String> users = new TreeMap<>();
    /** Ids handed out to adds still running their finger steps. */
    private final Set<Integer> pendingIds = new HashSet<>();
    /** Bumped by reset() so steps of an add started before it do nothing. */
    private int generation;

    Lock(String did, String productKey, String mac, String name) {
        super(did, productKey, mac, name);
        reset();
    }

    @Override
    String type() {
        return "lock";
    }

    @Override
    void reset() {
        generation++;
        battery = START_BATTERY;
        gatewayBound = START_GATEWAY_BOUND;
        doorOpen = false;
        users.clear();
        pendingIds.clear();
        users.put(1, "爸爸");
        users.put(2, "妈妈");
    }

    @Override
    JSONObject state() {
        JSONObject o = base();
        o.put("battery", battery);
        o.put("gatewayBound", gatewayBound);
        o.put("doorOpen", doorOpen);
        JSONObject u = new JSONObject();
        for (Map.Entry<Integer, String> e : users.entrySet()) {
            u.put(String.valueOf(e.getKey()), e.getValue());
        }
        o.put("users", u);
        return o;
    }

    @Override
    void onFrame(Frames.In f, Link link) {
        if (f.cmd != 0x93 || f.u(12) != 0x14) {
            link.log(did + ": frame not for a lock (cmd 0x" + Integer.toHexString(f.cmd)
                    + ", function " + f.u(12) + ")");
            return;
        }
        byte[] sn = f.sn();
        int type = f.u(13);
        switch (type) {
            case 0x05: // status -> 14 06 bt open power security (what 128)
                link.send(did, reply(sn, 0x06, gatewayBound ? 1 : 3, doorOpen ? 1 : 0, battery, 0));
                break;
            case 0x0D: // bind to the gateway -> 14 0E 00 00 (what 129)
                gatewayBound = true;
                link.send(did, reply(sn, 0x0E, 0, 0));
                break;
            case 0x01: { // open (1) / close (2) the door -> 14 02 isOpen (what 130)
                int v = f.u(34, 1);
                if (v == 2) {
                    doorOpen = false;
                } else if (gatewayBound) {
                    doorOpen = true;
                } else {
                    // The gateway cannot reach the lock: the door is not operated, the reply
                    // still comes so the app's dialog (no timeout) closes.
                    link.log(did + ": not bound to the gateway, door not operated");
                }
                link.send(did, reply(sn, 0x02, doorOpen ? 1 : 0));
                break;
            }
            case 0x0B: // user list -> 14 0C N {id len name}* (what 131)
                link.send(did, userList(sn));
                break;
            case 0x07: // add a user: [34] len, [35..] name
                addUser(f, sn, link);
                break;
            case 0x11: { // rename: [34] id, [35] len, [36..] name -> 14 12 (what 135)
                int id = f.u(34, -1);
                int start = 36 + f.d;
                String newName = text(f, start, f.u(35, 0));
                boolean ok = id >= 0 && users.containsKey(id);
                if (ok) {
                    users.put(id, newName);
                } else {
                    link.log(did + ": rename of unknown user " + id);
                }
                link.send(did, reply(sn, 0x12, 0, ok ? 0 : 1));
                break;
            }
            case 0x09: { // delete: [34] id -> 14 0A (what 133)
                int id = f.u(34, -1);
                boolean ok = users.remove(id) != null;
                if (!ok) {
                    link.log(did + ": delete of unknown user " + id);
                }
                link.send(did, reply(sn, 0x0A, 0, ok ? 0 : 1));
                break;
            }
            default:
                link.log(did + ": lock request 0x" + Integer.toHexString(type) + " not handled");
        }
    }

    /** Runs the finger steps F0, 1, 2, then 0 (done) with the new user id (what 132 each). */
    private void addUser(Frames.In f, byte[] sn, Link link) {
        String userName = text(f, 35 + f.d, f.u(34, 0));
        int id = freeId();
        if (id < 0) {
            link.log(did + ": no free fingerprint id");
            link.send(did, reply(sn, 0x08, 0, 0xF0, 0, 0));
            link.send(did, reply(sn, 0x08, 0, 0, 0xFF, 0));
            return;
        }
        pendingIds.add(id);
        final int gen = generation;
        link.send(did, reply(sn, 0x08, id, 0xF0, 0, 0)); // start
        link.later(STEP_MS, () -> {
            if (gen == generation) {
                link.send(did, reply(sn, 0x08, id, 0x01, 0, 0)); // first press
            }
        });
        link.later(2 * STEP_MS, () -> {
            if (gen == generation) {
                link.send(did, reply(sn, 0x08, id, 0x02, 0, 0)); // second press
            }
        });
        link.later(3 * STEP_MS, () -> {
            if (gen == generation) {
                pendingIds.remove(id);
                users.put(id, userName);
                link.send(did, reply(sn, 0x08, id, 0x00, 0, 0)); // done
            }
        });
    }

    private int freeId() {
        for (int id = 1; id <= MAX_USER_ID; id++) {
            if (!users.containsKey(id) && !pendingIds.contains(id)) {
                return id;
            }
        }
        return -1;
    }

    /**
     * A fingerprint opens the door: 94 14 04 [14] id [15] len [16..] name (what 134). Returns
     * null for an unknown user.
     */
    byte[] fingerOpen(int userId) {
        String n = users.get(userId);
        if (n == null) {
            return null;
        }
        doorOpen = true;
        byte[] nb = clip(n.getBytes(StandardCharsets.UTF_8));
        return reply(null, 0x04, Frames.concat(Frames.bytes(userId, nb.length), nb));
    }

    private byte[] userList(byte[] sn) {
        List<byte[]> parts = new ArrayList<>();
        parts.add(Frames.bytes(users.size()));
        for (Map.Entry<Integer, String> e : users.entrySet()) {
            byte[] nb = clip(e.getValue().getBytes(StandardCharsets.UTF_8));
            parts.add(Frames.bytes(e.getKey(), nb.length));
            parts.add(nb);
        }
        return reply(sn, 0x0C, Frames.concat(parts.toArray(new byte[0][])));
    }

    /**
     * Text that starts at absolute index start (see Frames.In.textEnd), kept to what the app can
     * read back.
     */
    private static String text(Frames.In f, int start, int declaredLen) {
        int end = f.textEnd(start, declaredLen);
        if (start >= end) {
            return "";
        }
        byte[] b = new byte[end - start];
        System.arraycopy(f.raw, start, b, 0, b.length);
        return new String(clip(b), StandardCharsets.UTF_8);
    }

    /** At most MAX_NAME_BYTES of UTF-8, cut at a character boundary. */
    private static byte[] clip(byte[] utf8) {
        if (utf8.length <= MAX_NAME_BYTES) {
            return utf8;
        }
        int n = MAX_NAME_BYTES;
        while (n > 0 && (utf8[n] & 0xC0) == 0x80) {
            n--;
        }
        byte[] out = new byte[n];
        System.arraycopy(utf8, 0, out, 0, n);
        return out;
    }

    private static byte[] reply(byte[] sn, int action, int... payload) {
        return reply(sn, action, Frames.bytes(payload));
    }

    private static byte[] reply(byte[] sn, int action, byte[] payload) {
        return Frames.snFrame(0x94, sn, 0x14, action, payload);
    }
}
