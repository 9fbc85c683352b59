/*
 * Unchecked base exception that holds a module, an error code, arguments for that code and a
 * default message.
 */
package com.elneza.wp.common.core.exception.base;

import lombok.Getter;

/**
 * 基础异常
 */
@Getter
public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 所属模块
     */
    private String module;

    /**
     * 错误码
     */
    private String code;

    /**
     * 错误码对应的参数
     */
    private Object[] args;

    /**
     * 错误消息
     */
    private String defaultMessage;

    public BaseException() {
    }

    public BaseException(String module, String code, Object[] args, String defaultMessage) {
        this.module = module;
        this.code = code;
        this.args = args;
        this.defaultMessage = defaultMessage;
    }

    public BaseException(String code, String defaultMessage) {
        this(null, code, null, defaultMessage);
    }

    @Override
    public String getMessage() {
        // When the default message is null, the code is returned instead. For example, a null
        // message with code "upload.filename.exceed.length" returns that code.
        return defaultMessage != null ? defaultMessage : code;
    }
}
