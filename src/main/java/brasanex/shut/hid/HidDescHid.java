package brasanex.shut.hid;

import brasanex.shut.imp.ShutTool;

/**
 * get hid descriptor command
 */
public class HidDescHid extends HidGet
{
  public HidDescHid()
  {
    // Type 3 reads the HID descriptor into the shared descriptor buffer.
    super(3,0,ShutTool.descHid,ShutTool.descHid.length);
  }
}
