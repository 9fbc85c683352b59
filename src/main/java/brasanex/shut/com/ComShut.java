/*
 * Abstract base for the SHUT commands. It holds the reply and received flags that each subclass's
 * sendCommand sets and that isReceived and getReply report. Its helpers work on the SerialPort
 * behind a CommPort: write pushes and flushes bytes, and read polls until the buffer is full or
 * the timeout passes.
 */
package brasanex.shut.com;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import javax.comm.SerialPort;

import brasanex.log.Debug;
import brasanex.serial.CommPort;
import brasanex.serial.command.ComCommand;
import brasanex.serial.imp.LogComm;
import brasanex.shut.imp.ShutTool;

/**
 * SHUTコマンド
 * 
 */
public abstract class ComShut extends ComCommand{
	/** 応答あり*/
	protected boolean reply; 
	/** 受信ok*/
	protected boolean received;
	/*
	 * SHUTコマンド全般
	 */
	@Override
	public void setParam(String param) {};
	@Override
	public void initBuffer() {};
	
	@Override
	public boolean isReceived() {
		return received;
	}
	@Override
	public boolean getReply() {
		return reply;
	}
	protected void write(CommPort commPort, byte[] buffer) throws IOException {
		write(commPort, buffer, 0, buffer.length);
	}
	protected void write(CommPort commPort, byte[] buffer, int pos, int len) throws IOException {
		SerialPort sPort					= commPort.getSerialPort();
		// A closed port is logged and traced but not thrown, so callers go on to their read as if
		// the write had happened.
		if(sPort == null) {
			String  mes 					= "SerialPort closed,command not send:";
			LogComm.comm().log(LogComm.message(mes));
            Debug.printTrace(new Exception(mes));
			return;
		}
		OutputStream out 					= sPort.getOutputStream();
        try { 
        	out.write(buffer, pos, len);
		} catch (Exception e) {//buffer,posが不正の可能性あり
			throw new IOException(e);
		}
		// Flush runs only after the write above succeeded.
		out.flush();
        if (Debug.isDebug()) {
			LogComm.debug.log("write:" + ShutTool.getHex(buffer, pos, len));
		}
	}
	//timeout(msec)
	protected int read(CommPort commPort, byte[] buffer, int timeout) throws IOException {
		return read(commPort, buffer, 0, buffer.length, timeout);
	}
	protected int read(CommPort commPort, byte[] buffer, int off, int len, int timeout) throws IOException {
		SerialPort serialPort 				= commPort.getSerialPort();
		if(Objects.isNull(serialPort)) {
			// Returns 0 bytes read on a closed port, which fails every caller's len >= 1 check.
			return 0;
		}
		InputStream in 						= serialPort.getInputStream();
		long	start 						= System.currentTimeMillis();
		int 	pos 						= off;
		boolean isCompleted 				= false;
		for (;;) {
			int availableLen 				= in.available();
			if (availableLen > 0) {
				byte[] bytes 				= new byte[availableLen];
				// For a one-byte buffer only one byte is taken, which leaves any later bytes in
				// the stream for the next read.
				int readLen 				= in.read(bytes, 0, len == 1 ? len : availableLen);
				if (readLen > 0) {
					System.arraycopy(bytes, 0, buffer, pos, 
						readLen + pos <= len ? readLen : len - pos);
							pos 			+= readLen;
							if (pos >= len) {
								isCompleted = true;
								break;
							}
				}
			}
			try {
				// Polls every 5 ms. The timeout is checked only after the sleep, so at least one
				// poll always happens.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new Error(e);
			}
			if ((System.currentTimeMillis() - start) >= timeout) {
				break;
			}
		}
		return pos - off;
	}
}
