/*
 * Base for HID port commands: subclasses set received and reply inside sendCommand, and callers
 * read them afterwards through isReceived and getReply.
 */
package brasanex.shut.hid;

import brasanex.serial.command.ComCommand;

/**
 * USB HIDポート(HidPortShut)用コマンドの基類。
 * 送信はDeviceUsbを直接呼び、結果をreceived、replyに設定する。
 */
public abstract class HidShut extends ComCommand
{
  /** 応答あり */
  protected boolean reply;
  /** 受信ok */
  protected boolean received;

  public void setParam(String param)
  {
  }

  public void initBuffer()
  {
  }

  public boolean isReceived()
  {
    return received;
  }

  public boolean getReply()
  {
    return reply;
  }
}
