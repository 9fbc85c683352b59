/*
 * Carries raw bytes over a TCP socket to the configured ip and port. Connect uses a 3000 ms
 * timeout. Each read sets its own socket timeout and blocks until the whole buffer is filled. A
 * timeout becomes a PacketException, which leaves the channel open. Any other I/O error, including
 * end of stream, becomes a ConnectionException, which makes the base class close the socket.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.Physical;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketChannel extends ChannelBase<SocketConfig>
		implements Physical {

	private static final Logger log = LoggerFactory.getLogger(SocketChannel.class);

	private Socket socket;

	public SocketChannel(SocketConfig config) {
		super(config);
	}

	@Override
	public void performConnect() throws ConnectionException {
		assert socket == null;

		try {
			socket = new Socket();
			final SocketAddress remoteAddr = new InetSocketAddress(config.getIp(), config.getPort());
			socket.connect(remoteAddr, 3000);
			// This 1000 ms value stands only until the first performRead replaces it with the
			// caller's timeout.
			socket.setSoTimeout(1000);
		}catch (Exception e) {
			// After any failure the socket is closed and nulled, so a retry passes the assert on
			// socket == null.
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				}catch (IOException ex) {
					log.debug("Close socket error : " + ex.toString());
				}
			}
			throw new ConnectionException(e.getMessage() + " to " + config.getDistinguisher(), e);
		}
		log.info("connected: "+ config.toString());
	}

	@Override
	public void performDisconnect() {
		performDisconnectOnException();
	}

	@Override
	public void performDisconnectOnException() {
		if(socket != null) {
			try {
				socket.close();
			}catch (IOException e) {
				log.error(e.getMessage());
			}finally {
				// Nulling in finally ensures a later connect makes a fresh socket even if close
				// failed.
				socket = null;
			}
			log.info("closed: "+ config.toString());
		}
	}

	@Override
	public void performRead(byte[] b, int timeout)
			throws PacketException, ConnectionException {
		assert socket != null;

		try {
			socket.setSoTimeout(timeout);
			int off = 0;
			while (off < b.length) {
				final int res = socket.getInputStream().read(b, off, b.length - off);
				// Reads continue until b is full; end of stream becomes a ConnectionException,
				// which closes the channel.
				if (res < 0) {
					throw new EOFException("connection terminated by the other party");
				}
				off += res;
			}
		}catch (IOException e) {
			// Telling a timeout apart from other I/O errors decides whether ChannelBase keeps the
			// connection or drops it.
			if (e instanceof SocketTimeoutException) {
				throw new PacketException(e);
			}else {
				throw new ConnectionException(e);
			}
		}
	}

	@Override
	public void performWrite(byte[] b, int len, boolean flush)
			throws ConnectionException {
		assert socket != null;

		try {
			//clean socket cache
			if(socket.getInputStream().available() != 0) {
				socket.getInputStream().skip(socket.getInputStream().available());
			}
			final OutputStream os = socket.getOutputStream();
			os.write(b, 0, len);
			if (flush) {
				os.flush();
			}
		}catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

}
