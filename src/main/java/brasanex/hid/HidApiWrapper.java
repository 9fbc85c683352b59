/*
 * Forwards the HidApi calls to one backend object held in the api field, which findAllUsb and
 * openOneDevice replace after closing any previous one. Each of these two picks a backend from the
 * operating system checks in OSystem, and returns early with no backend when none matches. Until a
 * backend exists, the value, COPI, ATE and history calls return 7 and expiredAllData returns
 * false, so a discovery or open call has to come first.
 */
package brasanex.hid;

import java.util.List;

import brasanex.copi.model.CopiHistoryEvent;
import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XCPDeviceData;
import brasanex.serial.xcp.XcpConstError;
import brasanex.serial.xcp.XcpConstInt;
import brasanex.tool.OSystem;

/**
 * Hid Api impliments for linux mac windows.
 */
public class HidApiWrapper
  implements HidApi, XcpConstError, XcpConstInt
{
  /**
   * Current backend; null before the first discovery or open, after close, and when no operating
   * system check matches.
   */
  private HidApi api;
  String os = System.getProperty("os.name");

  public int findAllUsb(XCPDeviceData[] deviceDatas, int maxCount, short[] vids)
  {
    // Releases any backend left by an earlier call, so the earlier handle is closed before the
    // field is overwritten.
    close();

    // On Windows, on the Linux 2.4 check, and on Mac at 10.5 or later, the same LinuxHidDevice
    // class is created; the branch order only decides which check is tried first.
    if (OSystem.isWin())
      this.api = new LinuxHidDevice();
    else if (OSystem.isLinuxVersion24())
      this.api = new LinuxHidDevice();
    else if ((OSystem.isMac()) && (OSystem.isUpperOrEqualVersion(10, 5)))
      this.api = new LinuxHidDevice();
    else {
      // No supported system: reports 0 found devices and leaves api null.
      return 0;
    }

    return this.api.findAllUsb(deviceDatas, maxCount, vids);
  }

  public int openOneDevice(int vid, int index, String serialNumber)
  {
    close();

    if (OSystem.isWin())
      this.api = new LinuxHidDevice();
    else if (OSystem.isLinuxVersion24())
      this.api = new LinuxHidDevice();
    else if ((OSystem.isMac()) && (OSystem.isUpperOrEqualVersion(10, 5)))
      this.api = new LinuxHidDevice();
    else {
      // Returns 1 here, unlike the 0 of findAllUsb, with api left null.
      return 1;
    }

    return this.api.openOneDevice(vid, index, serialNumber);
  }

  public int close()
  {
    int rcode = 0;
    // Calling close again, or before any open, skips the backend and returns 0.
    if (this.api != null) {
      rcode = this.api.close();
      this.api = null;
    }
    return rcode;
  }

  public boolean expiredAllData()
  {
    if (this.api != null) {
      return this.api.expiredAllData();
    }
    return false;
  }

  public int getIntValue(int hidConst, XCPData sdata)
  {
    if (this.api == null) {
      // 7 is the status returned whenever no backend is set; the same check guards the other
      // value, COPI, ATE and history calls below.
      return 7;
    }

    return this.api.getIntValue(hidConst, sdata);
  }

  public int getCopiValue(int uid, XCPData sdata)
  {
    if (this.api == null) {
      return 7;
    }

    return this.api.getCopiValue(uid, sdata);
  }

  public int setCopiString(int uid, String strValue)
  {
    if (this.api == null) {
      return 7;
    }

    return this.api.setCopiString(uid, strValue);
  }

  public int setCopiInt(int uid, int iValue)
  {
    if (this.api == null) {
      return 7;
    }

    return this.api.setCopiInt(uid, iValue);
  }

  public int setCopiId(int uid)
  {
    if (this.api == null) {
      return 7;
    }

    return this.api.setCopiId(uid);
  }

  public int enableAte()
  {
    if (this.api == null) {
      return 7;
    }

    return this.api.enableAte();
  }

  public int disableAte()
  {
    if (this.api == null) {
      return 7;
    }

    return this.api.disableAte();
  }

  public int setIntValue(int hidConst, int value)
  {
    if (this.api == null) {
      return 7;
    }

    return this.api.setIntValue(hidConst, value);
  }

  public int getDelay()
  {
    return this.api.getDelay();
  }

  public void setDelay(int delay)
  {
    this.api.setDelay(delay);
  }

  public int getCopiHistory(int uid, List<CopiHistoryEvent> eventList)
  {
    if (this.api == null) {
      return 7;
    }

    return this.api.getCopiHistory(uid, eventList);
  }
}
