/*
 * Contract for an API error: a code string and its message.
 */
package com.elneza.wp.common.core.response;

/**
 * 封装API的错误码
 *
 */
public interface IErrorCode {
    String getCode();

    String getMessage();
}
