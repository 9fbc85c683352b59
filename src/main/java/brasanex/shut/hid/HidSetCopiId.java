/*
 * Writes a pid to the device as feature report 0xff, which is byte 0 of the payload, through the
 * USB device behind the port. The layout matches ComSetCopiId, with the pid low byte first in
 * bytes 4 and 5. Success is judged only by setReport returning a positive count.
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

/**
 * set copi id command
 */
public class HidSetCopiId extends HidShut implements ConstShut,ConstDescriptor
{
  private int type;
  private int reportId;
  private byte[] buffer;

  public HidSetCopiId(int pid)
  {
    type = DeviceUsb.TYPE_FEATURE;
    reportId=0xff;
    buffer = new byte[6];

    // set pid
    buffer[0]=(byte)reportId;
    buffer[1]=1;
    buffer[2]=1;
    buffer[3]=2;
    buffer[4]=(byte)(pid&0xff);
    buffer[5]=(byte)(pid>>8);
  }

  public void sendCommand(CommPort comm)
  {
    DeviceUsb device = ((HidPortShut)comm).getDevice();
    int len=0;
    // type is fixed to feature in the constructor, so this branch always runs.
    if (type==DeviceUsb.TYPE_FEATURE) {
      len = device.setReport(type,reportId,buffer,buffer.length);
      LogInfo.log("HID Copi data: " + ShutTool.getHex(buffer));
    }
    // A count of zero or less leaves both flags false, marking the command as failed.
    if (len>0) {
      received=true;
      reply=true;
    }
  }

  public void serialEvent(SerialPortEvent event,CommPort comm)
  {
  }

}
