// Stand-in for the app's cloud server (not the real one): the in-memory state (accounts, device
// bindings and records, groups, logs, repair codes, settings) and the work of each call.
package cloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class State {

    static final String DEFAULT_VERSION = "1.0";
    static final String DEFAULT_VERSION_URL = "http://cloud-host.example:8090/CloudDevice/app/umthink.apk";
    static final String DEFAULT_MAINTENANCE_URL = "http://maintenance.example:8086/weihu.html";

    /** Int columns of a device record and the values updateDevice accepts for them. */
    private static final Map<String, int[]> INT_FIELDS = new LinkedHashMap<>();
    static {
        INT_FIELDS.put("TIMING_SWITCH", new int[] {0, 1});
        INT_FIELDS.put("TIMINGOPEN_HOUR", new int[] {-1, 23});
        INT_FIELDS.put("TIMINGOPEN_MINUTE", new int[] {-1, 59});
        INT_FIELDS.put("TIMINGOFF_HOUR", new int[] {-1, 23});
        INT_FIELDS.put("TIMINGOFF_MINUTE", new int[] {-1, 59});
        INT_FIELDS.put("TIMING_WEEKS", new int[] {0, 127});
        INT_FIELDS.put("RELATEDDEVICE_SWITCH", new int[] {0, 1});
        INT_FIELDS.put("OPEN_SWITCH", new int[] {0, 1});
        INT_FIELDS.put("OPEN_MODEL", new int[] {-1, 255});
        INT_FIELDS.put("OPEN_COLOR", new int[] {-1, Integer.MAX_VALUE});
        INT_FIELDS.put("OPEN_LIGHTNESS", new int[] {0, 100});
    }
    private static final List<String> STRING_FIELDS = List.of("DEVICE_NAME", "CATEGORY_UUID", "PASSCODE", "BRAND_CODE");

    private static final class User {
        String password;
        final String id;
        User(String id, String password) { this.id = id; this.password = password; }
    }

    private static final class Device {
        final Data.DeviceDef def;
        String owner; // null = not bound
        final Map<String, Object> fields = new LinkedHashMap<>();
        Device(Data.DeviceDef def) { this.def = def; clear(); }

        void clear() {
            owner = null;
            fields.clear();
            fields.put("DEVICE_NAME", def.name());
            fields.put("CATEGORY_UUID", "");
            fields.put("PASSCODE", "12345");
            fields.put("BRAND_CODE", "");
            fields.put("TIMING_SWITCH", 0);
            fields.put("TIMINGOPEN_HOUR", -1);
            fields.put("TIMINGOPEN_MINUTE", -1);
            fields.put("TIMINGOFF_HOUR", -1);
            fields.put("TIMINGOFF_MINUTE", -1);
            fields.put("TIMING_WEEKS", 127);
            fields.put("RELATEDDEVICE_SWITCH", 0);
            fields.put("OPEN_SWITCH", 0);
            fields.put("OPEN_MODEL", 3);
            fields.put("OPEN_COLOR", 0);
            fields.put("OPEN_LIGHTNESS", 50);
        }

        JSONObject record() {
            JSONObject o = new JSONObject().put("DID", def.did()).put("PRODUCTKEY", def.productKey())
                    .put("MAC", def.mac()).put("USER_NAME", owner == null ? "" : owner);
            fields.forEach(o::put);
            return o;
        }
    }

    private record Code(String code, String purpose) {}
    private record LogEntry(String did, String text, String time) {}
    private record Repair(int key, String code, String user, String time) {}

    private final Data data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>(); // last code sent per user name
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> groups = new HashMap<>(); // user -> UUID -> name
    private final List<LogEntry> alarms = new ArrayList<>();
    private final List<LogEntry> doors = new ArrayList<>();
    private final Map<String, Repair> repairs = new LinkedHashMap<>();
    private int nextRepairKey;
    String version, versionUrl, maintenanceUrl;
    boolean maintenance;

    State(Data data) {
        this.data = data;
        reset();
    }

    synchronized void reset() {
        users.clear();
        codes.clear();
        devices.clear();
        for (Data.DeviceDef d : data.devices.values()) devices.put(d.did(), new Device(d));
        groups.clear();
        alarms.clear();
        doors.clear();
        repairs.clear();
        nextRepairKey = 1;
        version = DEFAULT_VERSION;
        versionUrl = DEFAULT_VERSION_URL;
        maintenance = false;
        maintenanceUrl = DEFAULT_MAINTENANCE_URL;
    }

    // ------------------------------------------------------------------ app calls (POST forms)

    synchronized JSONObject call(String endpoint, Map<String, String> p) {
        return switch (endpoint) {
            case "identifyUser" -> identifyUser(p);
            case "forgetPwdVerification" -> forgetPwdVerification(p);
            case "registe" -> registe(p);
            case "changePwd" -> changePwd(p);
            case "login" -> login(p);
            case "getVersion" -> code(0).put("No", version).put("Url", versionUrl);
            default -> {
                User u = authorised(p);
                if (u == null) yield authFailure(endpoint, p);
                yield switch (endpoint) {
                    case "logout" -> code(0);
                    case "BindingDevice" -> bind(u, p.get("DID"));
                    case "dataInfo" -> dataInfo(u, p);
                    case "updateDevice" -> updateDevice(u, p);
                    case "deleteNewData" -> deleteNewData(u, p);
                    case "insertData" -> insertGroup(u, p, null, false);
                    case "insertPacket" -> insertGroup(u, p, p.get("deviceJson"), true);
                    case "updatePacket" -> updateGroup(u, p, p.get("deviceJson"));
                    case "updateData" -> updateData(u, p);
                    case "deleteCategoryData" -> deleteGroup(u, p);
                    case "mqttLog" -> mqttLog(u, p.get("dataJson"));
                    case "LookLog" -> lookLog(u, p.get("dataJson"));
                    case "GetRepairID" -> getRepairId(u, p.get("dataJson"));
                    case "SearchRepairID" -> searchRepairIds(u);
                    default -> code(1); // not a call HttpClient makes
                };
            }
        };
    }

    /** The user whose tokenId = MD5(USER_ID + password + random) checks out, else null. */
    private User authorised(Map<String, String> p) {
        String id = p.get("USER_ID"), rnd = p.get("random"), token = p.get("tokenId");
        User u = id == null ? null : users.get(id);
        if (u == null || rnd == null || token == null) return null;
        return md5(u.id + u.password + rnd).equalsIgnoreCase(token) ? u : null;
    }

    /** dataInfo DEVICE is read without a code check and needs "data"; everything else gets code 1. */
    private JSONObject authFailure(String endpoint, Map<String, String> p) {
        if (endpoint.equals("dataInfo") && "DEVICE".equals(p.get("tableName")))
            return code(1).put("data", new JSONArray()).put("dataMS", new JSONArray());
        return code(1);
    }

    private JSONObject identifyUser(Map<String, String> p) {
        String id = p.get("USER_ID");
        if (!isPhone(id)) return new JSONObject().put("identifyStatus", 3);
        if (users.containsKey(id)) return new JSONObject().put("identifyStatus", 1);
        sendCode(id, "register");
        return new JSONObject().put("identifyStatus", 0);
    }

    private JSONObject forgetPwdVerification(Map<String, String> p) {
        String id = p.get("USER_ID");
        if (!isPhone(id)) return code(3);
        if (!users.containsKey(id)) return code(2);
        sendCode(id, "password");
        return code(0);
    }

    /** registeStatus: 0 registered, 1 wrong identify code, 2 user exists / no password. */
    private JSONObject registe(Map<String, String> p) {
        String id = p.get("USER_ID"), pwd = p.get("passcode");
        int status;
        if (id == null || users.containsKey(id) || pwd == null || pwd.isEmpty()) status = 2;
        else if (!takeCode(id, "register", p.get("identify_code"))) status = 1;
        else {
            users.put(id, new User(id, pwd));
            status = 0;
        }
        return new JSONObject().put("registeStatus", status);
    }

    /** code: 0 password reset, 1 no such user / no password, 2 wrong identify code. */
    private JSONObject changePwd(Map<String, String> p) {
        String id = p.get("USER_ID"), pwd = p.get("passcode");
        User u = id == null ? null : users.get(id);
        if (u == null || pwd == null || pwd.isEmpty()) return code(1);
        if (!takeCode(id, "password", p.get("identify_code"))) return code(2);
        u.password = pwd;
        return code(0);
    }

    private JSONObject login(Map<String, String> p) {
        String id = p.get("USER_ID");
        User u = id == null ? null : users.get(id);
        return code(u != null && u.password.equals(p.get("passcode")) ? 0 : 1);
    }

    /** 0 bound (or already bound to this user), 2 no such device, 3 bound to another user. */
    private JSONObject bind(User u, String did) {
        Device d = did == null ? null : devices.get(did);
        if (d == null) return code(2);
        if (d.owner != null && !d.owner.equals(u.id)) return code(3);
        if (d.owner == null) dropLogs(d.def.did()); // a new owner starts with an empty log
        d.owner = u.id;
        return code(0);
    }

    private JSONObject dataInfo(User u, Map<String, String> p) {
        String table = p.getOrDefault("tableName", "");
        switch (table) {
            case "DEVICE": {
                JSONArray list = new JSONArray();
                String did = p.get("DID");
                if (did != null) {
                    Device d = owned(u, did);
                    if (d == null) return code(1).put("data", list).put("dataMS", new JSONArray());
                    list.put(d.record());
                } else {
                    for (Device d : devices.values()) if (u.id.equals(d.owner)) list.put(d.record());
                }
                return code(0).put("data", list).put("dataMS", new JSONArray()); // no sharing: dataMS empty
            }
            case "DEVICE_CATEGORY":
            case "b_v_ufp_device_category": {
                JSONArray list = new JSONArray();
                groupsOf(u).forEach((uuid, name) -> list.put(new JSONObject().put("UUID", uuid)
                        .put("DEVICE_CATEGORY_NAME", name).put("USER_NAME", u.id)));
                return code(0).put("data", list);
            }
            case "T_AIRBRAND": {
                JSONArray list = new JSONArray();
                for (Data.Brand b : data.brands.values()) list.put(b.record());
                return code(0).put("data", list);
            }
            case "T_AIRS": {
                Data.Brand b = data.brands.get(p.getOrDefault("BrandCode", ""));
                return b == null ? code(1) : code(0).put("data", new JSONArray(b.rows));
            }
            case "SCENE":
            case "SCENE_DEVICE":
            case "DEVICE_RELATED":
                return code(0).put("data", new JSONArray()); // no scenes or linked devices here
            default:
                return code(1);
        }
    }

    /** deviceJson (one object) and/or deviceListJson (array); keys in any case, DID/did names the device. */
    private JSONObject updateDevice(User u, Map<String, String> p) {
        List<JSONObject> items = new ArrayList<>();
        try {
            String one = p.getOrDefault("deviceJson", "").strip();
            if (!one.isEmpty()) items.add(new JSONObject(one));
            String many = p.getOrDefault("deviceListJson", "").strip();
            if (!many.isEmpty()) {
                JSONArray a = new JSONArray(many);
                for (int i = 0; i < a.length(); i++) items.add(a.getJSONObject(i));
            }
        } catch (JSONException e) {
            return code(1);
        }
        if (items.isEmpty()) return code(1);
        List<Runnable> changes = new ArrayList<>(); // checked all first, applied only if all are valid
        for (JSONObject item : items) if (!planDeviceUpdate(u, item, changes::add)) return code(1);
        changes.forEach(Runnable::run);
        return code(0);
    }

    private boolean planDeviceUpdate(User u, JSONObject item, Consumer<Runnable> plan) {
        Map<String, Object> values = new HashMap<>();
        for (String key : item.keySet()) values.put(key.toUpperCase(Locale.ROOT), item.get(key));
        Device d = owned(u, String.valueOf(values.getOrDefault("DID", "")));
        if (d == null) return false;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String key = e.getKey();
            String text = String.valueOf(e.getValue()).strip();
            int[] range = INT_FIELDS.get(key);
            if (range != null) {
                int v;
                try {
                    v = Integer.parseInt(text);
                } catch (NumberFormatException x) {
                    return false;
                }
                if (v < range[0] || v > range[1]) return false;
                plan.accept(() -> d.fields.put(key, v));
            } else if (STRING_FIELDS.contains(key)) {
                String v = text;
                if (key.equals("DEVICE_NAME") && v.isEmpty()) return false;
                if (key.equals("CATEGORY_UUID")) {
                    if (v.equals("-1")) v = "";
                    if (!v.isEmpty() && !groupsOf(u).containsKey(v)) return false;
                }
                String value = v;
                plan.accept(() -> d.fields.put(key, value));
            } else if (key.equals("USER_NAME")) {
                if (!u.id.equals(text)) return false;
            } // DID, PRODUCTKEY, MAC and unknown keys are not changed
        }
        return true;
    }

    /** dataJson {"tableName":"B_T_UFP_DEVICE","condition":"DID","conditionValue":DID}: unbinds. */
    private JSONObject deleteNewData(User u, Map<String, String> p) {
        // A refusal names the device it was asked for.
        try {
            JSONObject j = new JSONObject(p.getOrDefault("dataJson", ""));
            if (!"DID".equalsIgnoreCase(j.optString("condition", "DID"))) return code(1);
            Device d = owned(u, j.optString("conditionValue", ""));
            if (d == null) return code(1).put("conditionValue", j.optString("conditionValue", ""));
            dropLogs(d.def.did());
            d.clear();
            return code(0);
        } catch (JSONException e) {
            return code(1);
        }
    }

    /** insertPacket / insertData: 0 created, 4 name taken, 1 bad request or UUID taken. */
    private JSONObject insertGroup(User u, Map<String, String> p, String deviceJson, boolean packet) {
        JSONObject j = parse(p.get("dataJson"));
        List<JSONObject> devs = packet ? parseDeviceList(deviceJson) : List.of();
        if (j == null || devs == null) return code(1);
        String uuid = j.optString("UUID", "").strip(), name = j.optString("DEVICE_CATEGORY_NAME", "");
        Map<String, String> mine = groupsOf(u);
        if (uuid.isEmpty() || uuid.equals("-1") || name.isBlank() || mine.containsKey(uuid)) return code(1);
        if (nameTaken(mine, name, uuid)) return code(4);
        mine.put(uuid, name);
        applyMembers(u, uuid, devs, false);
        return code(0);
    }

    /** updatePacket: 0 changed, 4 name taken by another group, 1 bad request or no such group. */
    private JSONObject updateGroup(User u, Map<String, String> p, String deviceJson) {
        JSONObject j = parse(p.get("dataJson"));
        List<JSONObject> devs = parseDeviceList(deviceJson);
        if (j == null || devs == null) return code(1);
        String uuid = j.optString("UUID", ""), name = j.optString("DEVICE_CATEGORY_NAME", "");
        Map<String, String> mine = groupsOf(u);
        if (!mine.containsKey(uuid) || name.isBlank()) return code(1);
        if (nameTaken(mine, name, uuid)) return code(4);
        mine.put(uuid, name);
        applyMembers(u, uuid, devs, true);
        return code(0);
    }

    /** ident "1" joins the group; with leave, ident "0" devices of this group go back to the default. */
    private void applyMembers(User u, String uuid, List<JSONObject> devs, boolean leave) {
        for (JSONObject o : devs) {
            Device d = owned(u, o.optString("DID", ""));
            if (d == null) continue;
            if ("1".equals(o.optString("ident"))) d.fields.put("CATEGORY_UUID", uuid);
            else if (leave && uuid.equals(d.fields.get("CATEGORY_UUID"))) d.fields.put("CATEGORY_UUID", "");
        }
    }

    /** updateData: tableName USER (change password), DEVICE_CATEGORY (rename), DEVICE (device fields). */
    private JSONObject updateData(User u, Map<String, String> p) {
        JSONObject j = parse(p.get("dataJson"));
        if (j == null) return code(1);
        switch (p.getOrDefault("tableName", "")) {
            case "USER": {
                String oldPwd = j.optString("OLD_PWD", null), newPwd = j.optString("NEW_PWD", "");
                if (!u.password.equals(oldPwd) || newPwd.isEmpty()) return code(1);
                u.password = newPwd;
                return code(0);
            }
            case "DEVICE_CATEGORY": {
                String uuid = j.optString("UUID", ""), name = j.optString("DEVICE_CATEGORY_NAME", "");
                Map<String, String> mine = groupsOf(u);
                if (!mine.containsKey(uuid) || name.isBlank()) return code(1);
                if (nameTaken(mine, name, uuid)) return code(4);
                mine.put(uuid, name);
                return code(0);
            }
            case "DEVICE": {
                List<Runnable> changes = new ArrayList<>();
                if (!planDeviceUpdate(u, j, changes::add)) return code(1);
                changes.forEach(Runnable::run);
                return code(0);
            }
            default:
                return code(1);
        }
    }

    /** dataJson {"UUID":id}: removes the group; its devices go back to the default group. */
    private JSONObject deleteGroup(User u, Map<String, String> p) {
        JSONObject j = parse(p.get("dataJson"));
        String uuid = j == null ? "" : j.optString("UUID", "");
        if (groupsOf(u).remove(uuid) == null) return code(1);
        for (Device d : devices.values())
            if (u.id.equals(d.owner) && uuid.equals(d.fields.get("CATEGORY_UUID"))) d.fields.put("CATEGORY_UUID", "");
        return code(0);
    }

    /** dataJson = a DID (that device's alarms) or absent (alarms of all the user's devices), newest first. */
    private JSONObject mqttLog(User u, String did) {
        if (did != null && owned(u, did) == null) return code(1);
        JSONArray list = new JSONArray();
        for (int i = alarms.size() - 1; i >= 0; i--) {
            LogEntry l = alarms.get(i);
            Device d = devices.get(l.did);
            if (!u.id.equals(d.owner) || (did != null && !did.equals(l.did))) continue;
            list.put(new JSONObject().put("DID", l.did).put("DEVICE_NAME", d.fields.get("DEVICE_NAME"))
                    .put("REGISTE_TIME", l.time));
        }
        return code(0).put("data", list);
    }

    /** dataJson = the lock's DID: its door-open records, newest first. */
    private JSONObject lookLog(User u, String did) {
        Device d = did == null ? null : owned(u, did);
        if (d == null || !d.def.isLock()) return code(1);
        JSONArray list = new JSONArray();
        for (int i = doors.size() - 1; i >= 0; i--) {
            LogEntry l = doors.get(i);
            if (l.did.equals(did))
                list.put(new JSONObject().put("DID", did).put("FINGER_NAME", l.text).put("REGISTE_TIME", l.time));
        }
        return code(0).put("data", list);
    }

    /** dataJson = the scanned QR text. 0 registered, 3 already registered, 4 not a repair code. */
    private JSONObject getRepairId(User u, String text) {
        String rc = text == null ? "" : text.strip();
        if (!data.repairCodes.contains(rc)) return code(4);
        if (repairs.containsKey(rc)) return code(3);
        repairs.put(rc, new Repair(nextRepairKey++, rc, u.id, now()));
        return code(0);
    }

    private JSONObject searchRepairIds(User u) {
        JSONArray list = new JSONArray();
        for (Repair r : repairs.values())
            if (r.user.equals(u.id))
                list.put(new JSONObject().put("KEY_ID", String.valueOf(r.key)).put("REPAIRID", r.code)
                        .put("REGISTE_TIME", r.time));
        return code(0).put("RepairIDlist", list);
    }

    // ------------------------------------------------------------------ control calls

    synchronized String lastCode(String phone) {
        Code c = phone == null ? null : codes.get(phone);
        return c == null ? null : c.code;
    }

    /** Adds an alarm record; null if the DID is not in devices.txt. */
    synchronized String addAlarm(String did) {
        if (did == null || !devices.containsKey(did)) return null;
        alarms.add(new LogEntry(did, "", now()));
        return "ok";
    }

    /** Adds a door-open record; null if the DID is not a lock of devices.txt. */
    synchronized String addDoor(String did, String finger) {
        Device d = did == null ? null : devices.get(did);
        if (d == null || !d.def.isLock() || finger == null) return null;
        doors.add(new LogEntry(did, finger, now()));
        return "ok";
    }

    synchronized String unbound() {
        StringBuilder sb = new StringBuilder();
        for (Device d : devices.values()) if (d.owner == null) sb.append(d.def.did()).append('\n');
        return sb.toString();
    }

    synchronized void setVersion(String no, String url) {
        version = no;
        if (url != null) versionUrl = url;
    }

    synchronized void setMaintenance(boolean on, String url) {
        maintenance = on;
        if (url != null) maintenanceUrl = url;
    }

    synchronized JSONObject maintenanceNotice() {
        return maintenance ? new JSONObject().put("code", "1").put("url", maintenanceUrl)
                : new JSONObject().put("code", "0");
    }

    // ------------------------------------------------------------------ helpers

    private void sendCode(String phone, String purpose) {
        String c = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(c, purpose));
        CloudServer.log("SMS to " + phone + ": identify code " + c + " (" + purpose + ")");
    }

    /** True (and the code used up) if it is the last code sent to this user for this purpose. */
    private boolean takeCode(String phone, String purpose, String given) {
        Code c = codes.get(phone);
        if (c == null || !c.purpose.equals(purpose) || given == null || !c.code.equals(given.strip())) return false;
        codes.remove(phone);
        return true;
    }

    private void dropLogs(String did) {
        alarms.removeIf(l -> l.did.equals(did));
        doors.removeIf(l -> l.did.equals(did));
    }

    private Device owned(User u, String did) {
        Device d = devices.get(did);
        return d != null && u.id.equals(d.owner) ? d : null;
    }

    private Map<String, String> groupsOf(User u) {
        return groups.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    private static boolean nameTaken(Map<String, String> mine, String name, String exceptUuid) {
        for (Map.Entry<String, String> e : mine.entrySet())
            if (!e.getKey().equals(exceptUuid) && e.getValue().strip().equals(name.strip())) return true;
        return false;
    }

    /** The app's device string: JSON objects each followed by ';' (empty = no devices). Null if malformed. */
    private static List<JSONObject> parseDeviceList(String s) {
        List<JSONObject> out = new ArrayList<>();
        if (s == null) return out;
        for (String part : s.split(";")) {
            if (part.isBlank()) continue;
            try {
                out.add(new JSONObject(part));
            } catch (JSONException e) {
                return null;
            }
        }
        return out;
    }

    private static JSONObject parse(String s) {
        try {
            return s == null ? null : new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean isPhone(String id) {
        return id != null && id.matches("\\+?[0-9]{6,15}");
    }

    private static JSONObject code(int c) {
        return new JSONObject().put("code", c);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
