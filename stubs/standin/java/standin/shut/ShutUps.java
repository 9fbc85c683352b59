/*
 * Stand-in for a UPS speaking SHUT (USB HID requests framed over RS-232) on one end of a pty pair.
 * It answers the SHUT synchronisation bytes, GET_DESCRIPTOR (HID and report descriptor),
 * GET_REPORT and SET_REPORT of Feature reports, from reports it holds. Its report descriptor is
 * the one the UPSHidPath tool holds; set(path, value) changes the value of one field. Run by hand
 * (java standin.shut.ShutUps /tmp/ttyShut) it takes "path=value" lines on stdin.
 * Frames both ways: [type, 0x80 on the last][data length in both nibbles][data, 8 bytes at most][XOR of the data].
 */
package standin.shut;

import standin.PtyDevice;
import brasanex.shut.parser.HIDData;
import brasanex.shut.parser.HIDParser;


import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import monitor1.HIDDescriptor.UPSHidPath;

public class ShutUps extends PtyDevice {

    private static final int SYNC = 0x16;
    private static final int SYNC_OFF = 0x18;
    private static final int ACK = 0x06;
    private static final int NAK = 0x15;

    private final byte[] descriptor = UPSHidPath.DESCRIPTOR;
    private final List<HIDData> fields;
    /** Feature reports by id, the id in byte 0. */
    private final Map<Integer, byte[]> reports = new ConcurrentHashMap<>();
    /** Every request received: the 8 setup bytes as hex. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Frames with a wrong checksum. */
    private volatile int badFrames;

    private final Deque<byte[]> replyFrames = new ArrayDeque<>();
    private byte[] lastFrame;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private byte[] setReport;


    public ShutUps(String portPath) {
        super(portPath);
        HIDParser parser = new HIDParser();
        parser.parse(descriptor);
        fields = parser.getData();
        parser.getReportSizes().forEach((id, size) -> {
            byte[] report = new byte[size];
            report[0] = (byte) (int) id;
            reports.put(id, report);
        });
    }

    /** Sets the value of the Feature field with this path, such as "UPS.PowerSummary.RemainingCapacity". */
    public void set(String path, long value) {
        HIDData f = fields.stream().filter(d -> d.getPath().equals(path) && d.getReportType() == HIDData.TYPE_FEATURE)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no field " + path));
        byte[] report = reports.get(f.getReportId());
        for (int bit = 0; bit < f.getSize(); bit++) {
            int pos = 8 + f.getOffset() + bit;
            if ((value >> bit & 1) == 1) {
                report[pos / 8] |= (byte) (1 << (pos % 8));
            } else {
                report[pos / 8] &= (byte) ~(1 << (pos % 8));
            }
        }
    }

    public byte[] getReport(int id) {
        return reports.get(id).clone();
    }

    public List<String> getRequests() {
        return requests;
    }

    public int getBadFrames() {
        return badFrames;
    }

    @Override
    protected void serve() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        while (running) {
            int n = port.readBytes(buf, buf.length);
            for (int i = 0; i < n; i++) {
                int b = buf[i] & 0xFF;
                if (frame.size() == 0) {
                    if (b == 0x01 || b == 0x81) {
                        frame.write(b);
                    } else if (b == SYNC || b == SYNC_OFF) {
                        send(b);
                    } else if (b == ACK) {
                        sendNextFrame();
                    } else if (b == NAK && lastFrame != null) {
                        port.writeBytes(lastFrame, lastFrame.length);
                    }
                    continue;
                }
                frame.write(b);
                byte[] f = frame.toByteArray();
                if (f.length >= 2 && f.length == (f[1] & 0x0F) + 3) {
                    frame.reset();
                    onFrame(f);
                }
            }
        }
    }

    private void onFrame(byte[] f) {
        int len = f[1] & 0x0F;
        byte xor = 0;
        for (int i = 0; i < len; i++) {
            xor ^= f[2 + i];
        }
        if ((f[1] >> 4 & 0x0F) != len || xor != f[2 + len]) {
            badFrames++;
            request.reset();
            send(NAK);
            return;
        }
        request.write(f, 2, len);
        boolean last = (f[0] & 0x80) != 0;
        byte[] data = request.toByteArray();
        if (setReport != null && last) {
            // the data of a SET_REPORT
            request.reset();
            int id = setReport[2] & 0xFF;
            byte[] report = reports.get(id);
            if (report != null && data.length == report.length) {
                System.arraycopy(data, 0, report, 0, data.length);
            }
            setReport = null;
            send(ACK);
        } else if (data.length == 8 && (last || data[1] == 0x09)) {
            request.reset();
            requests.add(hex(data));
            answer(data);
        } else if (last) {
            request.reset();
            send(NAK);
        }
    }

    /** Answers one setup packet: bmRequestType, bRequest, wValue (low, high), wIndex, wLength. */
    private void answer(byte[] setup) {
        int type = setup[0] & 0xFF;
        int req = setup[1] & 0xFF;
        int valueLow = setup[2] & 0xFF;
        int valueHigh = setup[3] & 0xFF;
        if (type == 0x21 && req == 0x09 && reports.containsKey(valueLow)) {
            setReport = setup;
            send(ACK);
        } else if (type == 0x81 && req == 0x06 && valueHigh == 0x21) {
            reply(new byte[] {9, 0x21, 0x10, 0x01, 0, 1, 0x22, (byte) descriptor.length, (byte) (descriptor.length >> 8)});
        } else if (type == 0x81 && req == 0x06 && valueHigh == 0x22) {
            reply(descriptor);
        } else if (type == 0xA1 && req == 0x01 && reports.containsKey(valueLow)) {
            reply(reports.get(valueLow).clone());
        } else {
            send(NAK);
        }
    }

    /** ACK, then the data in frames of 8 bytes; each next frame goes out on the host's ACK. */
    private void reply(byte[] data) {
        replyFrames.clear();
        for (int off = 0; off < data.length; off += 8) {
            int n = Math.min(8, data.length - off);
            byte[] f = new byte[n + 3];
            f[0] = (byte) (0x01 | (off + n >= data.length ? 0x80 : 0));
            f[1] = (byte) (n << 4 | n);
            System.arraycopy(data, off, f, 2, n);
            for (int i = 0; i < n; i++) {
                f[2 + n] ^= f[2 + i];
            }
            replyFrames.add(f);
        }
        send(ACK);
        sendNextFrame();
    }

    private void sendNextFrame() {
        lastFrame = replyFrames.poll();
        if (lastFrame != null) {
            port.writeBytes(lastFrame, lastFrame.length);
        }
    }

    private void send(int b) {
        port.writeBytes(new byte[] {(byte) b}, 1);
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        ShutUps ups = new ShutUps(args.length > 0 ? args[0] : "/tmp/ttyShut");
        ups.start();
        System.out.println("SHUT UPS on " + ups.portPath + "; path=value sets a Feature value");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] kv = line.trim().split("=", 2);
            try {
                ups.set(kv[0].trim(), Long.parseLong(kv[1].trim()));
            } catch (RuntimeException e) {
                System.out.println("unknown: " + line);
            }
        }
        ups.stop();
    }
}
