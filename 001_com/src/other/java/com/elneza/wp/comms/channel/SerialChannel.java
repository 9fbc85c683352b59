/*
 * Drives an RS232 port through javax.comm at the configured baud rate with 8 data bits, 1 stop bit
 * and no parity. The channel registers itself as the port's event listener. performWrite clears
 * the shared receive state and then sends. serialEvent, running on the port's event thread,
 * appends incoming bytes to readBuffer. performRead polls that state until the reply looks
 * complete or the timeout runs out, then copies it out. So a write must come before each read, and
 * the two threads share readBuffer, readDataPos, isReadCompleted and readError.
 */
package com.elneza.wp.comms.channel;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.api.impl.ComPortApiImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialChannel extends ChannelBase<SerialConfig>
		implements Physical, SerialPortEventListener {
	
	private static final Logger log = LoggerFactory.getLogger(SerialChannel.class);

	private SerialPort port;

	/**
	 * Holds the reply as it arrives. readDataPos counts every byte received, while copies into the
	 * buffer are clamped to its capacity.
	 */
	private byte[] readBuffer = new byte[1025];
	private int readDataPos;
	private boolean isReadCompleted = false;
	/**
	 * Volatile because the event thread sets it and the polling reader checks it. resetReadBuffer
	 * clears it.
	 */
	private volatile Exception readError;

	public SerialChannel(SerialConfig config) {
		super(config);
	}

	@Override
	public void performConnect() throws ConnectionException {
		assert port == null;
		CommPortIdentifier cpi;
		try {
			cpi = CommPortIdentifier.getPortIdentifier(config.getPortName());
		}catch (NoSuchPortException e) {
			assert port == null;
			// Refreshes the known port list before reporting a port that was not found.
			ComPortApiImpl.getInstance().refreshComPorts();
			throw new ConnectionException("Port not found: " + config.getPortName());
		}
		assert cpi != null;
		if (cpi.getPortType() != CommPortIdentifier.PORT_SERIAL) {
			assert port == null;
			throw new ConnectionException("Incorrect port type. Serial (RS232) is expected.");
		}
		
		try {
			// Waits up to 2000 ms for another owner to release the port.
			port = (SerialPort)cpi.open("Winpower", 2000);
		} catch (PortInUseException e) {
			assert port == null;
			throw new ConnectionException(e.getMessage(), e);
		}
		
		try {
			port.setSerialPortParams(config.getBaudRate(), SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			port.addEventListener(this);
			port.notifyOnDataAvailable(true);
		} catch (Exception e) {
			// On a setup failure after opening, the port is closed and nulled, so the next
			// performConnect starts with port == null.
			port.close();
			port = null;
			throw new ConnectionException(e.getMessage(), e);
		}
		// A failure to raise DTR or RTS is ignored, and the connection still counts as made.
		try {
			port.setDTR(true);
			port.setRTS(true);
		}catch(Exception e) {
		}
		
		log.debug(String.format("Serial port %s connected.", config.getPortName()));
	}

	@Override
	public void performDisconnect() {
		performDisconnectOnException();
	}

	@Override
	public void performDisconnectOnException() {
		try {
			if (port != null){
				port.removeEventListener();
				port.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			port = null;
		}
	}

	@Override
	public void performRead(byte[] b, int timeout) throws PacketException, ConnectionException {
		assert port != null;

		// Polls every 10 ms. It stops early when a line ending was seen, when at least b.length
		// bytes arrived, or when an error was stored. With a 500 ms timeout that is about 50
		// checks. Running out of time raises nothing.
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < timeout) {
			if (isReadCompleted || readDataPos >= b.length || readError != null) {
				break;
			}
			ThreadUtil.safeSleep(10);
		}
		if (readError != null) {
			throw new ConnectionException(config.getPortName() + " receive error: " + readError.getMessage(), readError);
		}

		// Always copies b.length bytes. Bytes that never arrived read as zero, because
		// performWrite cleared the buffer.
		System.arraycopy(readBuffer, 0, b, 0, b.length);
		log.debug(config.getPortName()+" receive: "+ StrUtils.byteToStr(b));
	}

	@Override
	public void performWrite(byte[] b, int len, boolean flush)
			throws ConnectionException {
		assert port != null;

		// Clearing first means the next read sees only the reply to this command, not leftovers
		// from the previous one.
		resetReadBuffer();
		try {
			OutputStream os = port.getOutputStream();
			os.write(b, 0,len);
			log.debug(config.getPortName()+" send command: "+ new String(b));
		}catch(IOException e) {
			log.debug(config.getPortName()+" send command error: "+ new String(b)+", "+e.getMessage());
			throw new ConnectionException(e.getMessage(), e);
		}
	}
	
	/* Port event */

	@Override
	public void serialEvent(SerialPortEvent ev) {
		if (ev.getEventType() != SerialPortEvent.DATA_AVAILABLE) return;

		try {
			int availableLen = port.getInputStream().available();
	
			// While a reply is still marked complete, waits through up to ten 1 ms sleeps before
			// appending more data.
			for (int i = 0; i < 10; i++) {
				if (!isReadCompleted) {
					break;
				}
				ThreadUtil.safeSleep(1);
			}
	
			do {
				byte[] bytes = new byte[availableLen];
				int readLen = port.getInputStream().read(bytes, 0, availableLen);
	
				// skip a lone carriage return at the start of a reply
				if (readDataPos == 0 && readLen == 1 && bytes[0] == 0x0D) {
					availableLen = port.getInputStream().available();
					continue;
				}
	
				if (readLen > 0) {
					// Copies only what fits. For example, with readDataPos 1020 and readLen 10,
					// only 5 bytes go into the 1025-byte buffer.
					System.arraycopy(bytes, 0, readBuffer, readDataPos, readLen + readDataPos <= readBuffer.length ? readLen : readBuffer.length - readDataPos);
					readDataPos += readLen;
	
					 // In ASCII mode a chunk ending in CR or LF completes the reply. In binary
					 // mode only the byte count or the timeout ends performRead.
					 if (config.isAscii() && (bytes[readLen - 1] == 0x0D || bytes[readLen - 1] == 0x0A)) {
						isReadCompleted = true;
					}
				}
	
				availableLen = port.getInputStream().available();
			}while (availableLen > 0);
		}catch(Exception e) {
			log.debug(config.getPortName()+" receive error: "+e.getMessage());
			// The stored error makes performRead throw a ConnectionException, and the base class
			// then closes the channel.
			readError = e;
		}
	}

	public void resetReadBuffer() {
		Arrays.fill(readBuffer, (byte) 0);
		readDataPos =0;
		isReadCompleted = false;
		readError = null;
	}

}
