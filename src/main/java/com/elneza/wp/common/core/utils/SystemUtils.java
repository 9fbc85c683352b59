/*
 * Maps the running operating system to "windows", "linux", "mac" or "other", testing the Commons
 * Lang flags in that order, and inherits the Hutool system helpers.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.system.SystemUtil;

/**
 * SystemUtils.
 *
 */
public class SystemUtils extends SystemUtil {

    /**
     * get os type.
     *
     * @return string
     */
    public static String getOsType() {
        if (org.apache.commons.lang3.SystemUtils.IS_OS_WINDOWS) {
            return "windows";
        } else if (org.apache.commons.lang3.SystemUtils.IS_OS_LINUX) {
            return "linux";
        } else if (org.apache.commons.lang3.SystemUtils.IS_OS_MAC) {
            return "mac";
        } else {
            return "other";
        }
    }
}
