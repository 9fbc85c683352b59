/*
 * Reads a HID descriptor, feature report or indexed string straight from the USB device behind the
 * port. The choice depends on the type given at construction. sendCommand gets the result
 * synchronously, which is why serialEvent does nothing. The byte count is kept for getPos.
 */
package brasanex.shut.hid;

import javax.comm.SerialPortEvent;

import monitor1.LogInfo;

import brasanex.lib.DeviceUsb;
import brasanex.serial.CommPort;
import brasanex.shut.ConstShut;
import brasanex.shut.imp.HidPortShut;
import brasanex.shut.imp.ShutTool;

/**
 * get hid descriptor, report or string command
 */
public abstract class HidGet extends HidShut implements ConstShut
{
  private int type;
  private int reportId;
  private byte[] buffer;
  private int bufLen;
  private int len;

  public HidGet(int type,int id,byte[] b,int len)
  {
    this.type=type;
    this.reportId=id;
    buffer=b;
    bufLen=len;
  }

  /**
   * Returns the byte count from the most recent sendCommand call, or 0 before any call.
   */
  public int getPos()
  {
    return len;
  }

  public void serialEvent(SerialPortEvent event,CommPort comm)
  {
  }

  public void sendCommand(CommPort comm)
  {
    DeviceUsb device = ((HidPortShut)comm).getDevice();
    len=0;
    if (type==DeviceUsb.TYPE_DESCHID) {
      len =device.getHidDesc(buffer,bufLen);
      // A zero-length HID descriptor is still counted as one byte, so this request always ends up
      // marked as received.
      if (len==0) {
        len=1;
      }
    }
    else if (type==DeviceUsb.TYPE_DESCREPORT) {
      len = device.getReportDesc(buffer,bufLen);
    }
    else if (type==DeviceUsb.TYPE_FEATURE) {
      // For the feature type, reportId selects the report. For the string type, it serves as the
      // string index.
      len = device.getReport(type,reportId,buffer,bufLen);
      if (reportId==0xff) {
        LogInfo.log("HID Copi data: " + ShutTool.getHex(buffer));
      }
    }
    else if (type==DeviceUsb.TYPE_STRING) {
      len = device.getIndexString(reportId,buffer,bufLen);
    }
    // A type that matches no branch leaves len at 0, so the command is never marked received.
    if (len>0) {
      received=true;
      reply=true;
    }
  }

}
