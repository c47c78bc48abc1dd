// STAND-IN FOR THE HARDWARE: this is not a real device and not its firmware. It plays the umthink
// smart plugs, IR remote and fingerprint-lock gateway for local runs and tests of the app.
package device;

import org.json.JSONObject;

/** One played device: a line of stubs/devices.txt plus the state the device keeps. */
abstract class Device {

    /** What a device may do towards the app: publish on device2app/&lt;DID&gt; and act later. */
    interface Link {
        void send(String did, byte[] frame);

        /** Runs r on the device thread after ms milliseconds. */
        void later(long ms, Runnable r);

        void log(String line);
    }

    final String did;
    final String productKey;
    final String mac;
    final String name;

    Device(String did, String productKey, String mac, String name) {
        this.did = did;
        this.productKey = productKey;
        this.mac = mac;
        this.name = name;
    }

    /** devices.txt: a product key ending in 4 is a fingerprint lock behind a gateway. */
    static boolean isLockKey(String productKey) {
        return productKey.endsWith("4");
    }

    abstract String type();

    /** Back to the start state. */
    abstract void reset();

    /** Handles one frame the app published on app2device/&lt;DID&gt;. */
    abstract void onFrame(Frames.In f, Link link);

    /** The state as JSON for the control server's /state. */
    abstract JSONObject state();

    JSONObject base() {
        JSONObject o = new JSONObject();
        o.put("did", did);
        o.put("type", type());
        o.put("name", name);
        o.put("productKey", productKey);
        o.put("mac", mac);
        return o;
    }
}
