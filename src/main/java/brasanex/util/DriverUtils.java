/*
 * Decides from the running OS whether a new DeviceUsb installs the LibUSB driver.
 */
package brasanex.util;

import brasanex.lib.DeviceUsb;
import brasanex.tool.OSystem;

/**
 * USB驱动工具类
 */
public class DriverUtils {

    /**
     * Windows下安装LibUSB过滤驱动（XP和2003除外），其他系统不需要。
     */
    public static void installLibUSBDriver() {
        String os = System.getProperty("os.name");
        // xp is matched case-insensitively but 2003 only as written, so "Windows XP" is skipped.
        if (OSystem.isWin() && !os.toLowerCase().contains("xp") && !os.contains("2003")) {
            new DeviceUsb().installLibUSBDriver();
        }
    }

    private DriverUtils() {
    }
}
