/*
 * Event passed to SerialPortEventListener, carrying the source serial port, a type code and, for
 * line-state types, the old and new value.
 */
package javax.comm;

import java.util.EventObject;

/**
 * The type numbers are the ones SerialPortEventTask watches.
 */
public class SerialPortEvent extends EventObject
{
  /**
   * DATA_AVAILABLE and OUTPUT_BUFFER_EMPTY concern the buffers, CTS to CD the modem lines, and OE,
   * PE, FE and BI receive errors.
   */
  public static final int DATA_AVAILABLE = 1;
  public static final int OUTPUT_BUFFER_EMPTY = 2;
  public static final int CTS = 3;
  public static final int DSR = 4;
  public static final int RI = 5;
  public static final int CD = 6;
  public static final int OE = 7;
  public static final int PE = 8;
  public static final int FE = 9;
  public static final int BI = 10;

  /**
   * Public, and also returned by getEventType.
   */
  public int eventType;
  private boolean oldValue;
  private boolean newValue;

  public SerialPortEvent(SerialPort srcport, int eventtype, boolean oldvalue, boolean newvalue)
  {
    super(srcport);
    this.eventType = eventtype;
    this.oldValue = oldvalue;
    this.newValue = newvalue;
  }

  public int getEventType()
  {
    return this.eventType;
  }

  public boolean getNewValue()
  {
    return this.newValue;
  }

  public boolean getOldValue()
  {
    return this.oldValue;
  }
}
