package monitor1;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.crypto.SecureUtil;

/**
 * Activation check of the Service Tool.
 * <p>
 * The machine has an identification code (getEigenvalue). The register code for it is
 * Tools.generateCodes(identification code, secret), with the maker's secret read from the
 * classpath resource SECRET. The secret is not part of the source tree, so no register code is
 * accepted here and an unregistered machine stays unregistered. An accepted code is kept in the
 * register file REGISTER_FILE in the working directory and checked again at every start.
 * <p>
 * Register status (see gui.CheckRegister): 0 unregistered (no register file), 5 registered,
 * 6 register file invalid, 7 register file unreadable. No evaluation period is kept, so the
 * evaluation statuses 1, 2, 3 and 8 and the date error 4 do not occur.
 */
public class WinRegister {

    public static final String REGISTER_FILE = "register.lic";
    public static final String SECRET = "/license/register.secret";

    public static final int STATUS_UNREGISTERED = 0;
    public static final int STATUS_REGISTERED = 5;
    public static final int STATUS_INVALID = 6;
    public static final int STATUS_UNREADABLE = 7;

    private static final WinRegister INSTANCE = new WinRegister();

    private WinRegister() {
    }

    public static WinRegister instance() {
        return INSTANCE;
    }

    public int getRegisterStatus() {
        File file = new File(REGISTER_FILE);
        if (!file.exists()) {
            return STATUS_UNREGISTERED;
        }
        String code;
        try {
            code = FileUtil.readString(file, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return STATUS_UNREADABLE;
        }
        return verify(code) ? STATUS_REGISTERED : STATUS_INVALID;
    }

    /**
     * No evaluation period is kept.
     */
    public void initEvaluationInfo() {
    }

    /**
     * End of the evaluation period; null, as none is kept.
     */
    public Calendar getEvaDueTime() {
        return null;
    }

    /**
     * Creates an empty register file in place of an unreadable one.
     */
    public static void createRegisterFile() {
        File file = new File(REGISTER_FILE);
        FileUtil.del(file);
        FileUtil.touch(file);
    }

    /**
     * The identification code of this machine: the first 16 hex digits of the SHA-256 of the host
     * name, the operating system and the hardware addresses, in groups of four.
     */
    public static String getEigenvalue() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            sb.append("localhost");
        }
        sb.append(System.getProperty("os.name")).append(System.getProperty("os.arch"));
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && !ni.isLoopback() && !ni.isVirtual()) {
                    sb.append(MathTools.byteToHexString(mac));
                }
            }
        } catch (Exception e) {
            // the code is then built without hardware addresses
        }
        String hex = SecureUtil.sha256(sb.toString()).substring(0, 16).toUpperCase();
        return hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16);
    }

    /**
     * Checks the register code for this machine and keeps it when it is right.
     * @return true when the code was accepted
     */
    public static boolean activation(String code) {
        if (!verify(code)) {
            return false;
        }
        FileUtil.writeString(code, new File(REGISTER_FILE), StandardCharsets.UTF_8);
        return true;
    }

    private static boolean verify(String code) {
        String secret = readSecret();
        if (secret == null || code == null || code.isEmpty()) {
            return false;
        }
        try {
            return Tools.generateCodes(getEigenvalue(), secret).equalsIgnoreCase(code);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String readSecret() {
        InputStream in = WinRegister.class.getResourceAsStream(SECRET);
        if (in == null) {
            return null;
        }
        try {
            return IoUtil.read(in, StandardCharsets.US_ASCII).trim();
        } finally {
            IoUtil.close(in);
        }
    }
}
