/*
 * Static helpers for a desktop tray app: locale and localized text, paths under the launch
 * directory, the local service URL and port taken from a YAML config file, process checks and
 * kills done through operating-system commands, and the current process id. Two static fields hold
 * shared state. `locale` is set by setLocale and read by getLocale, getLangCode and getText.
 * `messageSource` is built on the first getText call and reused after that. setLocale also
 * rewrites the Swing font defaults, and Swing components read those defaults when they install
 * their UI.
 */
package com.elneza.wp.tray;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Helper functions.
 *
 */
public class AppUtils {

    /**
     * Built lazily by the first getText call and kept for the life of the class.
     */
    private static MessageSource messageSource = null;
    /**
     * A null value means the JVM default locale is used, as getLocale shows.
     */
    private static Locale locale = null;

    /**
     * Get application installed home directory.
     *
     * @return
     */
    public static File getAppHome() {
        // The install home is the directory the JVM was started from, so every path derived here
        // depends on the launch directory.
        return new File(System.getProperty("user.dir"));
    }

    /**
     * Get the configure file under config directory.
     *
     * @return
     */
    public static File getConfigFile() {
        // Resolves to <working dir>/config/webconfig.yml, the file getBaseUrl and getServicePort
        // read their settings from.
        return new File(getAppHome(), "config/webconfig.yml");
    }

    /**
     * Get locale for current session.
     *
     * @return
     */
    public static Locale getLocale() {
        // Until setLocale is called, the JVM default is looked up on each call, so a later change
        // to that default is still seen.
        if (locale == null) {
            return Locale.getDefault();
        }
        return locale;
    }

    /**
     * Set global locale.
     *
     * @param l
     */
    public static void setLocale(final Locale l) {
        // The argument must not be null, because its language is read right after it is stored.
        locale = l;
        String fname = "Dialog";
        // Thai uses Tahoma and every other language uses the logical Dialog font.
        if ("th".equals(l.getLanguage())) {
            fname = "Tahoma";
        }
        // Visits every look-and-feel default key and replaces each font resource with a Font of
        // the new family that keeps the same style and size.
        Enumeration<Object> keys = UIManager.getLookAndFeelDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                Font f = (Font) value;
                UIManager.put(key, new Font(fname, f.getStyle(), f.getSize()));
            }
        }
    }

    /**
     * Get language code.
     *
     * @return
     */
    public static String getLangCode() {
        // Chinese tags are returned whole, e.g. "zh-CN" or "zh-TW", so the region or script part
        // is kept.
        String code = getLocale().toLanguageTag();
        if (code.startsWith("zh")) {
            return code;
        }
        final String[] others = StringUtils.split(
            "cs|de|es|fr|it|ja|ko|pl|pt|th|tr", '|');
        // Other tags are cut to two letters: "pt-BR" gives "pt" and "de-AT" gives "de", while an
        // unlisted "ru-RU" becomes "ru" and falls through to "en".
        code = code.substring(0, 2);
        if (ArrayUtils.contains(others, code)) {
            return code;
        }
        return "en";
    }

    /**
     * Get text by code and locale.
     *
     * @param code
     * @param locale
     * @return
     */
    public static String getText(final String code, Locale locale,
        final Object... args) {
        // The first call builds a Spring source that reads the i18n/messages bundles from the
        // classpath, one per locale.
        if (AppUtils.messageSource == null) {
            ResourceBundleMessageSource messageSource =
                new ResourceBundleMessageSource();
            messageSource.setBasename("i18n/messages");
            // An unknown code comes back as the code itself, so lookups do not throw for missing
            // keys.
            messageSource.setUseCodeAsDefaultMessage(true);
            AppUtils.messageSource = messageSource;
        }
        // A null locale argument means the current session locale.
        if (locale == null) {
            locale = getLocale();
        }
        // The args fill the {0}, {1} placeholders of the message pattern.
        return AppUtils.messageSource.getMessage(code, args, locale);
    }

    /**
     * Get text by code and current locale.
     *
     * @param code
     * @param args
     * @return
     */
    public static String getText(final String code, final Object... args) {
        return getText(code, getLocale(), args);
    }

    /**
     * Get the icon image.
     *
     * @param name icon name
     * @return
     */
    public static Image getStateIcon(final String name) {
        try {
            // For example, "on" becomes "logo_on.png", which is resolved relative to this class's
            // package on the classpath.
            String filename = String.format("logo_%s.png", name);
            URL url = AppUtils.class.getResource(filename);
            return Toolkit.getDefaultToolkit().getImage(url);
        } catch (Exception e) {
            // Any exception is printed to stderr and null is returned, so callers must accept a
            // null image.
            System.err.println(e);
        }
        return null;
    }

    /**
     * Get base URL for application.
     *
     * @return
     */
    public static String getBaseUrl() {
        int port = getServicePort();
        final StringBuilder bf = new StringBuilder(20);
        // HTTPS is used only when the config lookup returns exactly "true"; any other value, or no
        // value, gives HTTP.
        final boolean ssl = "true".equals(YamlUtils.getConfig(getConfigFile(),
            "server.ssl.enabled"));
        if (ssl) {
            bf.append("https://localhost");
            if (port != 443) {
                bf.append(':').append(port);
            }
        } else {
            bf.append("http://localhost");
            if (port != 80) {
                bf.append(':').append(port);
            }
        }
        return bf.toString();
    }

    /**
     * Get service port.
     *
     * @return 0 if port is not found, or invalid.
     */
    public static int getServicePort() {
        int port = 0;
        try {
            // "0" is passed as the fallback for a missing key.
            String value = YamlUtils.getConfig(getConfigFile(), "server.port",
                "0");
            // Commas and both kinds of quote are stripped from each end, so a raw value such as
            // '8080', parses to 8080.
            value = StringUtils.strip(value, ",'\"");
            // Text that is not numeric leaves port at 0.
            port = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            System.err.println("Service port is not invalid");
        }
        return port;
    }

    /**
     * Is socket port open?
     *
     * @param port
     * @return
     */
    public static boolean isPortOpen(final int port) {
        Socket s = null;
        try {
            // The port counts as open when a TCP connection to localhost succeeds; refusal or any
            // other IOException returns false.
            s = new Socket("localhost", port);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The probe connection is closed at once, whether or not the method returned true.
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Is process with given PID is running.
     *
     * @param pid
     */
    public static boolean isRunning(final int pid) {
        // 0 is the failure value of getProcessId and FileUtils.readValue, so it is treated as "no
        // process".
        if (pid == 0) {
            return false;
        }

        // On Unix the check uses ps -p; on Windows it uses tasklist, run through cmd and filtered
        // by PID.
        String command = "ps -p " + pid;
        if (SystemUtils.IS_OS_WINDOWS) {
            command = "cmd /c tasklist /FI \"PID eq " + pid + "\"";
        }

        BufferedReader reader = null;
        try {
            // Only standard output is read; the command's exit code is not checked.
            @SuppressWarnings("deprecation")
            Process process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
            String strLine = null;
            while ((strLine = reader.readLine()) != null) {
                // The PID must appear with a space (or the line start) before it and a space
                // after it, so header lines and longer PIDs that merely contain the digits are
                // not counted.
                if ((" " + strLine).contains(" " + pid + " ")) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            // If the command cannot be launched or read, the process counts as not running.
            return false;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Kill process with pid.
     *
     * @param pid
     */
    public static void killProcess(final int... pid) {
        // On Windows, ids of 12 and 0 build "/F,/PID,12,/T", because ids of 0 or below are skipped
        // on every platform. PowerShell takes the comma list as separate taskkill arguments and
        // starts taskkill with RunAs, which asks for elevation. /T also ends child processes.
        if (SystemUtils.IS_OS_WINDOWS) {
            StringBuilder buffer = new StringBuilder(30);
            buffer.append("/F");
            for (int id : pid) {
                if (id > 0) {
                    buffer.append(',').append("/PID").append(',').append(id);
                }
            }
            buffer.append(",/T");

            String[] cmd = new String[] { "powershell.exe", "Start-Process", "taskkill.exe",
                    "-ArgumentList", buffer.toString(), "-Verb", "RunAs" };
            // Waits at most 5 seconds for PowerShell itself.
            exec(cmd, 5);
        } else if (SystemUtils.IS_OS_LINUX ||
            SystemUtils.IS_OS_MAC) {
            // kill -9 sends SIGKILL, which the target cannot catch.
            List<String> commands = new ArrayList<String>(2 + pid.length);
            commands.add("kill");
            commands.add("-9");
            for (int id : pid) {
                if (id > 0) {
                    commands.add(String.valueOf(id));
                }
            }
            // The command runs only if at least one positive id was added; killProcess(0) does
            // nothing here.
            if (commands.size() > 2) {
                exec(commands.toArray(new String[commands.size()]), 2);
            }
        } else {
            System.err.printf("OS '%s' is not supported", SystemUtils.OS_NAME);
        }
    }

    /**
     * Execute command.
     *
     * @return true if the command finished within the wait time.
     */
    public static boolean exec(final String[] cmd, final int waitTime) {
        // Each array element is passed as a separate argument, and no shell is involved.
        ProcessBuilder builder = new ProcessBuilder().command(cmd);
        Process process = null;
        try {
            process = builder.start();
            // Returns true only when the command ends within waitTime seconds; its exit code is
            // ignored.
            if (process.waitFor(waitTime, TimeUnit.SECONDS)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            String error = "Failed to exec: " + StringUtils.join(cmd, " ");
            System.err.println(error);
            return false;
        } finally {
            if (process != null) {
                // destroy runs on every path, so a command still running after the wait is
                // terminated.
                process.destroy();
            }
        }
    }

    /**
     * Get current process ID.
     *
     * @return
     */
    public static int getProcessId() {
        // The RuntimeMXBean name is usually "pid@hostname", e.g. "4312@host" gives 4312.
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int i = name.indexOf('@');
        try {
            // If '@' is missing, i is -1 and substring throws, so 0 is returned; a non-numeric
            // prefix also gives 0.
            return Integer.parseInt(name.substring(0, i));
        } catch (Exception ex) {
            return 0;
        }
    }

}
