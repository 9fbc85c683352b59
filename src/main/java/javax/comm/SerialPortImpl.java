/*
 * Adapts SerialPortLocal to the SerialPort API. Most getters and setters delegate directly, and an
 * IOException from the settings becomes UnsupportedCommOperationException. Listener and
 * data-available calls go to the event task started in the constructor. Close stops that task
 * before the line is closed, then CommPort.close clears the name and notifies the identifier.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * The serial port JSPDriver opens: a SerialPortLocal for the line, and a SerialPortEventTask that
 * polls it and calls the listener.
 */
class SerialPortImpl extends SerialPort
{
  private final SerialPortLocal jsp;
  private final SerialPortEventTask eventTask;

  SerialPortImpl(String portName) throws IOException
  {
    // If opening throws IOException here, no event task is created or started.
    this.jsp = new SerialPortLocal(portName);
    this.eventTask = new SerialPortEventTask(this, this.jsp);
    this.eventTask.setDaemon(true);
    // The task starts at once and runs as a daemon, so it does not keep the JVM alive when close
    // is never called.
    this.eventTask.start();
  }

  public InputStream getInputStream()
  {
    return this.jsp.getInputStream();
  }

  public OutputStream getOutputStream()
  {
    return this.jsp.getOutputStream();
  }

  public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
    throws UnsupportedCommOperationException
  {
    try
    {
      this.jsp.setParams(baudrate, dataBits, stopBits, parity);
    }
    catch (IOException e)
    {
      // Only the message is kept; the IOException cause is not attached.
      throw new UnsupportedCommOperationException(e.getMessage());
    }
  }

  public int getBaudRate()
  {
    return this.jsp.getBaudRate();
  }

  public int getDataBits()
  {
    return this.jsp.getDataBits();
  }

  public int getStopBits()
  {
    return this.jsp.getStopBits();
  }

  public int getParity()
  {
    return this.jsp.getParity();
  }

  public int getFlowControlMode()
  {
    return this.jsp.getFlowControlMode();
  }

  public boolean isDTR()
  {
    return this.jsp.sigDTR();
  }

  public boolean isRTS()
  {
    return this.jsp.sigRTS();
  }

  public boolean isCTS()
  {
    return this.jsp.sigCTS();
  }

  public boolean isDSR()
  {
    return this.jsp.sigDSR();
  }

  public boolean isRI()
  {
    return this.jsp.sigRing();
  }

  public boolean isCD()
  {
    return this.jsp.sigCD();
  }

  public int getInputBufferSize()
  {
    return this.jsp.getInputBufferSize();
  }

  public int getOutputBufferSize()
  {
    return this.jsp.getOutputBufferSize();
  }

  /**
   * Receive framing and a receive threshold are not offered by this implementation.
   */
  public boolean isReceiveFramingEnabled()
  {
    return false;
  }

  public int getReceiveFramingByte()
  {
    return 0;
  }

  public boolean isReceiveThresholdEnabled()
  {
    return false;
  }

  public int getReceiveThreshold()
  {
    return 0;
  }

  public boolean isReceiveTimeoutEnabled()
  {
    // True only when the underlying read timeout is above zero, which is false with the timeouts
    // SerialPortLocal sets at open.
    return this.jsp.getReceiveTimeout() > 0;
  }

  public int getReceiveTimeout()
  {
    return this.jsp.getReceiveTimeout();
  }

  public void setDTR(boolean dtr)
  {
    this.jsp.setDTR(dtr);
  }

  public void setRTS(boolean rts)
  {
    this.jsp.setRTS(rts);
  }

  public void addEventListener(SerialPortEventListener lsnr)
    throws TooManyListenersException
  {
    this.eventTask.addEventListener(lsnr);
  }

  public void removeEventListener()
  {
    this.eventTask.removeEventListener();
  }

  public void notifyOnDataAvailable(boolean enable)
  {
    // Only the data-available event can be switched here; this class offers no method for the
    // other event types.
    this.eventTask.setWatchEvent(SerialPortEvent.DATA_AVAILABLE, enable);
  }

  public void rxFlush()
  {
    // Flush errors are ignored, since rxFlush declares no checked exception.
    try
    {
      this.jsp.rxFlush();
    }
    catch (IOException ignore) {}
  }

  public void close()
  {
    // The task is stopped first so that it does not keep polling a closed line.
    this.eventTask.abort();
    this.jsp.close();
    super.close();
  }
}
