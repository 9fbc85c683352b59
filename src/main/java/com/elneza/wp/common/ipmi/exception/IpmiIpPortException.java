/*
 * Unchecked exception for failing to find a port or build the connector.
 */
package com.elneza.wp.common.ipmi.exception;

public class IpmiIpPortException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IpmiIpPortException(String msg) {
        super(msg);
    }

}
