package gui;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Window;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.comms.SocatPty;
import com.elneza.wp.comms.api.impl.ComPortApiImpl;

import standin.ups.QProtocolUps;

/**
 * The Service Tool window, opened from behind the activation check, against the Q-protocol UPS
 * stand-in on a pty: search, info and meters, a setting, a battery test, the event log export,
 * the language switch and an advanced setting read, after which the meters go on.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServiceToolTest {

    private SocatPty pty;
    private QProtocolUps ups;
    private SoftFrame frame;
    /** Texts of the message boxes the tool showed; a watcher closes them. */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private volatile boolean watching = true;
    /** The Spring context that hutool's SpringUtil held before, given back at the end. */
    private ApplicationContext before;

    @BeforeAll
    void openWindow() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        pty = new SocatPty();
        ups = new QProtocolUps(pty.device);
        ups.start();
        StartUI.i18n.setLocale(Locale.ENGLISH);
        before = SpringUtil.getApplicationContext();
        StartUI.startComms();
        onEdt(() -> {
            frame = new SoftFrame();
            frame.setVisible(true);
        });
        Thread watcher = new Thread(() -> {
            while (watching) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing() && find(d, JOptionPane.class) != null) {
                        messages.add(String.valueOf(find(d, JOptionPane.class).getMessage()));
                        SwingUtilities.invokeLater(d::dispose);
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
    }

    @AfterAll
    void close() {
        watching = false;
        if (frame != null) {
            frame.dispose();
        }
        if (ups != null) {
            ups.stop();
        }
        if (pty != null) {
            pty.close();
        }
        if (before instanceof ConfigurableApplicationContext c) {
            new SpringUtil().setApplicationContext(c);
            new SpringUtil().postProcessBeanFactory(c.getBeanFactory());
        }
    }

    @Test
    @Order(0)
    void searchWithNoDeviceEndsWithNotFound() throws Exception {
        try (SocatPty silent = new SocatPty()) {
            searchOn(silent.program);
        }
        assertThat(text(frame)).contains("No device found");
    }

    @Test
    @Order(1)
    void searchFindsTheUpsOnItsPort() throws Exception {
        searchOn(pty.program);
        assertThat(text(frame)).contains("1 device(s) found", pty.program);
    }

    /** A search on one serial port, as chosen in the search view; returns when it has ended. */
    private void searchOn(String port) throws Exception {
        new Robot().waitForIdle();
        onEdt(() -> {
            SoftFrame.btn_search.doClick();
            // the port as a user adds it to the ports the tool knows (the server's COM port setting)
            ComPortApiImpl.getInstance().addComPort(port);
            JComboBox<String> ports = find(frame, JComboBox.class);
            ports.addItem(port);
            ports.setSelectedItem(port);
            button("bt_SearchOneSerial").doClick();
        });
        onEdt(() -> { });
    }

    @Test
    @Order(2)
    void infoAndMetersShowTheUpsValues() throws Exception {
        ups.setInputVolt(231.4f);
        onEdt(() -> SoftFrame.btn_UPSinfo.doClick());
        assertThat(text(frame)).contains("220", "50", "serial");
        onEdt(() -> SoftFrame.btn_input.doClick());
        assertThat(waitFor("231.4")).contains("231.4");
    }

    @Test
    @Order(3)
    void buzzerSettingAndBatteryTestReachTheUps() throws Exception {
        onEdt(() -> SoftFrame.btn_setmeter.doClick());
        onEdt(() -> {
            // the audible alarm off: the radio button before the confirm button
            AbstractButton confirm = button("btn_SetBuzerAlarm");
            List<Component> row = List.of(confirm.getParent().getComponents());
            ((AbstractButton) row.get(row.indexOf(confirm) - 1)).setSelected(true);
            confirm.doClick();
        });
        untilEnabled("btn_SetBuzerAlarm");
        onEdt(() -> SoftFrame.btn_control.doClick());
        onEdt(() -> button("btn_BatteryTest").doClick());
        untilEnabled("btn_BatteryTest");
        assertThat(ups.getReceived()).contains("Q", "T");
        assertThat(ups.isBeeperOn()).isFalse();
    }

    @Test
    @Order(4)
    void eventLogExportWritesItsFile() throws Exception {
        java.io.File file = new java.io.File("EventsLog.txt");
        file.delete();
        onEdt(() -> SoftFrame.btn_eventlog.doClick());
        onEdt(() -> button("btn_ExportEvents").doClick());
        untilEnabled("btn_ExportEvents");
        assertThat(file).exists();
    }

    @Test
    @Order(5)
    void languageSwitchChangesTheLabelsAndIsKept() throws Exception {
        onEdt(() -> SoftFrame.btn_language.doClick());
        onEdt(() -> {
            find(frame, JComboBox.class).setSelectedItem("Chinese");
            button("bt_SetLanguage").doClick();
        });
        assertThat(SoftFrame.btn_search.getText()).isEqualTo("\u641c\u7d22");
        assertThat(GUITools.readLanguageCfg("Language")).isEqualTo("Chinese");
    }

    @Test
    @Order(6)
    void floatingVoltReadAndTheMetersGoOn() throws Exception {
        ups.setFloatingVolt(2.31f);
        onEdt(() -> SoftFrame.btn_advancemeter.doClick());
        onEdt(() -> button("bt_GetFloatingVolt").doClick());
        untilEnabled("bt_GetFloatingVolt");
        assertThat(text(frame)).contains("2.31");
        ups.setInputVolt(228.6f);
        onEdt(() -> SoftFrame.btn_input.doClick());
        assertThat(waitFor("228.6")).contains("228.6");
    }

    private String waitFor(String expected) throws Exception {
        for (int i = 0; i < 100 && !text(frame).contains(expected); i++) {
            Thread.sleep(100);
        }
        return text(frame);
    }

    /** The device work runs off the event thread; its button comes back when it has ended. */
    private void untilEnabled(String command) throws Exception {
        for (int i = 0; i < 300 && !button(command).isEnabled(); i++) {
            Thread.sleep(100);
        }
        onEdt(() -> { });
    }

    private void onEdt(Runnable r) throws Exception {
        FutureTask<Void> task = new FutureTask<>(r, null);
        SwingUtilities.invokeLater(task);
        task.get(90, TimeUnit.SECONDS);
    }

    private AbstractButton button(String command) {
        return all(frame, AbstractButton.class).stream().filter(b -> command.equals(b.getActionCommand())).findFirst().orElseThrow();
    }

    private static <T> T find(Container c, Class<T> type) {
        List<T> list = all(c, type);
        return list.isEmpty() ? null : list.get(0);
    }

    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> list = new CopyOnWriteArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                list.add(type.cast(child));
            }
            if (child instanceof Container cc) {
                list.addAll(all(cc, type));
            }
        }
        return list;
    }

    private static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Component child : all(c, Component.class)) {
            if (child.isShowing() && child instanceof JLabel l) {
                sb.append(l.getText()).append('\n');
            } else if (child.isShowing() && child instanceof JTextComponent t) {
                sb.append(t.getText()).append('\n');
            } else if (child.isShowing() && child instanceof AbstractButton b) {
                sb.append(b.getText()).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    @Order(7)
    void meterFieldsHaveTheirFullWidthOnTheFirstShowing() throws Exception {
        List<Integer> missing = new CopyOnWriteArrayList<>();
        onEdt(() -> {
            SoftFrame.btn_input.doClick();
            all(frame, javax.swing.JTextField.class).stream().filter(Component::isShowing)
                    .forEach(f -> missing.add(f.getPreferredSize().width - f.getWidth()));
        });
        assertThat(missing).isNotEmpty().allMatch(m -> m <= 0);
    }

    @Test
    @Order(8)
    void floatingVoltSettingReachesTheUps() throws Exception {
        onEdt(() -> {
            SoftFrame.btn_advancemeter.doClick();
            AbstractButton set = button("bt_SetFloatingVolt");
            List<Component> row = List.of(set.getParent().getComponents());
            ((JTextComponent) row.get(row.indexOf(set) - 1)).setText("2.28");
            set.doClick();
        });
        untilEnabled("bt_SetFloatingVolt");
        for (int i = 0; i < 100 && !ups.getReceived().contains("QXG228"); i++) {
            Thread.sleep(100);
        }
        assertThat(ups.getReceived()).contains("QXG228");
    }
}
