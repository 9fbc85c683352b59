package com.elneza.wp.comms;

/**
 * Thrown when a channel cannot be opened, or the link fails while reading or writing.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
