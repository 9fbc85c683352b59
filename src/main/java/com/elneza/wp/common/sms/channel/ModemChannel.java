/*
 * Drives a modem over a serial port: openSerialPort opens the port at 8 data bits, 1 stop bit and
 * no parity, and registers this object as its event listener. After that, performWrite sends bytes
 * and performRead returns the text received since the last write. serialEvent runs on the port's
 * event thread and appends incoming bytes to a shared buffer. readBuffer and readDataPos are only
 * touched while holding this object's lock. performWrite writes through os, which openSerialPort
 * sets.
 */
package com.elneza.wp.common.sms.channel;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.response.ResultCode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class ModemChannel implements SerialPortEventListener {

  private SerialPort port;
  private OutputStream os;
  private byte[] readBuffer = new byte[300];
  private int readDataPos;

  /**
   * Each failing step returns its own ResultCode; once the port is open, later failures close it
   * before returning.
   */
  public ResultCode openSerialPort(String portName, int baudRate) {
    CommPortIdentifier cpi;

    try {
      cpi = CommPortIdentifier.getPortIdentifier(portName);
    } catch (NoSuchPortException e) {
      return ResultCode.COM_PORT_NOT_EXIST;
    }

    if (cpi.getPortType() != CommPortIdentifier.PORT_SERIAL) {
      return ResultCode.COM_PORT_TYPE_INCORRECT;
    }

    try {
      port = (SerialPort) cpi.open("SMS", 2000);
    } catch (PortInUseException e) {
      return ResultCode.COM_PORT_IN_USED;
    }

    try {
      os = port.getOutputStream();
    } catch (IOException e) {
      port.close();
      return ResultCode.COM_PORT_FAILED_TO_OPEN;
    }

    try {
      port.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
    } catch (UnsupportedCommOperationException e) {
      port.close();
      return ResultCode.COM_PORT_FAILED_TO_OPEN;
    }

    try {
      port.addEventListener(this);
    } catch (TooManyListenersException e) {
      port.close();
      return ResultCode.COM_PORT_FAILED_TO_OPEN;
    }

    // Without this, serialEvent never receives DATA_AVAILABLE and replies are never buffered.
    port.notifyOnDataAvailable(true);
    port.setDTR(true);
    port.setRTS(true);

    return ResultCode.SUCCESS;
  }

  public void closeSerialPort() {
    try {
      if (port != null) {
        port.removeEventListener();
        port.close();
      }
    } finally {
      // Runs even if removing the listener or closing the port throws.
      port = null;
    }
  }

  public boolean performWrite(String command) {
    return performWrite(command.getBytes(StandardCharsets.UTF_8));
  }

  public boolean performWrite(byte[] bytedata) {
    // Clearing first makes the next performRead show only the reply to this write; any exception
    // from the write yields false.
    resetReadBuffer();
    try {
      os.write(bytedata, 0, bytedata.length);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public String performRead(int timeout) {
    // Waits the full timeout in milliseconds with no end-of-reply check, then decodes whatever has
    // arrived.
    ThreadUtil.safeSleep(timeout);
    synchronized (this) {
      return new String(readBuffer, 0, readDataPos, StandardCharsets.UTF_8);
    }
  }

  public void serialEvent(SerialPortEvent ev) {
    if (ev.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
      try {
        if (port.getInputStream().available() > 0) {
          byte[] bytes = new byte[300];
          int readCount = port.getInputStream().read(bytes, 0, 300);
          synchronized (this) {
            // Grows to at least double the size: at 250 of 300 bytes used, reading 100 more gives
            // max(600, 350) = 600.
            if (readDataPos + readCount > readBuffer.length) {
              readBuffer = Arrays.copyOf(readBuffer,
                  Math.max(readBuffer.length * 2, readDataPos + readCount));
            }
            System.arraycopy(bytes, 0, readBuffer, readDataPos, readCount);
            readDataPos += readCount;
          }
        }
      } catch (Exception ignore) {
        ignore.printStackTrace();
      }
    }
  }

  private synchronized void resetReadBuffer() {
    Arrays.fill(readBuffer, (byte) 0);
    readDataPos = 0;
  }

}
