/*
 * Writes a Report to the device as a feature report through the port's DeviceUsb, setting received
 * and reply when bytes were written.
 */
package brasanex.shut.hid;

import javax.comm.SerialPortEvent;

import brasanex.lib.DeviceUsb;
import brasanex.serial.CommPort;
import brasanex.shut.ConstShut;
import brasanex.shut.imp.HidPortShut;
import brasanex.shut.parser.Report;

/**
 * set feature report command
 */
public class HidPutInt extends HidShut implements ConstShut
{
  private Report report;

  public HidPutInt(Report r)
  {
    report=r;
  }

  public void sendCommand(CommPort comm)
  {
    // comm must be a HidPortShut, otherwise the cast throws.
    DeviceUsb device = ((HidPortShut)comm).getDevice();
    int len = device.setReport(DeviceUsb.TYPE_FEATURE,report.getReportId(),report.getBuffer(),report.getSize());
    if (len>0) {
      received=true;
      reply=true;
    }
  }

  /**
   * Serial events are ignored.
   */
  public void serialEvent(SerialPortEvent event,CommPort comm)
  {
  }
}
