/*
 * Unchecked rate-limit exception that keeps its message in its own field and returns that field
 * from getMessage.
 */
package com.elneza.wp.common.core.exception;

import lombok.Getter;

/**
 * 限流异常
 */
@Getter
public class RateLimitException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here assigns code or detail, so their getters return null.
     */
    private String code;
    private String message;
    private String detail;

    public RateLimitException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
