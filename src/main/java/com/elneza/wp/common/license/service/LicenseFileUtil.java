package com.elneza.wp.common.license.service;

import cn.hutool.core.io.FileUtil;

import java.io.File;

/**
 * 证书文件读取
 */
public class LicenseFileUtil {

    private LicenseFileUtil() {
    }

    /**
     * 读取证书文件内容，去掉首尾空白
     *
     * @param path 文件路径 (相对路径按工作目录解析)
     * @return 文件内容
     */
    public static String readLicenseFile(String path) {
        return FileUtil.readUtf8String(new File(path)).trim();
    }
}
