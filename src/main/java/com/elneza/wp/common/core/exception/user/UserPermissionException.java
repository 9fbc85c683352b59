/*
 * Permission failure built on BaseException; the message constructor pairs the given text with the
 * FORBIDDEN result code's code.
 */
package com.elneza.wp.common.core.exception.user;

import com.elneza.wp.common.core.exception.base.BaseException;
import com.elneza.wp.common.core.response.ResultCode;

/**
 * 用户权限异常类
 */
public class UserPermissionException extends BaseException {
    public UserPermissionException() {
        super();

    }

    public UserPermissionException(final String defaultMessage) {
        super(ResultCode.FORBIDDEN.getCode(), defaultMessage);
    }
}
