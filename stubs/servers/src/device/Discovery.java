// STAND-IN FOR THE HARDWARE: this is not a real device and not its firmware. It plays the umthink
// smart plugs, IR remote and fingerprint-lock gateway for local runs and tests of the app.
package device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers the app's UDP search (00 00 00 03 03 00 00 03) on 127.0.0.1:12414 with one 0x05 frame
 * (device-protocol.md §6) sent back to the sender's address and port, for the first plug the
 * cloud stand-in lists as not yet bound (GET /stub/unbound, one DID a line). When the cloud is
 * unreachable or lists no plug, nothing is sent. Never sends 0x04, never sends to a broadcast
 * address.
 */
final class Discovery {

    private final DeviceServer server;
    private final int port;

    Discovery(DeviceServer server, int port) {
        this.server = server;
        this.port = port;
    }

    void start() throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        socket.setBroadcast(false);
        Thread t = new Thread(() -> loop(socket), "discovery");
        t.setDaemon(true);
        t.start();
        server.log("discovery on udp 127.0.0.1:" + port);
    }

    private void loop(DatagramSocket socket) {
        byte[] buf = new byte[1024];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] in = new byte[p.getLength()];
                System.arraycopy(p.getData(), p.getOffset(), in, 0, in.length);
                InetAddress from = p.getAddress();
                server.log("UDP IN  from " + from.getHostAddress() + ":" + p.getPort() + " (" + in.length + " B) "
                        + Frames.hex(in));
                Frames.In f = Frames.parse(in);
                if (f == null || f.cmd != 0x03) {
                    server.log("  not a search, ignored");
                    continue;
                }
                byte[] reply = answer();
                if (reply == null) {
                    continue;
                }
                if (isBroadcast(from)) {
                    server.log("  sender is a broadcast address, not answered");
                    continue;
                }
                socket.send(new DatagramPacket(reply, reply.length, from, p.getPort()));
                server.log("UDP OUT to " + from.getHostAddress() + ":" + p.getPort() + " (" + reply.length + " B) "
                        + Frames.hex(reply));
            } catch (IOException | RuntimeException e) {
                server.log("discovery: " + e);
            }
        }
    }

    /** The 0x05 frame for the first unbound plug, or null. */
    private byte[] answer() {
        String list = server.cloudGet("/stub/unbound");
        if (list == null) {
            server.log("  cloud unreachable, search not answered");
            return null;
        }
        for (String line : list.split("\\R")) {
            String did = line.strip();
            if (did.isEmpty()) {
                continue;
            }
            Device d = server.devices.get(did);
            if (d instanceof Plug) {
                return notice(d);
            }
        }
        server.log("  no unbound plug listed, search not answered");
        return null;
    }

    /**
     * 0x05: DIDLen(2) DID, MacLen(2) MAC (ASCII), firmware 01 vv, PKLen(2) product key (at most
     * the 32 bytes the app reads).
     */
    static byte[] notice(Device d) {
        byte[] did = d.did.getBytes(StandardCharsets.US_ASCII);
        byte[] mac = d.mac.getBytes(StandardCharsets.US_ASCII);
        byte[] pk = d.productKey.getBytes(StandardCharsets.US_ASCII);
        if (pk.length > 32) {
            byte[] cut = new byte[32];
            System.arraycopy(pk, 0, cut, 0, 32);
            pk = cut;
        }
        byte[] body = Frames.concat(
                len2(did.length), did,
                len2(mac.length), mac,
                Frames.bytes(0x01, 0x01),
                len2(pk.length), pk);
        return Frames.frame(0x05, body);
    }

    private static byte[] len2(int n) {
        return Frames.bytes(n >> 8, n);
    }

    private static boolean isBroadcast(InetAddress a) {
        byte[] b = a.getAddress();
        return b.length == 4 && (b[3] & 0xff) == 255 || a.isMulticastAddress() || a.isAnyLocalAddress();
    }
}
