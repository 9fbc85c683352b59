/*
 * Writes a pid and a 16-bit value to the device as feature report 0xff in a single synchronous
 * setReport call. The nine-byte layout matches ComSetCopiInt, and byte 3 holds 5. intval is stored
 * low byte first, so 0x1234 becomes 0x34 followed by 0x12, and its upper bits are dropped.
 */
package brasanex.shut.hid;

import javax.comm.SerialPortEvent;

import monitor1.LogInfo;

import brasanex.lib.DeviceUsb;
import brasanex.serial.CommPort;
import brasanex.shut.ConstShut;
import brasanex.shut.imp.HidPortShut;
import brasanex.shut.imp.ShutTool;
import brasanex.shut.parser.ConstDescriptor;

public class HidSetCopiInt extends HidShut implements ConstShut,ConstDescriptor
{
  private byte[] buffer;

  public HidSetCopiInt(int pid,int intval)
  {
    final int DATA_SIZE=2;

    buffer = new byte[7+DATA_SIZE];
    buffer[0]=(byte)0xff;
    buffer[1]=1;
    buffer[2]=0x11;
    buffer[3]=(byte)(buffer.length-4);
    buffer[4]=(byte)(pid&0xff);
    buffer[5]=(byte)(pid>>8);
    buffer[6]=(byte)0x80;

    // Stores DATA_SIZE bytes of intval, least significant first; raising DATA_SIZE also lengthens
    // the buffer and byte 3.
    for (int k=0;k<DATA_SIZE;k++) {
      buffer[7+k]=(byte)((intval>>(8*k))&0xff);
    }
  }

  public void sendCommand(CommPort comm)
  {
    DeviceUsb device = ((HidPortShut)comm).getDevice();
    int len=device.setReport(DeviceUsb.TYPE_FEATURE,0xff,buffer,buffer.length);
    LogInfo.log("HID Copi data: " + ShutTool.getHex(buffer));
    // Success is only recorded when setReport reports a positive count.
    if (len>0) {
      received=true;
      reply=true;
    }
  }

  public void serialEvent(SerialPortEvent event,CommPort comm)
  {
  }

}
