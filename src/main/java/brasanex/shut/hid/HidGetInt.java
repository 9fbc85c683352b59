package brasanex.shut.hid;

import brasanex.lib.DeviceUsb;
import brasanex.serial.CommPort;
import brasanex.shut.parser.Report;

/**
 * get feature report command; the report is marked valid after a read
 */
public class HidGetInt extends HidGet
{
  private Report report;

  public HidGetInt(Report r)
  {
    super(DeviceUsb.TYPE_FEATURE,r.getReportId(),r.getBuffer(),r.getSize());
    report=r;
  }

  public void sendCommand(CommPort comm)
  {
    super.sendCommand(comm);
    if (isReceived()) {
      report.setValid(true);
    }
  }
}
