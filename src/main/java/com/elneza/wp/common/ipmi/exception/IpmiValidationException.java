/*
 * Unchecked exception wrapping openSession failures, later mapped to credential or service errors.
 */
package com.elneza.wp.common.ipmi.exception;

public class IpmiValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IpmiValidationException(String msg) {
        super(msg);
    }

}
