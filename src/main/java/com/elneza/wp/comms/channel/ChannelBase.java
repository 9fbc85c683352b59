/*
 * Gives every channel a common connect, disconnect, read and write flow around subclass hooks,
 * tracking whether the channel is connected or in the middle of opening. Subclasses supply the
 * perform methods. A ConnectionException from reading or writing closes the channel and clears the
 * connected flag.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.EntityBase;
import com.elneza.wp.comms.PacketException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class ChannelBase<F extends ChannelConfig<F>> extends EntityBase<F> implements Channel {
    private volatile boolean connected = false;
    private boolean isOpening = false;

    protected ChannelBase(F config) {
        super(config);
    }

    /**
     * @return whether or not the channel is opened
     */
    @Override
    public final boolean isOpened() {
        return connected;
    }

    public final synchronized boolean isOpening() {
        return isOpening;
    }

    @Override
    public final synchronized void connect() throws ConnectionException {
        if (connected || isOpening)
            return;
        isOpening = true;
        try {
            performConnect();
            connected = true;
        } catch (Exception e) {
            log.debug("channel base connect exception");
            throw e;
        } finally {
            isOpening = false;
        }
    }

    @Override
    public final synchronized void disconnect() {
        // The flag is cleared before the subclass closes, so isOpened reads false during teardown.
        connected = false;
        performDisconnect();
    }

    @Override
    public final void read(byte[] b, int timeout)
            throws PacketException, ConnectionException {
        try {
            performRead(b, timeout);
        } catch (ConnectionException e) {
            log.info("channel base read exception: {}", e.getMessage());
            performDisconnectOnException();
            connected = false;
            throw e;
        }
    }

    @Override
    public final void write(byte[] b, int len, boolean flush)
            throws ConnectionException {
        try {
            performWrite(b, len, flush);
        } catch (ConnectionException e) {
            log.info("channel base write exception: {}", e.getMessage());
            performDisconnectOnException();
            connected = false;
            throw e;
        }
    }

    abstract public void performConnect() throws ConnectionException;

    abstract public void performDisconnect();

    abstract public void performDisconnectOnException();

    abstract public void performRead(byte[] b, int timeout) throws PacketException, ConnectionException;

    abstract public void performWrite(byte[] b, int len, boolean flush) throws ConnectionException;

    /**
     * Returns false instead of throwing when connect fails.
     */
    public boolean reOpen() {
        log.debug("===channel base reOpen===");
        disconnect();
        try {
            connect();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true without reconnecting when the channel is already open.
     */
    public boolean open() {
        log.debug("===channel base open===");

        try {
            connect();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
