/*
 * Writes a pid and a UTF-8 string to the device as feature report 0xff in one setReport call. The
 * layout matches ComSetCopiString, with the string length little-endian in bytes 7 and 8. The
 * whole buffer goes in a single report, with no chunking. For a three-byte string the buffer is 12
 * bytes, and byte 3 holds 8.
 */
package brasanex.shut.hid;

import java.nio.charset.StandardCharsets;

import javax.comm.SerialPortEvent;

import monitor1.LogInfo;

import brasanex.lib.DeviceUsb;
import brasanex.serial.CommPort;
import brasanex.shut.ConstShut;
import brasanex.shut.imp.HidPortShut;
import brasanex.shut.imp.ShutTool;
import brasanex.shut.parser.ConstDescriptor;

public class HidSetCopiString extends HidShut implements ConstShut,ConstDescriptor
{
  private byte[] buffer;

  public HidSetCopiString(int pid,String str)
  {
    byte[] bb = str.getBytes(StandardCharsets.UTF_8);
    int len = bb.length;
    buffer = new byte[9+len];
    buffer[0]=(byte)0xff;
    buffer[1]=1;
    buffer[2]=0x11;
    // Only the low eight bits of the total length minus 4 are kept, so strings of 251 bytes or
    // more wrap.
    buffer[3]=(byte)(buffer.length-4);
    buffer[4]=(byte)(pid&0xff);
    buffer[5]=(byte)(pid>>8);
    buffer[6]=(byte)0xff;
    buffer[7]=(byte)(len&0xff);
    buffer[8]=(byte)(len>>8);
    System.arraycopy(bb,0,buffer,9,len);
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
