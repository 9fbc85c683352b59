/*
 * Wraps one jSerialComm port for the javax.comm classes. It provides streams over non-blocking
 * reads and writes, translates the stop-bit and flow-control codes, and answers the polling
 * checks. The streams set the read and send flags, which the event task reads and clears to detect
 * activity between checks.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The native side of one serial port, over the served jSerialComm library. It lists the system
 * ports, opens one by name and answers the line and buffer checks that SerialPortEventTask polls.
 * The error flags (break, framing, overrun, parity) are not reported by the library, so they are
 * marked unsupported.
 */
public class SerialPortLocal
{
  private final com.fazecast.jSerialComm.SerialPort port;
  /**
   * Set by each successful read and cleared by clearReadSinceRxBufCheck; volatile because the
   * event task reads it from its own thread.
   */
  private volatile boolean readSinceRxBufCheck;
  /**
   * Set by each successful write and cleared by clearSendSinceTxBufEmpty.
   */
  private volatile boolean sendSinceTxBufEmpty;
  private final InputStream in = new InputStream()
  {
    public int read() throws IOException
    {
      byte[] b = new byte[1];
      // Returns -1 whenever no byte was read; with non-blocking reads this also happens when
      // nothing has arrived yet, not only at end of stream.
      return read(b, 0, 1) == 1 ? (b[0] & 0xFF) : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
      checkOpen();
      // jSerialComm takes the length before the offset. A negative count is an error, while 0
      // means nothing was waiting, since reads do not block.
      int n = SerialPortLocal.this.port.readBytes(b, len, off);
      if (n < 0) {
        throw new IOException("Read error on " + SerialPortLocal.this.port.getSystemPortName());
      }
      SerialPortLocal.this.readSinceRxBufCheck = true;
      return n;
    }

    public int available() throws IOException
    {
      return rxReadyCount();
    }
  };
  private final OutputStream out = new OutputStream()
  {
    public void write(int b) throws IOException
    {
      write(new byte[] { (byte)b }, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
      checkOpen();
      // Only a negative count, which marks a failed write, leads to an IOException.
      if (SerialPortLocal.this.port.writeBytes(b, len, off) < 0) {
        throw new IOException("Write error on " + SerialPortLocal.this.port.getSystemPortName());
      }
      SerialPortLocal.this.sendSinceTxBufEmpty = true;
    }
  };

  public SerialPortLocal(String portName) throws IOException
  {
    try
    {
      // getCommPort throws for an unknown name, and that is wrapped so callers see only
      // IOException.
      this.port = com.fazecast.jSerialComm.SerialPort.getCommPort(portName);
    }
    catch (Exception e)
    {
      throw new IOException(portName + ": " + e.getMessage(), e);
    }
    // Set before opening, so reads return at once with whatever bytes are waiting; this is why
    // read can return 0.
    this.port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
    if (!this.port.openPort()) {
      throw new IOException(portName + ": open failed, error " + this.port.getLastErrorCode());
    }
  }

  public static String[] getPortList() throws IOException
  {
    com.fazecast.jSerialComm.SerialPort[] ports = com.fazecast.jSerialComm.SerialPort.getCommPorts();
    // On Linux, /dev entries named COMn (links to a device) are listed too, under that name
    String[] links = java.util.Objects.requireNonNullElse(new java.io.File("/dev").list((dir, name) -> name.startsWith("COM")), new String[0]);
    // Library names come first and COM links after them; for example, 2 ports and 1 link give 3
    // names.
    String[] names = new String[ports.length + links.length];
    for (int i = 0; i < ports.length; i++) {
      names[i] = ports[i].getSystemPortName();
    }
    System.arraycopy(links, 0, names, ports.length, links.length);
    return names;
  }

  private void checkOpen() throws IOException
  {
    if (!this.port.isOpen()) {
      throw new IOException(this.port.getSystemPortName() + " is closed");
    }
  }

  public boolean isOpen()
  {
    return this.port.isOpen();
  }

  public void close()
  {
    // Streams handed out earlier stay the same objects but then throw, because each of their calls
    // checks isOpen.
    this.port.closePort();
  }

  public InputStream getInputStream()
  {
    return this.in;
  }

  public OutputStream getOutputStream()
  {
    return this.out;
  }

  /**
   * stopBits and parity are the javax.comm values.
   */
  public void setParams(int baudRate, int dataBits, int stopBits, int parity) throws IOException
  {
    int libStopBits;
    // An unknown stop-bit code is rejected before the library is called, so the port keeps its
    // previous settings.
    switch (stopBits)
    {
    case SerialPort.STOPBITS_1: 
      libStopBits = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
      break;
    case SerialPort.STOPBITS_2: 
      libStopBits = com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
      break;
    case SerialPort.STOPBITS_1_5: 
      libStopBits = com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS;
      break;
    default: 
      throw new IOException("Invalid stop bits: " + stopBits);
    }
    // The parity numbers of both APIs are the same (none 0, odd 1, even 2, mark 3, space 4).
    if (!this.port.setComPortParameters(baudRate, dataBits, libStopBits, parity)) {
      throw new IOException("Cannot set parameters on " + this.port.getSystemPortName());
    }
  }

  public int getBaudRate()
  {
    return this.port.getBaudRate();
  }

  public int getDataBits()
  {
    return this.port.getNumDataBits();
  }

  /**
   * In the javax.comm values.
   */
  public int getStopBits()
  {
    // Any library value other than two or one-and-a-half stop bits is reported as one stop bit.
    switch (this.port.getNumStopBits())
    {
    case com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS: 
      return SerialPort.STOPBITS_2;
    case com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS: 
      return SerialPort.STOPBITS_1_5;
    default: 
      return SerialPort.STOPBITS_1;
    }
  }

  public int getParity()
  {
    // The library parity number is returned unchanged, because both APIs use the same codes.
    return this.port.getParity();
  }

  /**
   * In the javax.comm flags.
   */
  public int getFlowControlMode()
  {
    int libFlags = this.port.getFlowControlSettings();
    // Each library flag is tested on its own and ORed in; for example, CTS and XON/XOFF-out
    // enabled give 1 | 8 = 9.
    int mode = SerialPort.FLOWCONTROL_NONE;
    if ((libFlags & com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED) != 0) {
      mode |= SerialPort.FLOWCONTROL_RTSCTS_IN;
    }
    if ((libFlags & com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED) != 0) {
      mode |= SerialPort.FLOWCONTROL_RTSCTS_OUT;
    }
    if ((libFlags & com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED) != 0) {
      mode |= SerialPort.FLOWCONTROL_XONXOFF_IN;
    }
    if ((libFlags & com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED) != 0) {
      mode |= SerialPort.FLOWCONTROL_XONXOFF_OUT;
    }
    return mode;
  }

  public int getInputBufferSize()
  {
    return this.port.getDeviceReadBufferSize();
  }

  public int getOutputBufferSize()
  {
    return this.port.getDeviceWriteBufferSize();
  }

  /**
   * Reads do not block (see the constructor), so this is 0.
   */
  public int getReceiveTimeout()
  {
    return this.port.getReadTimeout();
  }

  public boolean sigDTR()
  {
    return this.port.getDTR();
  }

  public boolean sigRTS()
  {
    return this.port.getRTS();
  }

  public void setDTR(boolean on)
  {
    if (on) {
      this.port.setDTR();
    } else {
      this.port.clearDTR();
    }
  }

  public void setRTS(boolean on)
  {
    if (on) {
      this.port.setRTS();
    } else {
      this.port.clearRTS();
    }
  }

  /**
   * Reads and drops what has arrived and not been read.
   */
  public void rxFlush() throws IOException
  {
    // Drains in chunks of at most 256 bytes until nothing is waiting; for example, 600 waiting
    // bytes are read as 256, 256 and 88.
    byte[] buf = new byte[256];
    while (rxReadyCount() > 0) {
      // Reads the port directly rather than through the stream, so flushing does not set
      // readSinceRxBufCheck; a read of 0 or an error ends the loop.
      if (this.port.readBytes(buf, Math.min(buf.length, rxReadyCount())) <= 0) {
        break;
      }
    }
  }

  public boolean isSupported(String eventName)
  {
    // Returns false only for the four error checks below, each of which always returns false.
    return !("sigBreak".equals(eventName) || "sigFrameErr".equals(eventName) || 
      "sigOverrun".equals(eventName) || "sigParityErr".equals(eventName));
  }

  public boolean sigBreak()
  {
    return false;
  }

  public boolean sigFrameErr()
  {
    return false;
  }

  public boolean sigOverrun()
  {
    return false;
  }

  public boolean sigParityErr()
  {
    return false;
  }

  public boolean sigCD()
  {
    return this.port.getDCD();
  }

  public boolean sigCTS()
  {
    return this.port.getCTS();
  }

  public boolean sigDSR()
  {
    return this.port.getDSR();
  }

  public boolean sigRing()
  {
    return this.port.getRI();
  }

  public int rxReadyCount() throws IOException
  {
    // A negative count from the library, as for a port that is not open, becomes an IOException.
    int n = this.port.bytesAvailable();
    if (n < 0) {
      throw new IOException(this.port.getSystemPortName() + " is not readable");
    }
    return n;
  }

  public int txBufCount() throws IOException
  {
    int n = this.port.bytesAwaitingWrite();
    if (n < 0) {
      throw new IOException(this.port.getSystemPortName() + " is not writable");
    }
    return n;
  }

  public boolean readSinceRxBufCheck()
  {
    return this.readSinceRxBufCheck;
  }

  /**
   * Resetting the flag lets the next check see only reads made after this call.
   */
  public void clearReadSinceRxBufCheck()
  {
    this.readSinceRxBufCheck = false;
  }

  public boolean sendSinceTxBufEmpty()
  {
    return this.sendSinceTxBufEmpty;
  }

  public void clearSendSinceTxBufEmpty()
  {
    this.sendSinceTxBufEmpty = false;
  }
}
