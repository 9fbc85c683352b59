/*
 * Fetches the HID report descriptor into the parser's own buffer through HidGet. When the fetch
 * succeeds, it tells the parser how many bytes arrived.
 */
package brasanex.shut.hid;

import brasanex.lib.DeviceUsb;
import brasanex.log.Debug;
import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.parser.ConstDescriptor;
import brasanex.shut.parser.HIDParser;

/**
 * get hid report descriptor command
 */
public class HidDescReport extends HidGet implements ConstDescriptor
{
  private HIDParser parser;

  public HidDescReport(HIDParser p)
  {
    super(DeviceUsb.TYPE_DESCREPORT,0,p.getReportDesc(),
    HIDParser.DESC_SIZE);
    parser=p;
  }

  /**
   * The size is only handed to the parser on success, so a failed fetch leaves the parser's
   * previous size untouched.
   */
  public void sendCommand(CommPort comm)
  {
    super.sendCommand(comm);
    if (isReceived()) {
      parser.setReportDescSize(getPos());
      Debug.out.println("report descriptor len="+getPos());
      LogComm.debug.log("report descriptor len="+getPos());
    }
  }

}
