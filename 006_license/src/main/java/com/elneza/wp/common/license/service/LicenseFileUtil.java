package com.elneza.wp.common.license.service;

import cn.hutool.core.io.FileUtil;

/**
 * 证书文件读取
 */
public class LicenseFileUtil {

    private LicenseFileUtil() {
    }

    /**
     * 读取证书文件内容，去掉首尾空白
     *
     * @param path 文件路径
     * @return 文件内容
     */
    public static String readLicenseFile(String path) {
        return FileUtil.readUtf8String(path).trim();
    }
}
