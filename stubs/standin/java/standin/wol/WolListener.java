/*
 * Stand-in for a LAN host waiting for Wake-on-LAN: a UDP listener on loopback that checks each
 * datagram is a magic packet (6 x 0xFF, then one MAC 16 times) and records the MAC it carries.
 * Start by hand: java -cp <test classpath> standin.wol.WolListener [port]
 */
package standin.wol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WolListener implements AutoCloseable {
    private final DatagramSocket socket;
    private final BlockingQueue<String> macs = new LinkedBlockingQueue<>();

    public WolListener(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::receive, "wol-listener");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Next woken MAC as AA:BB:CC:DD:EE:FF, or null after the timeout. */
    public String nextMac(long timeoutMillis) throws InterruptedException {
        return macs.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private void receive() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            if (isMagic(data)) {
                macs.add(HexFormat.ofDelimiter(":").withUpperCase().formatHex(data, 6, 12));
            }
        }
    }

    private static boolean isMagic(byte[] data) {
        if (data.length != 102) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            if (data[i] != (byte) 0xFF) {
                return false;
            }
        }
        for (int i = 12; i < data.length; i++) {
            if (data[i] != data[6 + (i - 6) % 6]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        WolListener listener = new WolListener(args.length > 0 ? Integer.parseInt(args[0]) : 9009);
        System.out.println("WOL stand-in on 127.0.0.1:" + listener.getPort() + " (set wol.address=127.0.0.1, wol.port to it)");
        while (true) {
            String mac = listener.nextMac(60_000);
            if (mac != null) {
                System.out.println("magic packet for " + mac);
            }
        }
    }
}
