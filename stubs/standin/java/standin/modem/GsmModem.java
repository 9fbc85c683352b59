/*
 * Stand-in for a GSM modem on a serial line: answers the AT commands the SMS code sends (AT, AT+CPIN?,
 * AT+CPIN=<pin>, AT+CMGF=<mode>, AT+CMGS=<length> followed by the PDU and Ctrl-Z) on one end of a pty
 * pair, with echo off. It checks the PDU length given to AT+CMGS against the PDU as a real modem does,
 * and records every PDU it accepts. Other commands (such as the CDMA AT+WSCL) get ERROR.
 * A PIN, when set, must be entered with AT+CPIN before a message is accepted.
 * Start by hand: java standin.modem.GsmModem /tmp/ttyModem [pin]  (prints each PDU it receives)
 */
package standin.modem;


import standin.PtyDevice;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GsmModem extends PtyDevice {

    /** The SIM PIN; null means the SIM is not locked. */
    private volatile String pin;
    private volatile boolean simUnlocked;
    private volatile int messageFormat = 1;
    /** Every PDU accepted by AT+CMGS, as hex text. */
    private final List<String> pdus = new CopyOnWriteArrayList<>();
    /** Every command line received, without its CR. */
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** The length given to AT+CMGS while the modem waits for the PDU; -1 otherwise. */
    private int pduLength = -1;
    private int reference;

    public GsmModem(String portPath) {
        super(portPath);
    }

    @Override
    protected void serve() {
        StringBuilder line = new StringBuilder();
        byte[] buf = new byte[256];
        while (running) {
            int n = port.readBytes(buf, buf.length);
            for (int i = 0; i < n; i++) {
                char c = (char) (buf[i] & 0xFF);
                String reply = null;
                if (pduLength >= 0 && c == 0x1A) {
                    reply = submit(line.toString().trim());
                    line.setLength(0);
                } else if (pduLength >= 0 && c == 0x1B) {
                    pduLength = -1;
                    line.setLength(0);
                    reply = "\r\nOK\r\n";
                } else if (pduLength < 0 && c == '\r') {
                    reply = answer(line.toString().trim());
                    line.setLength(0);
                } else if (c != '\n') {
                    line.append(c);
                }
                if (reply != null) {
                    byte[] out = reply.getBytes(StandardCharsets.US_ASCII);
                    port.writeBytes(out, out.length);
                }
            }
        }
    }

    /** The reply to one command line (without CR). */
    String answer(String command) {
        received.add(command);
        String upper = command.toUpperCase();
        if (upper.isEmpty()) {
            return null;
        }
        if (upper.equals("AT")) {
            return "\r\nOK\r\n";
        }
        if (upper.equals("AT+CPIN?")) {
            return "\r\n+CPIN: " + (locked() ? "SIM PIN" : "READY") + "\r\n\r\nOK\r\n";
        }
        if (upper.startsWith("AT+CPIN=")) {
            if (pin != null && pin.equals(command.substring(8).replace("\"", ""))) {
                simUnlocked = true;
                return "\r\nOK\r\n";
            }
            return "\r\n+CME ERROR: 16\r\n";
        }
        if (upper.matches("AT\\+CMGF=[01]")) {
            messageFormat = upper.charAt(8) - '0';
            return "\r\nOK\r\n";
        }
        if (upper.matches("AT\\+CMGS=\\d+") && messageFormat == 0) {
            if (locked()) {
                return "\r\n+CME ERROR: 11\r\n";
            }
            pduLength = Integer.parseInt(upper.substring(8));
            return "\r\n> ";
        }
        return "\r\nERROR\r\n";
    }

    /** Takes the PDU sent after AT+CMGS: its length without the SMSC part must match. */
    private String submit(String pdu) {
        int expected = pduLength;
        pduLength = -1;
        if (!pdu.matches("([0-9A-Fa-f]{2})+")) {
            return "\r\n+CMS ERROR: 304\r\n";
        }
        int smscLength = Integer.parseInt(pdu.substring(0, 2), 16);
        if (pdu.length() / 2 - 1 - smscLength != expected) {
            return "\r\n+CMS ERROR: 304\r\n";
        }
        pdus.add(pdu.toUpperCase());
        reference = (reference + 1) % 256;
        return "\r\n+CMGS: " + reference + "\r\n\r\nOK\r\n";
    }

    private boolean locked() {
        return pin != null && !simUnlocked;
    }

    public static void main(String[] args) throws Exception {
        GsmModem modem = new GsmModem(args.length > 0 ? args[0] : "/tmp/ttyModem");
        if (args.length > 1) {
            modem.setPin(args[1]);
        }
        modem.start();
        System.out.println("GSM modem on " + modem.portPath);
        for (int seen = 0; ; Thread.sleep(200)) {
            while (seen < modem.getPdus().size()) {
                System.out.println("PDU " + modem.getPdus().get(seen++));
            }
        }
    }
}
