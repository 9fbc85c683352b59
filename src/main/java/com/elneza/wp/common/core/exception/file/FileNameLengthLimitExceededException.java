/*
 * File exception for a name over a length limit, built from a fixed code.
 */
package com.elneza.wp.common.core.exception.file;

/**
 * 文件名称超长限制异常类
 */
public class FileNameLengthLimitExceededException extends FileException {

    private static final long serialVersionUID = 1L;

    public FileNameLengthLimitExceededException(int defaultFileNameLength) {
        // The limit is the only code argument and also appears in the English default message.
        // With 100, args is {100}.
        super("upload.filename.exceed.length", new Object[]{defaultFileNameLength},
                "The file name is longer than " + defaultFileNameLength + " characters");
    }
}
