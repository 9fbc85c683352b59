package brasanex.shut.hid;

import brasanex.lib.DeviceUsb;
import brasanex.shut.imp.ShutTool;

/**
 * get hid descriptor command
 */
public class HidDescHid extends HidGet
{
  public HidDescHid()
  {
    // Type 3 reads the HID descriptor into the shared descriptor buffer.
    super(DeviceUsb.TYPE_DESCHID,0,ShutTool.descHid,ShutTool.descHid.length);
  }
}
