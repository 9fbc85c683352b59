/*
 * Holds the extension allow-lists that FileUploadUtils checks uploads against, and derives an
 * upload's extension from its original name.
 */
package com.elneza.wp.common.core.utils.file;

import cn.hutool.core.io.file.FileNameUtil;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.web.multipart.MultipartFile;

/**
 * 上传文件允许的扩展名
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MimeTypeUtils {

    public static final String[] IMAGE_EXTENSION = {"bmp", "gif", "jpg", "jpeg", "png"};

    /**
     * 声音文件，第一个为保存时使用的扩展名
     */
    public static final String[] VOICE_EXTENSION = {"wav"};

    public static final String[] SCRIPT_EXTENSION = {"sh", "bat", "bash"};

    public static final String[] CERT_EXTENSION = {"jks", "pfx"};

    public static final String[] LICENSE_EXTENSION = {"key"};

    /**
     * 上传文件原文件名的扩展名，不含 "."
     *
     * @return 没有扩展名时为空字符串
     */
    public static String getExtension(MultipartFile file) {
        // Takes the text after the last dot without the dot, so a.b.sh gives sh; a null result, as
        // for a null name, becomes empty.
        String extension = FileNameUtil.extName(file.getOriginalFilename());
        return extension == null ? "" : extension;
    }
}
