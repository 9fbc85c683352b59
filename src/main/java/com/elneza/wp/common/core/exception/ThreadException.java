/*
 * Unchecked exception that stores its own message field and returns it from getMessage instead of
 * the superclass value.
 */
package com.elneza.wp.common.core.exception;

public class ThreadException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String message;

    public ThreadException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
