/*
 * Unchecked exception that carries only a message, used when argument validation fails.
 */
package com.elneza.wp.common.core.exception;

/**
 * 参数校验不通过
 */
public class ArgumentNotValidException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ArgumentNotValidException(String message) {
        super(message);
    }
}
