/*
 * Stand-in for a server's BMC: answers IPMI v2.0 / RMCP+ over UDP on loopback (the IPMI port 623, which the
 * program's library always calls). It offers cipher suites 0-3, opens sessions with RAKP (HMAC-SHA1) for one
 * user, checks and signs session messages (HMAC-SHA1-96, AES-CBC-128), and answers chassis status, chassis
 * control, FRU inventory (board and product area) and session commands from state it holds; chassis
 * controls are recorded. Start by hand (root, for port 623): java standin.ipmi.BmcStandIn [user] [password]
 */
package standin.ipmi;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BmcStandIn implements AutoCloseable {

    public static final int PORT = 623;
    /** cipher suite records 0-3: id, authentication, integrity, confidentiality */
    private static final byte[] SUITES = {(byte) 0xC0, 0, 0, 0x40, (byte) 0x80, (byte) 0xC0, 1, 1, 0x40, (byte) 0x80,
            (byte) 0xC0, 2, 1, 0x41, (byte) 0x80, (byte) 0xC0, 3, 1, 0x41, (byte) 0x81};

    public String username;
    public String password;
    public volatile boolean powerOn = true;
    public String manufacturer = "StandIn";
    public String productName = "BMC-1";
    public String serialNumber = "SN0001";
    /** recorded chassis control power commands (0 down, 1 up, 2 cycle, 3 hard reset, 5 soft) */
    public final List<Integer> controls = Collections.synchronizedList(new ArrayList<>());
    private final DatagramSocket socket;
    private final SecureRandom random = new SecureRandom();
    private final byte[] guid = new byte[16];
    private final byte[] fru = fru();
    // the one session: ids as sent (little endian), randoms, role byte, user name, keys
    private byte[] consoleId;
    /**
     * Every session gets this same BMC session ID, and the fields around it hold one session at a
     * time, so a second Open Session request replaces the first; a real BMC hands out a distinct
     * ID to each of its concurrent sessions.
     */
    private final byte[] bmcId = {0x11, 0x22, 0x33, 0x44};
    private byte[] consoleRandom;
    private byte[] bmcRandom;
    private byte role;
    private byte[] user;
    private byte[] k1;
    private byte[] k2;
    private int sequence;

    public BmcStandIn(String username, String password) throws Exception {
        this.username = username;
        this.password = password;
        random.nextBytes(guid);
        socket = new DatagramSocket(PORT, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "bmc-standin");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] answer = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (answer != null) {
                    Thread.sleep(20); // answer no faster than a BMC across a network: the IPMI library checks RAKP 4 while it still derives its own key, and misses an answer that comes as it starts to wait
                    send(answer, packet.getSocketAddress());
                }
            } catch (Exception e) {
                // closed, or a packet it cannot read: a BMC drops it
            }
        }
    }

    private void send(byte[] data, SocketAddress to) throws Exception {
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private byte[] answer(byte[] in) throws Exception {
        if (in[4] == 0x00) {
            // IPMI v1.5 without authentication: only Get Channel Authentication Capabilities
            byte[] msg = Arrays.copyOfRange(in, 14, 14 + (in[13] & 0xFF));
            byte[] reply = lanReply(msg, new byte[]{0x00, 0x01, (byte) 0x80, 0x04, 0x02, 0x00, 0x00, 0x00, 0x00});
            ByteArrayOutputStream out = header();
            out.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
            out.write(reply.length);
            out.write(reply);
            return out.toByteArray();
        }
        // The session ID and session sequence number of an incoming message are never read, so any
        // sequence is accepted, unlike a real BMC, which drops packets outside its sequence window
        // or for a session it does not know.
        int type = in[5] & 0x3F;
        boolean encrypted = (in[5] & 0x80) != 0;
        boolean signed = (in[5] & 0x40) != 0;
        int length = (in[14] & 0xFF) | (in[15] & 0xFF) << 8;
        byte[] payload = Arrays.copyOfRange(in, 16, 16 + length);
        if (signed) {
            int end = in.length - 12;
            byte[] code = Arrays.copyOf(hmac(k1, Arrays.copyOfRange(in, 4, end)), 12);
            if (!Arrays.equals(code, Arrays.copyOfRange(in, end, in.length))) {
                return null;
            }
        }
        if (encrypted) {
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k2, 0, 16, "AES"), new IvParameterSpec(payload, 0, 16));
            byte[] plain = aes.doFinal(payload, 16, payload.length - 16);
            payload = Arrays.copyOf(plain, plain.length - 1 - (plain[plain.length - 1] & 0xFF));
        }
        switch (type) {
            case 0x10:
                return v20(0x11, false, openSession(payload));
            case 0x12:
                return v20(0x13, false, rakp2(payload));
            case 0x14:
                return v20(0x15, false, rakp4(payload));
            case 0x00:
                return v20(0x00, signed, lanReply(payload, command(payload)));
            default:
                return null;
        }
    }

    private byte[] openSession(byte[] p) {
        consoleId = Arrays.copyOfRange(p, 4, 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(p[0]);
        out.write(0);
        out.write(4);
        out.write(0);
        out.writeBytes(consoleId);
        out.writeBytes(bmcId);
        out.writeBytes(Arrays.copyOfRange(p, 8, 32));
        return out.toByteArray();
    }

    private byte[] rakp2(byte[] p) throws Exception {
        consoleRandom = Arrays.copyOfRange(p, 8, 24);
        // The requested role is stored and signed into the RAKP exchange but never checked against
        // the user, whereas a real BMC refuses a privilege level the user does not hold.
        role = p[24];
        user = Arrays.copyOfRange(p, 28, 28 + (p[27] & 0xFF));
        bmcRandom = new byte[16];
        random.nextBytes(bmcRandom);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(p[0]);
        boolean known = username.equals(new String(user, StandardCharsets.UTF_8));
        out.write(known ? 0 : 0x0D);
        out.write(0);
        out.write(0);
        out.writeBytes(consoleId);
        if (known) {
            out.writeBytes(bmcRandom);
            out.writeBytes(guid);
            out.writeBytes(hmac(key(), concat(consoleId, bmcId, consoleRandom, bmcRandom, guid, new byte[]{role, (byte) user.length}, user)));
        }
        return out.toByteArray();
    }

    private byte[] rakp4(byte[] p) throws Exception {
        byte[] expected = hmac(key(), concat(bmcRandom, consoleId, new byte[]{role, (byte) user.length}, user));
        boolean valid = Arrays.equals(expected, Arrays.copyOfRange(p, 8, 28));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(p[0]);
        out.write(valid ? 0 : 0x0F);
        out.write(0);
        out.write(0);
        out.writeBytes(consoleId);
        if (valid) {
            byte[] sik = hmac(key(), concat(consoleRandom, bmcRandom, new byte[]{role, (byte) user.length}, user));
            k1 = hmac(sik, filled(1));
            k2 = hmac(sik, filled(2));
            sequence = 0;
            out.writeBytes(Arrays.copyOf(hmac(sik, concat(consoleRandom, bmcId, guid)), 12));
        }
        return out.toByteArray();
    }

    /** The answer data (completion code first) of an IPMI request. */
    private byte[] command(byte[] msg) {
        int netFn = (msg[1] & 0xFF) >> 2;
        int cmd = msg[5] & 0xFF;
        byte[] data = Arrays.copyOfRange(msg, 6, msg.length - 1);
        if (netFn == 0x06 && cmd == 0x54) {
            int index = data[2] & 0x3F;
            byte[] part = Arrays.copyOfRange(SUITES, Math.min(index * 16, SUITES.length), Math.min(index * 16 + 16, SUITES.length));
            return concat(new byte[]{0x00, 0x01}, part);
        } else if (netFn == 0x06 && cmd == 0x38) {
            // Channel authentication capabilities are the same fixed bytes whatever channel or
            // privilege level the request names.
            return new byte[]{0x00, 0x01, (byte) 0x80, 0x04, 0x02, 0x00, 0x00, 0x00, 0x00};
        } else if (netFn == 0x06 && cmd == 0x3B) {
            // Set Session Privilege Level grants whatever level is asked for, with no limit from
            // the role the session opened with.
            return new byte[]{0x00, (byte) (data[0] & 0x0F)};
        } else if (netFn == 0x06 && cmd == 0x3C) {
            // Close Session answers success but keeps the session keys and IDs, so later messages
            // of the closed session still verify; a real BMC discards the session.
            return new byte[]{0x00};
        } else if (netFn == 0x00 && cmd == 0x01) {
            return new byte[]{0x00, (byte) (powerOn ? 0x01 : 0x00), 0x00, 0x00};
        } else if (netFn == 0x00 && cmd == 0x02) {
            int power = data[0] & 0x0F;
            controls.add(power);
            if (power == 0 || power == 5) {
                powerOn = false;
            } else if (power == 1) {
                powerOn = true;
            }
            return new byte[]{0x00};
        } else if (netFn == 0x0A && cmd == 0x10) {
            return new byte[]{0x00, (byte) fru.length, (byte) (fru.length >> 8), 0x00};
        } else if (netFn == 0x0A && cmd == 0x11) {
            int offset = (data[1] & 0xFF) | (data[2] & 0xFF) << 8;
            byte[] part = Arrays.copyOfRange(fru, offset, Math.min(offset + (data[3] & 0xFF), fru.length));
            return concat(new byte[]{0x00, (byte) part.length}, part);
        }
        // Any other request, including commands a real BMC supports, gets completion code C1h
        // (invalid command).
        return new byte[]{(byte) 0xC1};
    }

    /** An IPMI LAN response to a request message. */
    private static byte[] lanReply(byte[] rq, byte[] data) {
        byte[] head = {rq[3], (byte) ((rq[1] & 0xFF) | 0x04), 0};
        head[2] = checksum(head, 0, 2);
        byte[] body = concat(new byte[]{rq[0], rq[4], rq[5]}, data, new byte[1]);
        body[body.length - 1] = checksum(body, 0, body.length - 1);
        return concat(head, body);
    }

    private byte[] v20(int type, boolean secured, byte[] payload) throws Exception {
        ByteArrayOutputStream out = header();
        if (secured) {
            int pad = (16 - (payload.length + 1) % 16) % 16;
            byte[] plain = new byte[payload.length + pad + 1];
            System.arraycopy(payload, 0, plain, 0, payload.length);
            for (int i = 0; i < pad; i++) {
                plain[payload.length + i] = (byte) (i + 1);
            }
            plain[plain.length - 1] = (byte) pad;
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k2, 0, 16, "AES"), new IvParameterSpec(iv));
            payload = concat(iv, aes.doFinal(plain));
        }
        out.write(0x06);
        out.write(type | (secured ? 0xC0 : 0));
        out.writeBytes(secured ? consoleId : new byte[4]);
        int seq = secured ? ++sequence : 0;
        out.writeBytes(new byte[]{(byte) seq, (byte) (seq >> 8), (byte) (seq >> 16), (byte) (seq >> 24)});
        out.write(payload.length);
        out.write(payload.length >> 8);
        out.writeBytes(payload);
        if (secured) {
            int pad = (4 - (out.size() - 4 + 2) % 4) % 4;
            for (int i = 0; i < pad; i++) {
                out.write(0xFF);
            }
            out.write(pad);
            out.write(0x07);
            byte[] bytes = out.toByteArray();
            out.writeBytes(Arrays.copyOf(hmac(k1, Arrays.copyOfRange(bytes, 4, bytes.length)), 12));
        }
        return out.toByteArray();
    }

    private static ByteArrayOutputStream header() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x06, 0x00, (byte) 0xFF, 0x07});
        return out;
    }

    private byte[] key() {
        return Arrays.copyOf(password.getBytes(StandardCharsets.UTF_8), 20);
    }

    private static byte[] filled(int value) {
        byte[] bytes = new byte[20];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }

    private static byte checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i];
        }
        return (byte) -sum;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /** FRU inventory: common header, board area and product area with the fields above. */
    private byte[] fru() {
        byte[] board = area(new byte[]{0x01, 0x00, 0x00, 0x00, 0x00, 0x00}, manufacturer, productName, serialNumber, "PN-1", "");
        byte[] product = area(new byte[]{0x01, 0x00, 0x00}, manufacturer, productName, "M-1", "1.0", serialNumber, "", "");
        byte[] header = {0x01, 0x00, 0x00, 0x01, (byte) (1 + board.length / 8), 0x00, 0x00, 0x00};
        header[7] = checksum(header, 0, 7);
        return concat(header, board, product);
    }

    private static byte[] area(byte[] head, String... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(head);
        for (String field : fields) {
            byte[] bytes = field.getBytes(StandardCharsets.US_ASCII);
            out.write(0xC0 | bytes.length);
            out.writeBytes(bytes);
        }
        out.write(0xC1);
        while ((out.size() + 1) % 8 != 0) {
            out.write(0);
        }
        out.write(0);
        byte[] bytes = out.toByteArray();
        bytes[1] = (byte) (bytes.length / 8);
        bytes[bytes.length - 1] = checksum(bytes, 0, bytes.length - 1);
        return bytes;
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        new BmcStandIn(args.length > 0 ? args[0] : "admin", args.length > 1 ? args[1] : "admin");
        System.out.println("BMC stand-in on udp 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
