package brasanex.shut.hid;

import brasanex.lib.DeviceUsb;
import brasanex.shut.imp.ShutStrPos;

/**
 * get indexed string command
 */
public class HidGetStr extends HidGet implements ShutStrPos
{
  public HidGetStr(int id,byte[] recBuf,int recBufLen)
  {
    // Type 5 reads the string with index id.
    super(DeviceUsb.TYPE_STRING,id,recBuf,recBufLen);
  }
}
