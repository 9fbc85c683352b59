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
    this.jsp = new SerialPortLocal(portName);
    this.eventTask = new SerialPortEventTask(this, this.jsp);
    this.eventTask.setDaemon(true);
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
      throw new UnsupportedCommOperationException(e.getMessage());
    }
  }

  public int getBaudRate()
  {
    return this.jsp.getBaudRate();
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
    this.eventTask.setWatchEvent(SerialPortEvent.DATA_AVAILABLE, enable);
  }

  public void rxFlush()
  {
    try
    {
      this.jsp.rxFlush();
    }
    catch (IOException ignore) {}
  }

  public void close()
  {
    this.eventTask.abort();
    this.jsp.close();
    super.close();
  }
}
