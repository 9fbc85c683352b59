/*
 * Unchecked wrapper that IpmiHelper throws for general IPMI command failures.
 */
package com.elneza.wp.common.ipmi.exception;

public class IpmiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IpmiException(String msg) {
        super(msg);
    }

}
