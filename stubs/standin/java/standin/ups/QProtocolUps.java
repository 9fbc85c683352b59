/*
 * Stand-in for a UPS on a serial line: answers the Q-protocol (Blazer, protocol 4) on one end of a
 * pty pair, from the values it holds. Tests change them through the setters; run by hand
 * (java standin.ups.QProtocolUps /tmp/ttyUPS1) it takes "name=value" lines on stdin, e.g.
 * "utilityFail=true" or "inputVolt=0", and "show" prints the next Q1 reply.
 * Commands: PI (NAK unless a protocol id is set), F, Q1, BL, BT, Z; with a protocol id also the
 * Castle set Q6, WA, WC, RT, QP, EB, TD; T, TL, Tnn, CT (battery test), Q (beeper), S..[R....] and
 * C (shutdown); QXG (floating voltage); anything else gets NAK. Set commands get no reply.
 */
package standin.ups;


import standin.PtyDevice;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class QProtocolUps extends PtyDevice {


    private volatile float inputVolt = 230.0f;
    private volatile float outputVolt = 230.0f;
    private volatile int loadPercent = 25;
    private volatile float frequency = 50.0f;
    private volatile float batteryVolt = 13.6f;
    private volatile float temperature = 25.0f;
    private volatile int batteryLevel = 100;
    private volatile int batteryTime = 1800;
    private volatile boolean utilityFail;
    private volatile boolean batteryLow;
    private volatile boolean fault;
    private volatile boolean testInProgress;
    private volatile boolean testFailed;
    private volatile boolean shutdownActive;
    private volatile boolean beeperOn = true;
    /** Floating charge voltage per cell, answered to QXG in hundredths of a volt. */
    private volatile float floatingVolt = 2.25f;
    /** Answered to PI as two hex digits; 0 means the UPS does not know PI (Blazer). */
    private volatile int protocolId;
    /** Every command line received, without its CR. */
    private final List<String> received = new CopyOnWriteArrayList<>();


    public QProtocolUps(String portPath) {
        super(portPath);
    }

    @Override
    protected void serve() {
        StringBuilder line = new StringBuilder();
        byte[] buf = new byte[64];
        while (running) {
            int n = port.readBytes(buf, buf.length);
            for (int i = 0; i < n; i++) {
                char c = (char) (buf[i] & 0xFF);
                if (c == '\r') {
                    String reply = answer(line.toString());
                    line.setLength(0);
                    if (reply != null) {
                        byte[] out = (reply + "\r").getBytes(StandardCharsets.US_ASCII);
                        port.writeBytes(out, out.length);
                    }
                } else if (c != '\n') {
                    line.append(c);
                }
            }
        }
    }

    /** The reply to one command line (without CR), or null for a command that gets none. */
    public String answer(String command) {
        received.add(command);
        switch (command) {
            case "PI":
                return protocolId == 0 ? "NAK" : String.format("(PI%02X", protocolId);
            case "F":
                return String.format(Locale.ROOT, "#220.0 %03d %05.2f %04.1f", 3, 12.0f, 50.0f);
            case "Q1":
                return q1();
            case "BL":
                return String.format("(%03d", batteryLevel);
            case "BT":
                return String.format("(%05d", batteryTime);
            case "Z":
                return testFailed ? "(1" : "(0";
            case "QXG":
                return String.format("(%d", Math.round(floatingVolt * 100));
            case "CT":
                testInProgress = false;
                return null;
            case "Q":
                beeperOn = !beeperOn;
                return null;
            case "C":
                shutdownActive = false;
                return null;
            default:
                break;
        }
        if (protocolId != 0) {
            int watt = loadPercent * 8;
            int va = loadPercent * 10;
            switch (command) {
                case "Q6":
                    return q6();
                case "WA":
                    return String.format("(%06d 000000 000000 %06d 000000 000000 %06d %06d", watt, va, watt, va);
                case "WC":
                    return String.format("(%06d %06d", watt, va);
                case "RT":
                    return String.format("(1/1 230 050 %-30s 20 12 1", "CASTLE-UPS");
                case "QP":
                    return "(E" + (beeperOn ? "A" : "") + "RDO";
                case "EB":
                    return "(02";
                case "TD":
                    return "(07";
                default:
                    break;
            }
        }
        if (command.matches("T|TL|T\\d\\d")) {
            testInProgress = true;
            return null;
        }
        if (command.matches("S(\\.\\d|\\d\\d)(R\\d{4})?")) {
            shutdownActive = true;
            return null;
        }
        return "NAK";
    }

    /** The Q1 status line: (MMM.M NNN.N PPP.P QQQ RR.R SS.S TT.T b7..b0. */
    public String q1() {
        int bits = (utilityFail ? 0x80 : 0) | (batteryLow ? 0x40 : 0) | (fault ? 0x10 : 0) | 0x08
                | (testInProgress ? 0x04 : 0) | (shutdownActive ? 0x02 : 0) | (beeperOn ? 0x01 : 0);
        String status = String.format("%8s", Integer.toBinaryString(bits)).replace(' ', '0');
        return String.format(Locale.ROOT, "(%05.1f %05.1f %05.1f %03d %04.1f %04.1f %04.1f %s",
                inputVolt, inputVolt, outputVolt, loadPercent, frequency, batteryVolt, temperature, status);
    }

    /** The Q6 status line of the PI protocols: voltages, loads, battery, mode and test, fault, warnings. */
    public String q6() {
        char mode = fault ? '6' : testInProgress ? '5' : utilityFail ? '4' : '3';
        int warnings = (utilityFail ? 0x08 : 0) | (batteryLow ? 0x400 : 0);
        return String.format(Locale.ROOT, "(%05.1f 000.0 000.0 %04.1f %05.1f 000.0 000.0 %04.1f %03d 000 000 %05.1f 000.0 %04.1f %05d %03d %c%c 00 %08X 1",
                inputVolt, frequency, outputVolt, frequency, loadPercent, batteryVolt, temperature, batteryTime, batteryLevel,
                mode, testInProgress ? '1' : '4', warnings);
    }

    /** Sets one value by name from a "name=value" line; returns false for an unknown name. */
    public boolean set(String name, String value) {
        switch (name) {
            case "inputVolt" -> inputVolt = Float.parseFloat(value);
            case "outputVolt" -> outputVolt = Float.parseFloat(value);
            case "loadPercent" -> loadPercent = Integer.parseInt(value);
            case "frequency" -> frequency = Float.parseFloat(value);
            case "batteryVolt" -> batteryVolt = Float.parseFloat(value);
            case "floatingVolt" -> floatingVolt = Float.parseFloat(value);
            case "temperature" -> temperature = Float.parseFloat(value);
            case "batteryLevel" -> batteryLevel = Integer.parseInt(value);
            case "batteryTime" -> batteryTime = Integer.parseInt(value);
            case "utilityFail" -> utilityFail = Boolean.parseBoolean(value);
            case "batteryLow" -> batteryLow = Boolean.parseBoolean(value);
            case "fault" -> fault = Boolean.parseBoolean(value);
            case "testInProgress" -> testInProgress = Boolean.parseBoolean(value);
            case "testFailed" -> testFailed = Boolean.parseBoolean(value);
            case "protocolId" -> protocolId = Integer.parseInt(value);
            default -> {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        QProtocolUps ups = new QProtocolUps(args.length > 0 ? args[0] : "/tmp/ttyUPS1");
        ups.start();
        System.out.println("Q-protocol UPS on " + ups.portPath + "; name=value sets a value, show prints Q1");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] kv = line.trim().split("=", 2);
            if ("show".equals(kv[0])) {
                System.out.println(ups.q1() + "  received: " + ups.getReceived().size());
            } else if (kv.length != 2 || !ups.set(kv[0].trim(), kv[1].trim())) {
                System.out.println("unknown: " + line);
            }
        }
        ups.stop();
    }
}
