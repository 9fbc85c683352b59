package brasanex.shut.hid;

import brasanex.shut.imp.ShutStrPos;

/**
 * get indexed string command
 */
public class HidGetStr extends HidGet implements ShutStrPos
{
  public HidGetStr(int id,byte[] recBuf,int recBufLen)
  {
    // Type 5 reads the string with index id.
    super(5,id,recBuf,recBufLen);
  }
}
