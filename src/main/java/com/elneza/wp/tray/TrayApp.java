/*
 * Runs a tray companion for a local service and keeps its state in step with that service. The
 * constructor first enforces a single instance through a file lock and a PID file, then on a
 * background thread either reads app info from an already open service port or starts the service.
 * main starts run on another thread, which keeps an SSE client attached while disconnected and
 * flips connected when port reachability changes. SSE events arrive in handle and become locale
 * switches, countdown or device messages, or script runs. The tray and this class exchange the
 * "server", "connection", "appTitle" and "language" properties through tray.pcs, where this object
 * is registered as a listener.
 */
package com.elneza.wp.tray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elneza.wp.tray.sse.EventHandler;
import com.elneza.wp.tray.sse.HttpClientFactory;
import com.elneza.wp.tray.sse.SSEClient;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class TrayApp implements PropertyChangeListener, Runnable, EventHandler {
    
    /**
     * Set from the "debug" system property in main; printLog writes nothing unless it is true.
     */
    static boolean debug = false;
    /**
     * Static and shared by all threads. It becomes true once the info endpoint answers 200, and
     * false when initAppInfos throws or a "connection" event arrives while disconnected; the
     * polling loops in onTrayStartup and propertyChange stop on it.
     */
    static boolean available;
    private TrayUI tray = null;
    /**
     * Volatile because run writes it while the SSE worker and the app-info poller read it; only
     * run changes its value.
     */
    private volatile boolean connected;    
    private SSEClient sseClient;
    private String appTitle;
    private AlertDialog dialog;
    /**
     * Time of the last startWinpower call. It stays 0 until a start, so the 6-second grace in run
     * only delays state changes after a start.
     */
    private long started = 0;
    
    /**
     * checkProcess may end the JVM before anything else happens. Without system tray support, tray
     * stays null and every message falls back to dialogs, wall or the debug log.
     */
    public TrayApp() {
        checkProcess();
        if (SystemTray.isSupported()) {
            AppUtils.setLocale(Locale.getDefault());
            tray = new TrayUI();
            tray.pcs.addPropertyChangeListener(this);
        }
        // Startup runs off the calling thread so the constructor returns at once; any exception it
        // throws is dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onTrayStartup();
                } catch (Exception ignore) {
                    // nothing to do
                }
            }
        }).start();
    }
    
    /**
     * Exits with 1 when the lock file cannot be created, opened or locked with an exception, and
     * with 0 when tryLock returns null or the PID file names a live process. Only then is this
     * process's id written to the PID file.
     */
    private void checkProcess() {
        File lockFile = Constant.LOCK_FILE;
        boolean ok = false;
        try {
            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }
            final Path path = Paths.get(lockFile.getPath());
            final FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE);
            final FileLock lock = channel.tryLock();
            if (lock != null && lock.isValid()) {
                // The hook releases the lock and removes the lock and PID files at JVM exit.
                Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            lock.close();
                            lockFile.delete();
                            Constant.PID_FILE.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }  
                    }
                }));
                ok = true;
            }
        } catch (Exception e) {
            System.err.println("Tray cannot open lock file: " + e);
            System.exit(1);
        }
        int pid = FileUtils.readValue(Constant.PID_FILE); 
        if (!ok || AppUtils.isRunning(pid)) {
            System.err.println("Winpower tray is already running");
            System.exit(0);
        }
        pid = AppUtils.getProcessId();
        FileUtils.writeValue(Constant.PID_FILE, pid);
        // On other systems the PID file is also removed by deleteOnExit, in addition to the hook.
        if (!SystemUtils.IS_OS_WINDOWS) {
            Constant.PID_FILE.deleteOnExit();
        }
    }
    
    /**
     * An open port means something already listens there. It waits 4 s, then makes up to 6 info
     * requests 1 s apart, about 10 s in all. If none succeeds, the port.occupied_message text with
     * the port number is shown, or printed in English on stderr.
     */
    private void onTrayStartup() throws Exception {
        final int port = AppUtils.getServicePort();
        if (AppUtils.isPortOpen(port)) {
            Thread.sleep(4000);
            for (int i = 0; (!available) && i < 6; i++) {
                initAppInfos();
                Thread.sleep(1000);
            }
            if (!available) {
                if (Desktop.isDesktopSupported()) {
                    String message = AppUtils.getText("port.occupied_message",
                            String.valueOf(port));
                    JTextArea aText = new JTextArea(4, 30);
                    aText.setLineWrap(true);
                    aText.setEditable(false);
                    aText.setText(message);
                    aText.setOpaque(false);
                    Frame rootFrame = JOptionPane.getRootFrame();
                    rootFrame.setAlwaysOnTop(true);
                    JOptionPane.showMessageDialog(rootFrame, aText);
                } else {
                    String message = AppUtils.getText("port.occupied_message", Locale.ENGLISH,
                            new Object[] { String.valueOf(port) });
                    System.err.println(message);
                }
            }
        } else {
            startWinpower();
        }
    }
    
    /**
     * Clears the YAML cache and stamps started for run's grace period. Windows starts the service
     * through an elevated sc.exe call; Linux and macOS run "agent start" from the app home, quoted
     * by normalize when the path has a space.
     */
    private void startWinpower() {
        YamlUtils.clearCache();
        started = System.currentTimeMillis();
        if (SystemUtils.IS_OS_WINDOWS) {
            String[] cmd = new String[] { "powershell.exe", "Start-Process", "sc.exe",
                    "-ArgumentList", "start,WinpowerG2Service", "-Verb", "RunAs" };
            AppUtils.exec(cmd, 20);
        } else if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC) {
            String[] cmd = new String[] { normalize(AppUtils.getAppHome() + "/agent"),
                    "start", "&" };
            AppUtils.exec(cmd, 20);
        } else {
            String msg = String.format("OS '%s' is not supported", SystemUtils.OS_NAME);
            printLog(msg);
        }
    } 
    
    /**
     * The first call builds an AlertDialog and shows it on the event thread; later calls reuse it
     * through update, also on the event thread, so only one alert dialog exists.
     */
    private void showMessageInDialog(String title, String message)  {       
        if (dialog == null) {
            dialog = new AlertDialog(title, message);
            SwingUtilities.invokeLater(dialog);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dialog.update(title, message);
                }
            });
        }
    }
    
    /**
     * Builds a 320x180 modal dialog over the always-on-top root frame. Closing only hides it, so
     * update can show it again with new text.
     */
    class AlertDialog implements Runnable {
        private JDialog dialog;
        private JTextArea aText;
        private String title;
        private String message;
        
        AlertDialog(String dialogTitle, String dialogMessage) {
            title = dialogTitle;
            message = dialogMessage;
        }

        @Override
        public void run() {
            aText = new JTextArea();
            aText.setLineWrap(true);
            aText.setEditable(false);
            aText.setText(message);
            aText.setBackground(Color.LIGHT_GRAY);
            try {
                JOptionPane pane = new JOptionPane(aText, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, null, null);
                Frame rootFrame = JOptionPane.getRootFrame();
                rootFrame.setAlwaysOnTop(true);
                pane.setComponentOrientation(rootFrame.getComponentOrientation());
                dialog = pane.createDialog(rootFrame, title);  
                dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
                dialog.setModal(true);
                dialog.setSize(new Dimension(320, 180));
                dialog.setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Blank title or message is ignored. Before run has built the dialog, the values are only
         * stored for run to display.
         */
        public void update(String title, String message) {
            if (StringUtils.isNotBlank(title) && StringUtils.isNotBlank(message)) {
                if (dialog == null) {
                    this.title = title;
                    this.message = message;
                } else {
                    dialog.setTitle(title);
                    aText.setText(message);
                    aText.updateUI();
                    if (!dialog.isVisible()) {
                        dialog.setVisible(true);
                    }
                }
                
            }
        }
    }
    
    /**
     * A null title becomes "WinpowerG2". With a tray, macOS gets the dialog and other systems a
     * warning balloon. Without a tray, a desktop gets the dialog, Linux a wall broadcast, and
     * anything else only the debug log.
     */
    private void showMessage(String title, String message) {
        title = StringUtils.defaultString(title, "WinpowerG2");
        if (tray != null) {
            if (SystemUtils.IS_OS_MAC) {
                showMessageInDialog(title, message);
                return;
            }
            tray.showMessage(title, message, TrayIcon.MessageType.WARNING);
        } else {
            if (Desktop.isDesktopSupported()) {
                showMessageInDialog(title, message);
            } else if (SystemUtils.IS_OS_LINUX) {
                try {
                    Runtime.getRuntime().exec(new String[] {"wall", message});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                printLog("Os is not supported to show message: " + message);
            }
        }
    }
    
    /**
     * Cleans "." and ".." segments and wraps the result in quotes when it holds a space, so
     * "/opt/my app/./agent" becomes "\"/opt/my app/agent\"".
     */
    public static String normalize(String path) {
        path = FilenameUtils.normalize(path);
        if (path.indexOf(' ') >= 0) {
            path = "\"" + path + "\"";
        }
        return path;
    }
    
    /**
     * Windows issues an elevated sc.exe stop and returns true once that call returns. Elsewhere it
     * posts config/localAuth.json to the shutdown endpoint with a 5 s timeout, and only status 200
     * counts. Any exception gives false, which propertyChange reports in a warning dialog.
     */
    private boolean stopWinpower() {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                String[] cmd = new String[] { "powershell.exe", "Start-Process", "sc.exe",
                        "-ArgumentList", "stop,WinpowerG2Service", "-Verb", "RunAs" };
                AppUtils.exec(cmd, 10);
                YamlUtils.clearCache();
                Thread.sleep(1);
                return true;
            } else {
                final String url = String.format("%s/api/v1/app/shutdown", AppUtils.getBaseUrl());
                final String json = FileUtils.read(
                        new File(AppUtils.getAppHome(), "config/localAuth.json"));
                HttpRequest request = HttpRequest.newBuilder().uri(new URI(url))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .timeout(Duration.ofSeconds(5)).build();
                HttpResponse<String> response = HttpClientFactory.getHttpClient().send(request,
                        HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    return false;
                }
                YamlUtils.clearCache();
                Thread.sleep(1);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * A 200 reply sets available even without data. With data.name, it sets appTitle and, given a
     * tray, publishes "name version" and switches the locale from defaultLanguage: "zh-CN" becomes
     * "zh_CN". Other statuses leave available unchanged, and exceptions set it false.
     */
    @SuppressWarnings("unused")
    private void initAppInfos() {        
        try {
            String url = String.format("%s/api/v1/app/info", AppUtils.getBaseUrl());
            HttpRequest request = HttpRequest.newBuilder().uri(new URI(url)).header("Accept", "application/json")
                    .GET().timeout(Duration.ofSeconds(5)).build();
            HttpResponse<String> response = HttpClientFactory.getHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                JSONObject json = JSON.parseObject(response.body());
                JSONObject data = json.getJSONObject("data");
                if (data != null && data.containsKey("name")) {
                    String name = data.getString("name");
                    String version = data.getString("version");
                    appTitle = name;
                    if (tray != null) {
                        tray.pcs.firePropertyChange("appTitle", null, String.format("%s %s", name, version));
                        Locale oldLang = AppUtils.getLocale();
                        Locale newLang = LocaleUtils.toLocale(StringUtils.replace(data.getString("defaultLanguage"), "-", "_"));
                        if (!ObjectUtils.equals(oldLang, newLang)) {
                            AppUtils.setLocale(newLang);
                            tray.pcs.firePropertyChange("language", oldLang, newLang);
                        }
                    } 
                    data.clear();
                    data = null;
                }
                json.clear();
                json = null;
                available = true;
                if (tray != null) {
                    tray.pcs.firePropertyChange("service", false, true);
                }
            }
        } catch (Exception ignore) {
            available = false;
        }
    }
    
    /**
     * Shuts down any previous client first, so only one stream feeds handle; the id query
     * parameter is Constant.CLIENT_ID.
     */
    private void initSSEClient() {
        if (sseClient != null) {
            sseClient.shutdown();
            sseClient = null;
        }
        String url = String.format("%s/api/v1/alarmSub/connect?id=%s", AppUtils.getBaseUrl(), Constant.CLIENT_ID);
        sseClient = HttpClientFactory.create(url, this);
        sseClient.start();
    }
    
    /**
     * Called on the SSE worker thread for each event; the first key found among lang,
     * shutdownWarning and exeScript selects the branch, and anything else is read as deviceEvent.
     * For example, {"shutdownWarning":{"remainTime":30,"isShutdown":true}} shows countdown.message
     * with 30 and the shutdown text. Parse errors, or an event with none of these keys, end in the
     * catch and print a stack trace.
     */
    @Override
    public void handle(String data) {
        // This fires a "connection" event but does not set connected; only run changes that field.
        if (!connected && tray != null) {
            tray.pcs.firePropertyChange("connection", false, true);
        }
        printLog("Receive SSE: " +  data);
        JSONObject json = null;
        try {
            json = JSON.parseObject(data);
            if (json.containsKey("lang")) {
                Locale oldLang = AppUtils.getLocale();
                Locale newLang = LocaleUtils.toLocale(StringUtils.replace(json.getString("lang"), "-", "_"));
                if (!ObjectUtils.equals(oldLang, newLang)) {
                    AppUtils.setLocale(newLang);
                    if (tray != null) {
                        tray.pcs.firePropertyChange("language", oldLang, newLang);
                    }
                }
                return;
            } else if (json.containsKey("shutdownWarning")) {
                JSONObject warning = json.getJSONObject("shutdownWarning");
                int time = warning.getIntValue("remainTime");
                String action = warning.getBooleanValue("isShutdown") ? AppUtils.getText("countdown.shutdown") : AppUtils.getText("countdown.sleep");
                showMessage(appTitle, AppUtils.getText("countdown.message", time, action));
                warning = null;
            }else if (json.containsKey("exeScript")) {
                JSONObject pathData = json.getJSONObject("exeScript");
                String path = pathData.getString("exePath");
                JSONArray cmdArray = pathData.getJSONArray("cmd");
                String[] cmds = cmdArray.toJavaObject(String[].class);
                System.out.println("cmd:"+Arrays.toString(cmds));
                // A missing timeout reads as 0, and runScriptCmd waits that many seconds. The
                // script only runs when exePath is not empty.
                int timeout = pathData.getIntValue("timeout");
                if (StringUtils.isNotEmpty(path)){
                    ScriptUtils.runScriptCmd(cmds,path,timeout);
                }
   
                pathData = null;
            } else {
                JSONObject event = json.getJSONObject("deviceEvent");
                String message = new StringBuilder(80).append(event.getString("startTime"))
                        .append("\n").append(event.getString("message")).toString();
                showMessage(appTitle, message);
                event = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (json != null) {
                json.clear();
                json = null;
            }
        }
    }

    /**
     * Ends at once if no service port is configured. Each second, while disconnected, it rebuilds
     * the SSE client if the port changed or no client exists.
     */
    @Override
    public void run() {
        int port = AppUtils.getServicePort();
        if (port == 0) {
            showMessage("Error", "Winpower service port is not set");
            return;
        }
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            if (!connected) {
                int currentPort = AppUtils.getServicePort();
                if (port != currentPort || sseClient == null) {
                    printLog("connect status:" + connected + ",reInit SSEClient");
                    initSSEClient();
                    port = currentPort;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With started at T, an open port seen at T+3 s changes nothing; from T+6 s on, any
            // mismatch between connected and port reachability flips connected and fires
            // "connection".
            if (System.currentTimeMillis() - started > 6000 && connected != AppUtils.isPortOpen(port)) {
                connected = !connected;
                printLog("Connection state changed, connected=" + connected);
                if (tray != null) {
                    tray.pcs.firePropertyChange("connection", !connected, connected);
                }
            }
        }        
    }
    
    /**
     * A "server" value of "start" starts the service and any other value stops it. "connection"
     * reads the connected field, not the event value: while connected, a thread requests app info
     * each second until it is available or the connection drops; while disconnected, available is
     * cleared so the info is fetched again on the next connect.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("server".equals(evt.getPropertyName())) {
            if ("start".equals(evt.getNewValue())) {
                startWinpower();
            } else {                
                if (!stopWinpower()) {
                    String title = AppUtils.getText("operation.error");
                    String message = AppUtils.getText("operation.failed");
                    Frame rootFrame = JOptionPane.getRootFrame();
                    rootFrame.setAlwaysOnTop(true);
                    JOptionPane.showMessageDialog(rootFrame, message, title, JOptionPane.WARNING_MESSAGE);
                }
            }     
        } else if ("connection".equals(evt.getPropertyName())) {
            if (connected) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!available && connected) {
                            initAppInfos();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // nothing to do
                            }
                        }
                    }
                }).start();
            } else {
                available = false;
            }
        }
    }
    
    static void printLog(String msg) {
        if (debug) {
            System.out.println(new StringBuilder(50)
                    .append(Constant.DATE_FORMAT.format(new Date())).append(" - ")
                    .append(msg).toString());
        }
    }
    
    /**
     * When the arguments equal Constant.CALL_EXIT, the process recorded in the PID file is killed
     * and this JVM exits without starting the tray.
     */
    public static void main(String[] args) {
        if (BooleanUtils.toBoolean(System.getProperty("debug"))) {
            debug = true;
        }
        if (ArrayUtils.isEquals(args, Constant.CALL_EXIT)) {
            int pid = FileUtils.readValue(Constant.PID_FILE);
            if (pid > 0) {
                AppUtils.killProcess(pid);
            }
            System.exit(0);
        }
        TrayApp tray = new TrayApp();
        new Thread(tray).start();
    }
}
