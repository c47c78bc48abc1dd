// STAND-IN FOR THE HARDWARE: this is not a real device and not its firmware. It plays the umthink
// smart plugs, IR remote and fingerprint-lock gateway for local runs and tests of the app.
package device;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A smart plug with its alarm and its IR remote (device-protocol.md §3, §5). Every reply is a
 * one-length-byte frame (under 128 bytes) at least as long as the app's parser reads, because the
 * plug parsers use absolute offsets and a short reply throws inside the app's MQTT callback.
 */
final class Plug extends Device {

    static final int ALARMING = 100;
    /** Seconds of day the app sends for a timer that is off (-1 h -1 min). */
    static final int TIMER_OFF = -3660;

    // Start state (see reset()).
    static final boolean START_ARMED = false;
    static final int START_SENSITIVITY = 50;
    static final int START_OPEN_MODEL = 3;

    boolean armed;
    boolean alarm;
    int alarmCount;
    /** Level as the app sends it in AppControlSocket(int): 100 - slider; reported back in [15]. */
    int sensitivity;
    /** Alarm push config from the 0xF2 frame: 0 none, 1 sound, 2 push, 3 both. */
    int openModel;
    final Timer openTimer = new Timer();
    final Timer closeTimer = new Timer();
    String irBrand;
    String lastIrCode;
    int[] lastIrOp;

    static final class Timer {
        boolean quartz;
        int weekdays;
        int seconds;

        void reset() {
            quartz = false;
            weekdays = 0;
            seconds = TIMER_OFF;
        }

        boolean enabled() {
            return quartz && seconds >= 0;
        }

        JSONObject json() {
            JSONObject o = new JSONObject();
            o.put("enabled", enabled());
            o.put("seconds", seconds);
            o.put("time", seconds >= 0
                    ? String.format("%02d:%02d", seconds / 3600, (seconds % 3600) / 60)
                    : JSONObject.NULL);
            o.put("weekdays", weekdays);
            return o;
        }
    }

    Plug(String did, String productKey, String mac, String name) {
        super(did, productKey, mac, name);
        reset();
    }

    @Override
    String type() {
        return "plug";
    }

    @Override
    void reset() {
        armed = START_ARMED;
        alarm = false;
        alarmCount = 0;
        sensitivity = START_SENSITIVITY;
        openModel = START_OPEN_MODEL;
        openTimer.reset();
        closeTimer.reset();
        irBrand = null;
        lastIrCode = null;
        lastIrOp = null;
    }

    @Override
    JSONObject state() {
        JSONObject o = base();
        o.put("armed", armed);
        o.put("alarm", alarm);
        o.put("alarmCount", alarmCount);
        o.put("sensitivity", sensitivity);
        o.put("openModel", openModel);
        JSONObject timers = new JSONObject();
        timers.put("open", openTimer.json());
        timers.put("close", closeTimer.json());
        o.put("timers", timers);
        o.put("irBrand", irBrand == null ? JSONObject.NULL : irBrand);
        o.put("lastIrCode", lastIrCode == null ? JSONObject.NULL : lastIrCode);
        if (lastIrOp != null) {
            JSONObject op = new JSONObject();
            op.put("model", lastIrOp[0]);
            op.put("temp", lastIrOp[1]);
            op.put("swept", lastIrOp[2]);
            op.put("fan", lastIrOp[3]);
            o.put("lastIrOp", op);
        } else {
            o.put("lastIrOp", JSONObject.NULL);
        }
        return o;
    }

    @Override
    void onFrame(Frames.In f, Link link) {
        switch (f.cmd) {
            case 0x90:
                // AppGetDeviceStatus: 0x90, [8] = 2. The app only reads a 0x93 "04" reply.
                if (f.u(8) == 0x02) {
                    link.send(did, deviceStatus(new byte[4])); // 0x90 frames carry no sn
                } else {
                    link.log(did + ": 0x90 sub-type " + f.u(8) + " not handled");
                }
                break;
            case 0x93:
                on93(f, link);
                break;
            case 0xF2:
                onAlarmConfig(f, link);
                break;
            default:
                link.log(did + ": command 0x" + Integer.toHexString(f.cmd) + " not handled");
        }
    }

    private void on93(Frames.In f, Link link) {
        int function = f.u(12);
        int action = f.u(13);
        if (function == 0x13) {
            if (action == 0x05) {
                // AppGetAlarmStatus -> 13 06 (what 127).
                link.send(did, alarmQuery(f.sn()));
            } else if (action == 0x01) {
                onSocketSet(f, link);
            } else {
                link.log(did + ": 93 13 action " + action + " not handled");
            }
        } else if (function == 0x12) {
            if (action == 0x01) {
                onAirBrand(f, link);
            } else if (action == 0x03) {
                onAirCode(f, link);
            } else {
                link.log(did + ": 93 12 action " + action + " not handled");
            }
        } else {
            link.log(did + ": 93 function " + function + " not handled by a plug");
        }
    }

    /** AppControlSocket frames: 0x93 13 01 [14] = what to set. Its length byte is one short. */
    private void onSocketSet(Frames.In f, Link link) {
        int what = f.u(14);
        switch (what) {
            case 0x63: { // arm (1) / disarm (2)
                int v = f.u(15);
                if (v == 1) {
                    armed = true;
                } else if (v == 2) {
                    armed = false;
                    // Disarming silences a running alarm; the count stays until a reset.
                    alarm = false;
                } else {
                    link.log(did + ": arm value " + v + " not understood");
                }
                // The app drops a "13 02 63" echo; only a 13 06 closes its dialog (what 127).
                link.send(did, alarmQuery(f.sn()));
                break;
            }
            case 0x62: // alarm reset
                alarm = false;
                alarmCount = 0;
                // 13 02 with [14] = 0x62 (what 1128); [17] is the alarm count after the reset.
                link.send(did, Frames.snFrame(0x93, f.sn(), 0x13, 0x02,
                        Frames.bytes(0x62, sensitivity, 0, alarmCount)));
                break;
            case 0x0A: // sensitivity: [18] = 100 - slider. No reply needed.
                if (f.has(18)) {
                    sensitivity = f.u(18);
                }
                break;
            case 0x17: { // timer: [15] 1 open / 2 close, [17] 1 on, [20] weekdays, [21..23] secs
                Timer t = f.u(15) == 2 ? closeTimer : openTimer;
                t.quartz = f.u(17) == 1;
                t.weekdays = f.u(20, 0);
                int s = (f.u(21, 0) << 16) | (f.u(22, 0) << 8) | f.u(23, 0);
                if ((s & 0x800000) != 0) {
                    s -= 0x1000000;
                }
                t.seconds = s;
                // No reply: the timer screen closes on the server's answer.
                break;
            }
            default:
                link.log(did + ": socket set 0x" + Integer.toHexString(what) + " not handled");
        }
    }

    /** 0xF2: [8] config, [9] DID length, [10..] DID. Echoed back so the app stores OPEN_MODEL. */
    private void onAlarmConfig(Frames.In f, Link link) {
        if (!f.has(8)) {
            return;
        }
        openModel = f.u(8);
        byte[] didBytes = did.getBytes(StandardCharsets.US_ASCII);
        byte[] body = Frames.concat(Frames.bytes(openModel, didBytes.length), didBytes);
        link.send(did, Frames.frame(0xF2, body));
    }

    /** 93 12 01 [14] len [15..] brand encoding -> 93 12 02 (what 125). */
    private void onAirBrand(Frames.In f, Link link) {
        int start = 15 + f.d;
        int end = f.textEnd(start, f.u(14, 0));
        irBrand = start <= end ? new String(f.raw, start, end - start, StandardCharsets.UTF_8) : "";
        link.send(did, Frames.snFrame(0x93, f.sn(), 0x12, 0x02));
    }

    /**
     * 93 12 03 [14..17] model temp swept fan, [18] len, [19..] code -> 93 12 04 (what 128). The
     * code ends where the remaining-length field says (its 1-byte length wraps above 255).
     */
    private void onAirCode(Frames.In f, Link link) {
        lastIrOp = new int[] {f.u(14, 0), f.u(15, 0), f.u(16, 0), f.u(17, 0)};
        int start = 19 + f.d;
        int end = f.textEnd(start, f.u(18, 0));
        lastIrCode = start <= end ? new String(f.raw, start, end - start, StandardCharsets.UTF_8) : "";
        link.send(did, Frames.snFrame(0x93, f.sn(), 0x12, 0x04));
    }

    /** The device side raises an alarm: 93 13 04 [14] 100 [15] count (what 126). */
    byte[] raiseAlarm() {
        alarm = true;
        alarmCount++;
        return Frames.snFrame(0x93, null, 0x13, 0x04, Frames.bytes(ALARMING, Math.min(alarmCount, 255)));
    }

    /** 93 13 06: [14] 1 armed, [15] sensitivity, [16] alarm status, [17] alarm count (18 B). */
    private byte[] alarmQuery(byte[] sn) {
        return Frames.snFrame(0x93, sn, 0x13, 0x06,
                Frames.bytes(armed ? 1 : 0, sensitivity, alarm ? ALARMING : 0, Math.min(alarmCount, 255)));
    }

    /** 93 [12]=04: [13] bit 0 on/off (armed), [14] lightness (sensitivity), [15..18] W R G B. */
    private byte[] deviceStatus(byte[] sn) {
        byte[] body = Frames.concat(sn, Frames.bytes(0x04, armed ? 1 : 0, sensitivity, 0, 0, 0, 0));
        return Frames.frame(0x93, body);
    }
}
