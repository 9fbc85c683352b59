package com.elneza.wp.comms.channel;

import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.Entity;
import com.elneza.wp.comms.PacketException;

/**
 * Common interface of Channels.
 *
 */
public interface Channel extends Entity {

    /**
     * Open the channel for communications.
     *
     * @throws ConnectionException faulty connection
     */
    void connect() throws ConnectionException;

    /**
     * Close the connection of the channel.
     */
    void disconnect();

    /**
     * @param b the buffer to read into.
     *
     * @throws PacketException     error occurred during parsing packet
     * @throws ConnectionException faulty communication channel
     */
    void read(byte[] b, int timeout) throws PacketException, ConnectionException;

    /**
     * @param b     the output data buffer.
     * @param len   data length
     * @param flush true forces EOT and flush output stream
     * @throws ConnectionException faulty communication channel
     */
    void write(byte[] b, int len, boolean flush) throws ConnectionException;

}
