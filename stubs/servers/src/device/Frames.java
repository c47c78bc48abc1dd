// STAND-IN FOR THE HARDWARE: this is not a real device and not its firmware. It plays the umthink
// smart plugs, IR remote and fingerprint-lock gateway for local runs and tests of the app.
package device;

import java.io.ByteArrayOutputStream;

/**
 * Reads and writes the device wire frames (see ../shared/reading/device-protocol.md §2).
 *
 * <pre>
 * [0..3] 00 00 00 03   [4..4+d] remaining length (MQTT style, 7 bits a byte, LSB first)
 * [5+d] flag 00        [6+d..7+d] command, big-endian
 * 0x93/0x94 frames:    [8+d..11+d] sn (little-endian)  [12+d] function  [13+d] action  [14+d..] payload
 * </pre>
 *
 * Parsing is tolerant: the value of the length field is not trusted for fixed fields (the app's
 * AppControlSocket declares one byte too few), only the number of length bytes (d) is used to
 * place the fields. The declared value is used only to find the end of variable-length text.
 */
final class Frames {

    private Frames() {
    }

    /** A frame from the app, with the shift d of every field after the length field. */
    static final class In {
        final byte[] raw;
        /** Number of length bytes minus one. */
        final int d;
        /** Declared remaining length (bytes after the length field). */
        final int declared;
        final int cmd;

        private In(byte[] raw, int d, int declared, int cmd) {
            this.raw = raw;
            this.d = d;
            this.declared = declared;
            this.cmd = cmd;
        }

        /** Unsigned byte at offset off+d, or -1 when the frame is shorter. */
        int u(int off) {
            int i = off + d;
            return i >= 0 && i < raw.length ? raw[i] & 0xff : -1;
        }

        /** Unsigned byte at off+d, or def when the frame is shorter. */
        int u(int off, int def) {
            int v = u(off);
            return v < 0 ? def : v;
        }

        boolean has(int off) {
            return off + d < raw.length;
        }

        /**
         * End (exclusive, absolute index) of the frame as the length field declares it, clamped to
         * the bytes received. A declared end that falls short of minEnd (absolute) is ignored and
         * the bytes received are used instead.
         */
        int end(int minEnd) {
            int e = 5 + d + declared;
            if (e > raw.length) {
                e = raw.length;
            }
            if (e < minEnd) {
                e = raw.length;
            }
            return e;
        }

        /**
         * End (exclusive, absolute) of a text field that starts at start and whose own length byte
         * says len. The frame end from the remaining-length field is trusted; the length byte
         * (which the app writes modulo 256) is used only when the bytes after it are padding.
         */
        int textEnd(int start, int len) {
            int e = end(start);
            int byLen = start + len;
            if (byLen <= e) {
                boolean padding = true;
                for (int i = byLen; i < e; i++) {
                    if (raw[i] != 0) {
                        padding = false;
                        break;
                    }
                }
                if (padding) {
                    return byLen;
                }
            }
            return e;
        }

        /** The four sn bytes [8+d..11+d] of a 0x93/0x94 frame (zeros where missing). */
        byte[] sn() {
            byte[] s = new byte[4];
            for (int i = 0; i < 4; i++) {
                s[i] = (byte) u(8 + i, 0);
            }
            return s;
        }
    }

    /** Parses the header of a frame; null when it is too short to carry a command. */
    static In parse(byte[] b) {
        if (b == null || b.length < 8) {
            return null;
        }
        int pos = 4;
        int value = 0;
        int mult = 1;
        int n = 0;
        while (true) {
            if (pos >= b.length || n >= 4) {
                return null;
            }
            int digit = b[pos++] & 0xff;
            value += (digit & 0x7f) * mult;
            mult *= 128;
            n++;
            if ((digit & 0x80) == 0) {
                break;
            }
        }
        int d = n - 1;
        if (b.length < 8 + d) {
            return null;
        }
        int cmd = ((b[6 + d] & 0xff) << 8) | (b[7 + d] & 0xff);
        return new In(b, d, value, cmd);
    }

    /**
     * Builds a frame: header, remaining length (encoded to fit), flag 00, the 2-byte command,
     * then body (everything after the command).
     */
    static byte[] frame(int cmd, byte[] body) {
        int remaining = 1 + 2 + body.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(3);
        int x = remaining;
        do {
            int digit = x % 128;
            x /= 128;
            if (x > 0) {
                digit |= 0x80;
            }
            out.write(digit);
        } while (x > 0);
        out.write(0);
        out.write((cmd >> 8) & 0xff);
        out.write(cmd & 0xff);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** A 0x93 or 0x94 frame: sn, function, action, payload. */
    static byte[] snFrame(int cmd, byte[] sn, int function, int action, byte... payload) {
        byte[] body = new byte[4 + 2 + payload.length];
        System.arraycopy(sn == null ? new byte[4] : sn, 0, body, 0, 4);
        body[4] = (byte) function;
        body[5] = (byte) action;
        System.arraycopy(payload, 0, body, 6, payload.length);
        return frame(cmd, body);
    }

    /** Payload bytes from ints (each taken modulo 256). */
    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static String hex(byte[] b) {
        return hex(b, 0, b.length);
    }

    static String hex(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to && i < b.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
