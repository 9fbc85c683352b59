/*
 * Tracks whether a channel is open and wraps the subclass hooks so that the flag stays in step
 * with the hooks. connect() runs performConnect only while closed, and it marks the channel open
 * only after that hook returns. A ConnectionException from read or write closes the channel
 * through performDisconnectOnException, clears the flag and is rethrown. A PacketException passes
 * through and leaves the channel open.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.EntityBase;
import com.elneza.wp.comms.PacketException;

public abstract class ChannelBase<F extends ChannelConfig<F>> extends EntityBase<F>
		implements Channel {

	/**
	 * Set only by connect after performConnect succeeds. It is cleared by disconnect, by a failed
	 * read or write, and by reOpen through disconnect.
	 */
	private boolean connected = false;

	protected ChannelBase(F config) {
		super(config);
	}

	public abstract void performConnect() throws ConnectionException;

	public abstract void performDisconnect();

	public abstract void performDisconnectOnException();

	public abstract void performRead(byte[] b, int timeout)
			throws PacketException, ConnectionException;

	public abstract void performWrite(byte[] b, int len, boolean flush)
			throws ConnectionException;

	@Override
	public final boolean isOpened() {
		return connected;
	}

	@Override
	public final void connect() throws ConnectionException {
		if(!connected) {
			try {
				performConnect();
				connected = true;
			}catch(ConnectionException e) {
				throw e;
			}
		}
	}

	@Override
	public final void disconnect() {
		// The flag is cleared before the hook runs, so isOpened reports false even while the
		// subclass is still closing.
		connected = false;
		performDisconnect();
	}


	@Override
	public final void read(byte[] b, int timeout)
			throws PacketException, ConnectionException {
		try {
			performRead(b, timeout);
		}catch(ConnectionException e) {
			performDisconnectOnException();
			connected =false;
			throw e;
		}
	}

	@Override
	public final void write(byte[] b, int len, boolean flush)
			throws ConnectionException {
		try {
			performWrite(b, len, flush);
		}catch(ConnectionException e) {
			performDisconnectOnException();
			connected =false;
			throw e;
		}
	}

	/**
	 * Always runs disconnect before connect, so the connect guard is open. Any exception, checked
	 * or not, becomes false instead of propagating.
	 */
	public boolean reOpen() {
		disconnect();
		try {
			connect();
			return true;
		}catch(Exception e) {
			return false;
		}
	}

}
