/*
 * Built-in CommDriver that registers every serial port name SerialPortLocal reports and opens
 * ports as SerialPortImpl instances, keeping the last open failure's message.
 */
package javax.comm;


import java.io.IOException;

public class JSPDriver
  implements CommDriver
{
  String errMsg;
  
  JSPDriver() {}
  
  public String getLastErrMsg()
  {
    return this.errMsg;
  }
  
  public void initialize()
  {
    String s1 = "javax.comm.SerialPort implementation: version 2.8";
    String s2 = "Copyright (c) 1998-2002 PortVendor.example, All Rights Reserved.";
    
    String[] portNames;
    try
    {
      // On failure no ports are registered and the trace is printed, so loading CommPortIdentifier
      // still completes.
      portNames = SerialPortLocal.getPortList();
    }
    catch (IOException e)
    {
      portNames = new String[0];
      e.printStackTrace();
    }
    int i = 0;
    while (i < portNames.length)
    {
      // A null driver makes addPortName bind the name to the current built-in driver.
      CommPortIdentifier.addPortName(portNames[i], CommPortIdentifier.PORT_SERIAL, null);i++;
    }
  }
  
  /**
   * Non-serial types return null without setting errMsg, so getLastErrMsg then gives the earlier
   * message or null.
   */
  public CommPort getCommPort(String portName, int portType)
  {
    CommPort cp = null;
    if (portType != CommPortIdentifier.PORT_SERIAL)
    {
      System.out.println(getClass().getName() + " only supports serial ports");
      return cp;
    }
    try
    {
      SerialPortImpl sp = new SerialPortImpl(portName);
      cp = sp;
    }
    catch (IOException e)
    {
      this.errMsg = e.getMessage();
      cp = null;
    }
    return cp;
  }
}
