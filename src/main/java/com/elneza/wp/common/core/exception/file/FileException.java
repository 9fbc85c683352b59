/*
 * File-error exception that fixes the module to "file" and passes the code, arguments and default
 * message to BaseException.
 */
package com.elneza.wp.common.core.exception.file;

import com.elneza.wp.common.core.exception.base.BaseException;

/**
 * 文件信息异常类
 */
public class FileException extends BaseException {

    private static final long serialVersionUID = 1L;

    public FileException(String code, Object[] args, String defaultMessage) {
        super("file", code, args, defaultMessage);
    }
}
