/*
 * Talks to one serial port with a send-then-wait pattern. performConnect opens the configured port
 * at the configured baud rate as 8 data bits, 1 stop bit, no parity, and registers this object for
 * data-available events. performWrite clears all receive state and then sends a command. The
 * port's event thread appends incoming bytes to readBuffer under lock. performRead checks every 10
 * ms until the reply is ready and copies the head of readBuffer into the caller's array.
 * readBuffer, readDataPos, isReadCompleted, minReplyLen and readError are shared between the
 * caller thread and the event thread.
 */
package com.elneza.wp.comms.channel;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.message.event.RescanSystemComPortsEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SerialChannel extends ChannelBase<SerialConfig> implements Physical, SerialPortEventListener {

    /**
     * Keeps resetReadBuffer and the copy in performRead from interleaving with the event-thread
     * drain in serialEvent.
     */
    private final Object lock = new Object();
    /**
     * Null while disconnected; performConnect asserts it is null, and every failing step in
     * performConnect sets it back to null.
     */
    private SerialPort port;
    private OutputStream os;
    /**
     * Reply bytes collect here from index 0. performRead copies buffer.length bytes from it, so a
     * caller buffer longer than 1025 bytes makes System.arraycopy throw.
     */
    private byte[] readBuffer = new byte[1025];
    private volatile int readDataPos;
    /**
     * Set only in ASCII mode, by serialEvent, when a received chunk ends in CR or LF and at least
     * minReplyLen bytes have arrived.
     */
    private volatile boolean isReadCompleted = false;
    private volatile int minReplyLen = 0;
    /**
     * Set by the event thread when draining fails, and rethrown by performRead as a
     * ConnectionException.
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
            // A name the driver does not know publishes a rescan event before failing, so the next
            // connect attempt can find a newly attached port.
            cpi = CommPortIdentifier.getPortIdentifier(config.getPortName());
        } catch (NoSuchPortException e) {
            assert port == null;
            // 发布重扫描端口的事件
            SpringUtil.getApplicationContext().publishEvent(new RescanSystemComPortsEvent());
            throw new ConnectionException("Port not found: " + config.getPortName());
        }
        assert cpi != null;

        if (cpi.getPortType() != CommPortIdentifier.PORT_SERIAL) {
            assert port == null;
            throw new ConnectionException("Incorrect port type. Serial (RS232) is expected.");
        }

        try {
            // Waits up to 2000 ms for another owner to release the port.
            port = (SerialPort) cpi.open("Winpower", 2000);
        } catch (PortInUseException e) {
            assert port == null;
            throw new ConnectionException(e.getMessage(), e);
        }
        try {
            os = port.getOutputStream();
        } catch (Exception e) {
            // The port is closed and nulled before rethrowing, so a later performConnect does not
            // trip its port == null assertion.
            port.close();
            port = null;
            throw new ConnectionException(e.getMessage(), e);
        }
        try {
            port.setSerialPortParams(config.getBaudRate(),
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE
            );
            // The listener is registered before data notification is enabled, so every
            // DATA_AVAILABLE event reaches serialEvent.
            port.addEventListener(this);
            port.notifyOnDataAvailable(true);
        } catch (Exception e) {
            port.close();
            port = null;
            throw new ConnectionException(e.getMessage(), e);
        }


        try {
            // Failure to raise DTR or RTS is ignored and the connection still counts as open.
            port.setDTR(true);
            port.setRTS(true);
        } catch (Exception ignore) {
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
            // The finally block clears port even when close throws, so reconnecting stays
            // possible.
            if (port != null) {
                port.removeEventListener();
                port.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            port = null;
        }
    }

    @Override
    public void performRead(byte[] buffer, int timeout) throws PacketException, ConnectionException {
        assert port != null;
        long start = System.currentTimeMillis();
        // Stops on the first of: timeout ms elapsed, an ASCII line completed, enough bytes for the
        // caller's buffer, or a recorded error. For example, with an 8-byte buffer and a 1000 ms
        // timeout it returns as soon as 8 bytes are in; otherwise it returns after about 1000 ms
        // with whatever arrived, and the rest stays zero from the reset. In binary mode only the
        // byte count or the timeout can end the wait.
        while ((System.currentTimeMillis() - start) < timeout && !isReadCompleted && readDataPos < buffer.length && readError == null) {
            ThreadUtil.safeSleep(10);
        }
        // A receive error takes precedence over any partial data already buffered.
        if (readError != null) {
            throw new ConnectionException(config.getPortName() + " receive error: " + readError.getMessage(), readError);
        }

        // The lock keeps the copy from seeing a half-appended chunk.
        synchronized (lock) {
            System.arraycopy(readBuffer, 0, buffer, 0, buffer.length);
        }
        log.debug(config.getPortName() + " receive: " + StrUtils.byteToStr(buffer));
    }

    @Override
    public void performWrite(byte[] data, int minReplyLen, boolean flush) throws ConnectionException {

        assert port != null;
        // Clearing first keeps leftover bytes and flags from being taken as the reply to this
        // command. The reset zeroes minReplyLen, so the new value is assigned only afterward.
        resetReadBuffer();
        this.minReplyLen = minReplyLen;
        try {
            os.write(data, 0, data.length);
            log.debug(config.getPortName() + " send command: " + new String(data, StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.debug(config.getPortName() + " send command error: " + new String(data, StandardCharsets.UTF_8) + ", " + e.getMessage());
            throw new ConnectionException(e.getMessage(), e);
        }
    }


    @Override
    public void serialEvent(SerialPortEvent event) {

        // Only DATA_AVAILABLE is handled; line-status and modem-signal events are ignored.
        switch (event.getEventType()) {
            case SerialPortEvent.BI:
            case SerialPortEvent.OE:
            case SerialPortEvent.FE:
            case SerialPortEvent.PE:
            case SerialPortEvent.CD:
            case SerialPortEvent.CTS:
            case SerialPortEvent.DSR:
            case SerialPortEvent.RI:
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                break;
            case SerialPortEvent.DATA_AVAILABLE:
                try {
                    synchronized (lock) {
                        // Reads whatever is available and repeats while more is waiting, so one
                        // event can drain several chunks.
                        int availableLen = port.getInputStream().available();

                        do {
                            byte[] bytes = new byte[availableLen];
                            int readLen = port.getInputStream().read(bytes, 0, availableLen);
                            // 避免因换行符得不到回复数据的bug
                            if (readDataPos == 0
                                    && readLen == 1
                                    && bytes[0] == 13) {

                            } else {
                                if (readLen > 0) {
                                    // The copy is clamped to the space left: with readDataPos 1020
                                    // and readLen 10, only 5 bytes are copied.
                                    System.arraycopy(bytes, 0, readBuffer, readDataPos, ((readLen + readDataPos) <= readBuffer.length) ? readLen : (readBuffer.length - readDataPos));
                                    readDataPos = readDataPos + readLen;

                                    // Only the last byte of the current chunk is checked for a CR
                                    // or LF terminator.
                                    if (config.isAscii()
                                            && ((bytes[readLen - 1] == 13 || bytes[readLen - 1] == 10)) // 以回车和换行作为结束;
                                            && readDataPos >= minReplyLen) {
                                        isReadCompleted = true;
                                    }
                                }
                            }
                            availableLen = port.getInputStream().available();
                        } while (availableLen > 0);

                    }

                } catch (Exception e) {
                    log.debug(config.getPortName() + " receive error: " + e.getMessage());
                    readError = e;
                }
                break;
        }
    }

    /**
     * rxFlush drops input still pending in the driver, and its failure is ignored. The in-memory
     * state is then cleared under the same lock the reader uses.
     */
    public void resetReadBuffer() {
        try {
            synchronized (lock) {
                port.rxFlush();
            }
        } catch (Exception ignore) {

        }
        synchronized (lock) {
            Arrays.fill(readBuffer, (byte) 0);
            readDataPos = 0;
            minReplyLen = 0;
            isReadCompleted = false;
            readError = null;
        }
    }
}
