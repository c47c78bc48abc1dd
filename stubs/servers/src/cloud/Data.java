// Stand-in for the app's cloud server (not the real one): reads the plain data files in stubs/
// (devices.txt, airs.txt, repaircodes.txt).
package cloud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class Data {

    /** One line of devices.txt: DID PRODUCTKEY MAC NAME. */
    record DeviceDef(String did, String productKey, String mac, String name) {
        boolean isLock() {
            return productKey.endsWith("4");
        }
    }

    /** One brand of airs.txt with its IR code rows (T_AIRS records). */
    static final class Brand {
        final String code, chineseName, encoding;
        final int deviceType;
        final List<JSONObject> rows = new ArrayList<>();

        Brand(String code, int deviceType, String encoding, String chineseName) {
            this.code = code;
            this.deviceType = deviceType;
            this.encoding = encoding;
            this.chineseName = chineseName;
        }

        JSONObject record() {
            return new JSONObject().put("BRANDCODE", code).put("CHINESENAME", chineseName)
                    .put("DEVICETYPE", deviceType).put("BRANDENCODING", encoding);
        }

        void addRow(int model, int temp, int swept, int volume, String code) {
            rows.add(new JSONObject().put("BRANDCODE", this.code).put("MODEL", model).put("TEMP", temp)
                    .put("SWEPT", swept).put("AIRVOLUME", volume).put("INFRAREDCODE", code));
        }
    }

    final Map<String, DeviceDef> devices = new LinkedHashMap<>();
    final Map<String, Brand> brands = new LinkedHashMap<>();
    final Set<String> repairCodes = new LinkedHashSet<>();

    static Data load(Path stubs) throws IOException {
        Data d = new Data();
        for (String[] f : lines(stubs.resolve("devices.txt"), 4)) {
            if (f.length < 4) throw new IOException("devices.txt: want DID PRODUCTKEY MAC NAME: " + String.join(" ", f));
            d.devices.put(f[0], new DeviceDef(f[0], f[1], f[2], f[3]));
        }
        for (String[] f : lines(stubs.resolve("airs.txt"), 0)) {
            String kind = f[0];
            if (kind.equals("brand") && f.length >= 5) {
                String name = String.join(" ", java.util.Arrays.copyOfRange(f, 4, f.length));
                d.brands.put(f[1], new Brand(f[1], Integer.parseInt(f[2]), f[3], name));
                continue;
            }
            Brand b = f.length == 3 ? d.brands.get(f[1]) : null;
            if (b == null) throw new IOException("airs.txt: bad line: " + String.join(" ", f));
            switch (kind) {
                case "off" -> b.addRow(1, 25, 2, 1, f[2]);
                case "auto" -> b.addRow(2, 25, 2, 1, f[2]);
                case "modes" -> {
                    for (int model = 3; model <= 5; model++)
                        for (int temp = 16; temp <= 30; temp++)
                            for (int vol = 1; vol <= 4; vol++)
                                b.addRow(model, temp, 2, vol,
                                        String.format("%s,%02X,%02X,%02X,%02X", f[2], model, temp, 2, vol));
                }
                default -> throw new IOException("airs.txt: bad line: " + String.join(" ", f));
            }
        }
        for (String[] f : lines(stubs.resolve("repaircodes.txt"), 1)) d.repairCodes.add(f[0]);
        return d;
    }

    /** Non-blank, non-comment lines split on white space (at most limit fields; 0 = no limit). */
    private static List<String[]> lines(Path file, int limit) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.add(line.split("\\s+", limit));
        }
        return out;
    }
}
