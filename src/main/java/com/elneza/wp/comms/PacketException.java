package com.elneza.wp.comms;

/**
 * Thrown when a packet read from a channel is incomplete or not valid.
 */
public class PacketException extends Exception {

    public PacketException(String message) {
        super(message);
    }

    public PacketException(String message, Throwable cause) {
        super(message, cause);
    }

    public PacketException(Throwable cause) {
        super(cause);
    }
}
