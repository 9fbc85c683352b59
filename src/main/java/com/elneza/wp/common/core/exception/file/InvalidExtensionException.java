/*
 * Checked exception for an uploaded file whose extension is not allowed. It keeps the allowed
 * list, the rejected extension and the file name for callers to read through the Lombok getters.
 * Because it is checked, throwing methods must declare it. The four nested subclasses add no state
 * and only forward to this constructor. This lets a catch tell the image, flash, script and
 * certificate checks apart by type while reading the same getters.
 */
package com.elneza.wp.common.core.exception.file;

import java.util.Arrays;

import lombok.Getter;

/**
 * 文件上传 扩展名不被允许异常类
 */
@Getter
public class InvalidExtensionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String[] allowedExtension;
    private final String extension;
    private final String filename;

    public InvalidExtensionException(String[] allowedExtension, String extension, String filename) {
        // Arrays.toString prints the list in brackets, as "[a, b]". A null array prints as "null",
        // so building the message does not fail on null.
        super("The extension [" + extension + "] of file [" + filename + "] is not allowed, allowed extensions: "
                + Arrays.toString(allowedExtension));
        // The array reference is stored as passed. getAllowedExtension returns that same array.
        this.allowedExtension = allowedExtension;
        this.extension = extension;
        this.filename = filename;
    }

    public static class InvalidImageExtensionException extends InvalidExtensionException {
        private static final long serialVersionUID = 1L;

        public InvalidImageExtensionException(String[] allowedExtension, String extension, String filename) {
            super(allowedExtension, extension, filename);
        }
    }

    public static class InvalidFlashExtensionException extends InvalidExtensionException {
        private static final long serialVersionUID = 1L;

        public InvalidFlashExtensionException(String[] allowedExtension, String extension, String filename) {
            super(allowedExtension, extension, filename);
        }
    }

    public static class InvalidScriptExtensionException extends InvalidExtensionException {
        private static final long serialVersionUID = 1L;

        public InvalidScriptExtensionException(String[] allowedExtension, String extension, String filename) {
            super(allowedExtension, extension, filename);
        }
    }

    public static class InvalidCertExtensionException extends InvalidExtensionException {
        private static final long serialVersionUID = 1L;

        public InvalidCertExtensionException(String[] allowedExtension, String extension, String filename) {
            super(allowedExtension, extension, filename);
        }
    }
}
