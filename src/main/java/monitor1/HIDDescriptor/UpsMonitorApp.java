/*
 * Shows a UPS battery level and remaining runtime in a Swing window and a system tray icon,
 * refreshed every two seconds from a simulated HID input report. getFields describes where each
 * value lies in a report: report ID, bit offset and bit size. The timer task builds a report and
 * keeps only the fields whose report ID matches byte 0. It decodes each field bit by bit after
 * skipping the ID byte, then posts the text and numbers to the Swing event thread. That thread
 * updates the label and tray icon, which main creates and the timer task shares.
 */
package monitor1.HIDDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class UpsMonitorApp {

    /**
     * One value inside an HID report: the report it belongs to, where its bits sit, and a path
     * whose text the timer uses to decide which reading the value fills.
     */
    static class Field {
        int reportId;
        int usagePage;
        int usage;
        /**
         * Counted from the first byte after the report ID, because the reader adds 8 before
         * extracting.
         */
        int offset; // bit offset
        int size;   // bit size
        String path;
        String unit;
    }

    /**
     * Both fields are in report 6: an 8-bit capacity at payload bits 0–7 and a 32-bit runtime at
     * bits 8–39. With the 8-bit ID skip added, these land on bytes 1 and 2–5 of the mock report.
     */
    static List<Field> getFields() {
        List<Field> f = new ArrayList<>();

        Field cap = new Field();
        cap.reportId = 6;
        cap.usagePage = 0x85;
        cap.usage = 0x66;
        cap.offset = 0;
        cap.size = 8;
        cap.path = "UPS.PowerSummary.RemainingCapacity";
        f.add(cap);

        Field time = new Field();
        time.reportId = 6;
        time.usagePage = 0x85;
        time.usage = 0x68;
        time.offset = 8;
        time.size = 32;
        time.path = "UPS.PowerSummary.RunTimeToEmpty";
        time.unit = "s";
        f.add(time);

        return f;
    }

    /**
     * Bits are read least significant first within each byte, and bytes in ascending order, so a
     * multi-byte field is little-endian. For example, bitOffset 16 and bitSize 32 read bytes 2 to
     * 5, and byte 2 becomes the lowest 8 bits. The result is not sign-extended.
     */
    static long extract(byte[] report, int bitOffset, int bitSize) {
        long value = 0;
        for (int i = 0; i < bitSize; i++) {
            int pos = bitOffset + i;
            int bIndex = pos / 8;
            int shift = pos % 8;
            // A field running past the end of the report keeps its remaining high bits at zero.
            if (bIndex >= report.length) break;
            // The shift sign-extends a negative byte, but masking with 1 keeps only the wanted
            // bit, so bytes above 127 still decode correctly.
            int bit = (report[bIndex] >> shift) & 1;
            value |= ((long) bit << i);
        }
        return value;
    }

    // 模拟HID report
    static byte[] mockReport() {
        // 假设：
        // byte0 = Report ID
        // byte1 = battery
        // byte2-5 = runtime
        int battery = 100;
        // Runtime is 0 to 59999 seconds and is written below low byte first, matching how extract
        // reads it.
        int runtime = (int)(Math.random() * 60000);

        return new byte[]{
            6, // report id
            (byte) battery,
            (byte)(runtime & 0xFF),
            (byte)((runtime >> 8) & 0xFF),
            (byte)((runtime >> 16) & 0xFF),
            (byte)((runtime >> 24) & 0xFF)
        };
    }

    /**
     * Whole hours plus leftover whole minutes, with seconds dropped: 3725 gives "1h 2m".
     */
    static String formatTime(long sec) {
        long h = sec / 3600;
        long m = (sec % 3600) / 60;
        return String.format("%dh %dm", h, m);
    }

    /**
     * Draws a 32x16 transparent icon: a battery outline, a terminal nub on the right, and a fill
     * bar scaled to 24 px. The bar is green above 50%, orange from 21% to 50%, and red at 20% or
     * less.
     */
    static Image createBatteryIcon(int percent) {
        int w = 32, h = 16;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();

        g.setColor(Color.BLACK);
        g.drawRect(0, 0, 26, 14);
        g.fillRect(26, 4, 4, 6);

        // Multiplying before dividing keeps integer precision: 37% gives 888/100 = 8 px, and 100%
        // gives the full 24 px.
        int fill = (percent * 24) / 100;

        if (percent > 50) g.setColor(Color.GREEN);
        else if (percent > 20) g.setColor(Color.ORANGE);
        else g.setColor(Color.RED);

        g.fillRect(2, 2, fill, 10);
        g.dispose();

        return img;
    }

    /**
     * Builds the window, adds a tray icon when the platform supports one, then starts the refresh
     * timer. Closing the window exits the JVM.
     */
    public static void main(String[] args) throws Exception {
        List<Field> fields = getFields();

        // ===== UI =====
        JFrame frame = new JFrame("UPS Monitor");
        JLabel label = new JLabel("", SwingConstants.CENTER);
        label.setFont(new Font("Arial", Font.BOLD, 16));
        frame.add(label);
        frame.setSize(250, 120);
        frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // ===== Tray =====
        if (!SystemTray.isSupported()) {
            // Without a tray the window is the only display, so it is shown at once. With a tray
            // it stays hidden until the icon is activated.
            frame.setVisible(true);
        }

        // Starts drawn as full. The first timer tick replaces it with the real level.
        TrayIcon trayIcon = SystemTray.isSupported() ? new TrayIcon(createBatteryIcon(100), "UPS") : null;
        if (trayIcon != null) {
            SystemTray tray = SystemTray.getSystemTray();
            trayIcon.setImageAutoSize(true);

            trayIcon.addActionListener(e -> frame.setVisible(true));
            tray.add(trayIcon);
        }

        // ===== Timer =====
        Timer timer = new Timer();
        // java.util.Timer runs the task on its own non-daemon background thread, which keeps the
        // process alive. The first run is immediate and later runs come every 2000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                byte[] report = mockReport();
                // Masking makes the ID unsigned (0–255) so it compares correctly with
                // Field.reportId.
                int reportId = report[0] & 0xFF;

                // Readings with no matching field stay 0 and display as "0%" and "0h 0m".
                int battery = 0;
                long runtime = 0;

                for (Field f : fields) {
                    if (f.reportId != reportId) continue;

                    long val = extract(report, f.offset + 8, f.size);
                    // 注意：偏移+8跳过reportId

                    if (f.path.contains("RemainingCapacity")) {
                        battery = (int) val;
                    }
                    if (f.path.contains("RunTimeToEmpty")) {
                        runtime = val;
                    }
                }

                String text =
                        "<html>🔋 电量: " + battery + "%<br>" +
                        "⏱ 剩余时间: " + formatTime(runtime) +
                        "</html>";

                // Copies into final locals because the lambda cannot capture the reassigned
                // variables.
                final int b = battery;
                final long r = runtime;
                // Swing components are only touched on the event dispatch thread, so the update is
                // posted there.
                SwingUtilities.invokeLater(() -> {
                    label.setText(text);

                    // 更新托盘
                    if (trayIcon != null) {
                        trayIcon.setImage(createBatteryIcon(b));
                        trayIcon.setToolTip("UPS: " + b + "%, " + formatTime(r));
                    }
                });
            }
        }, 0, 2000); // 每2秒更新
    }
}
