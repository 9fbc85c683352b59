/*
 * Declares the operations a USB HID device backend offers: finding attached devices into a
 * caller-supplied XCPDeviceData array, and opening one by vendor id, index and serial number. It
 * also covers reading values into an XCPData holder, writing integer values and COPI strings,
 * integers and ids, toggling ATE, reading COPI history into a list, a delay setting, and closing.
 */
package brasanex.hid;

import java.util.List;

import brasanex.copi.model.CopiHistoryEvent;
import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XCPDeviceData;

/**
 * Hid interface Api.
 */
public abstract interface HidApi
{
  public abstract int findAllUsb(XCPDeviceData[] deviceDatas, int maxCount, short[] vids);

  public abstract int openOneDevice(int vid, int index, String serialNumber);

  public abstract boolean expiredAllData();

  public abstract int getIntValue(int hidConst, XCPData sdata);

  public abstract int setIntValue(int hidConst, int value);

  public abstract int getCopiValue(int uid, XCPData sdata);

  public abstract int setCopiString(int uid, String strValue);

  public abstract int setCopiInt(int uid, int iValue);

  public abstract int setCopiId(int uid);

  public abstract int enableAte();

  public abstract int disableAte();

  public abstract int close();

  public abstract int getDelay();

  public abstract void setDelay(int delay);

  public abstract int getCopiHistory(int uid, List<CopiHistoryEvent> eventList);
}
