package brasanex.hid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesSpecification;

import brasanex.copi.CopiId;
import brasanex.copi.model.CopiHistoryEvent;
import brasanex.copi.parser.HistoryLogParser;
import brasanex.log.Debug;
import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XCPDeviceData;
import brasanex.serial.xcp.XcpConstError;
import brasanex.serial.xcp.XcpConstInt;
import brasanex.shut.parser.HIDData;
import brasanex.shut.parser.HIDParser;
import brasanex.shut.parser.HIDPathData;
import brasanex.shut.parser.Report;
import brasanex.shut.parser.ReportMap;
import brasanex.shut.xcp.XcpDataItem;
import brasanex.shut.xcp.XcpDataItemMap;
import brasanex.shut.xcp.XcpPath2HidPath;

/**
 * HidApi on a USB HID power device through hid4java (hidapi), on every platform. After opening,
 * the report descriptor is read and parsed; values are read and written as feature reports of
 * the parsed layout, and COPI items go through report 0xff. Return codes: 0 ok, 7 not open,
 * 9 no reply, 25 not supported, 91 history data invalid.
 */
public class LinuxHidDevice implements HidApi, XcpConstError, XcpConstInt
{
  private static final int COPI_REPORT = 0xff;
  private static final int STRING_LEN = 254;
  private static HidServices hidServices;

  private org.hid4java.HidDevice device;
  private HIDParser parser = new HIDParser();
  private HIDPathData pathData = new HIDPathData();
  private ReportMap reportMap = new ReportMap();
  private XcpDataItemMap xcpItems = new XcpDataItemMap();
  private int delay;

  private static synchronized HidServices services()
  {
    if (hidServices == null) {
      HidServicesSpecification spec = new HidServicesSpecification();
      spec.setAutoStart(false);
      hidServices = HidManager.getHidServices(spec);
    }
    return hidServices;
  }

  /**
   * The attached devices whose vendor and product match one of the pairs in vids; a product id
   * of -1 or 0 matches any product.
   */
  private static List<org.hid4java.HidDevice> matching(short[] vids)
  {
    List<org.hid4java.HidDevice> result = new ArrayList<org.hid4java.HidDevice>();
    for (org.hid4java.HidDevice d : services().getAttachedHidDevices()) {
      for (int i = 0; i + 1 < vids.length; i += 2) {
        int vid = vids[i] & 0xffff;
        int pid = vids[i + 1] & 0xffff;
        if (d.getVendorId() == vid && (pid == 0xffff || pid == 0 || d.getProductId() == pid)) {
          result.add(d);
          break;
        }
      }
    }
    return result;
  }

  public int findAllUsb(XCPDeviceData[] deviceDatas, int maxCount, short[] vids)
  {
    int n = 0;
    try {
      for (org.hid4java.HidDevice d : matching(vids)) {
        if (n >= maxCount || n >= deviceDatas.length) {
          break;
        }
        XCPDeviceData data = deviceDatas[n++];
        data.vendorId = d.getVendorId();
        data.vendorName = d.getManufacturer();
        data.deviceName = d.getProduct();
        data.deviceDesc = d.getPath();
        data.serialNumber = d.getSerialNumber();
      }
    } catch (Throwable e) {
      // hidapi not available on this machine
      Debug.out.println("hid search failed: " + e);
    }
    return n;
  }

  /**
   * Opens the index-th attached device with this vendor id and serial number (an empty serial
   * number matches any), and parses its report descriptor.
   */
  public int openOneDevice(int vid, int index, String serialNumber)
  {
    close();
    try {
      int found = 0;
      for (org.hid4java.HidDevice d : services().getAttachedHidDevices()) {
        if (d.getVendorId() != vid) {
          continue;
        }
        if (serialNumber != null && !serialNumber.isEmpty() && !serialNumber.equals(d.getSerialNumber())) {
          continue;
        }
        if (found++ == index) {
          device = d;
          break;
        }
      }
      if (device == null || !device.open()) {
        device = null;
        return 7;
      }
      byte[] desc = new byte[HIDParser.DESC_SIZE];
      int len = device.getReportDescriptor(desc);
      if (len <= 0) {
        close();
        return 7;
      }
      byte[] bytes = new byte[len];
      System.arraycopy(desc, 0, bytes, 0, len);
      parser.parse(bytes);
      pathData.parseHIDData(parser);
      reportMap.createReport(parser);
      return 0;
    } catch (Throwable e) {
      Debug.out.println("hid open failed: " + e);
      close();
      return 7;
    }
  }

  public boolean expiredAllData()
  {
    reportMap.invalidAll();
    return true;
  }

  /**
   * Reads a report from the device unless its copy is still valid.
   */
  private int readReport(Report report, boolean force)
  {
    if (device == null) {
      return 7;
    }
    if (report.isValid() && !force) {
      return 0;
    }
    byte[] buffer = report.getBuffer();
    int id = report.getReportId();
    // hid4java reads the report without its id byte, which the report buffer keeps first.
    byte[] data = new byte[id > 0 ? buffer.length - 1 : buffer.length];
    int len = device.getFeatureReport(data, (byte)id);
    if (len <= 0) {
      return 9;
    }
    System.arraycopy(data, 0, buffer, id > 0 ? 1 : 0, data.length);
    report.setValid(true);
    if (delay > 0) {
      try {
        Thread.sleep(delay);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    return 0;
  }

  private int writeReport(Report report)
  {
    byte[] buffer = report.getBuffer();
    int id = report.getReportId();
    byte[] data = new byte[id > 0 ? buffer.length - 1 : buffer.length];
    System.arraycopy(buffer, id > 0 ? 1 : 0, data, 0, data.length);
    return device.sendFeatureReport(data, (byte)id) > 0 ? 0 : 9;
  }

  private HIDData hidData(int hidConst)
  {
    String key = HidConst2XcpPath.getXcpPathKey(hidConst);
    return key == null ? null : XcpPath2HidPath.getParsedHidData(pathData, key);
  }

  /**
   * @param hidConst the hid constant (see HidConst2XcpPath)
   */
  public int getIntValue(int hidConst, XCPData sdata)
  {
    if (device == null) {
      return 7;
    }
    HIDData hdata = hidData(hidConst);
    if (hdata == null) {
      return 25;
    }
    Report report = reportMap.getReport(hdata.getReportId());
    if (report == null) {
      return 25;
    }
    int rcode = readReport(report, false);
    if (rcode != 0) {
      return rcode;
    }
    int value = report.getValue(hdata);
    int xcpCode = HidConst2XcpConst.getXcpConst(hidConst);
    XcpDataItem item = xcpCode == -1 ? null : xcpItems.i_Get(xcpCode, 0, 0);
    if (item != null && item.getValueType() == XcpDataItem.TYPE_STRING) {
      // the value is the index of the string
      String str = value == 0 ? "" : device.getIndexedString(value);
      item.fillData(str == null ? "" : str, sdata);
      return 0;
    }
    sdata.varType = XCPData.PW_LONG_TYPE;
    sdata.lValue = hdata.getScaledValue();
    sdata.attribute = hdata.getAttribute();
    return 0;
  }

  /**
   * @param hidConst the hid constant (see HidConst2XcpPath)
   */
  public int setIntValue(int hidConst, int value)
  {
    if (device == null) {
      return 7;
    }
    HIDData hdata = hidData(hidConst);
    if (hdata == null) {
      return 25;
    }
    Report report = reportMap.getReport(hdata.getReportId());
    if (report == null) {
      return 25;
    }
    // The other fields of the report are sent back with the device's present values.
    int rcode = readReport(report, true);
    if (rcode != 0) {
      return rcode;
    }
    Report putReport = (Report)report.clone();
    putReport.setValue(hdata, value);
    rcode = writeReport(putReport);
    report.setValid(false);
    return rcode == 0 ? 0 : 16;
  }

  private int sendCopi(byte[] buffer)
  {
    if (device == null) {
      return 7;
    }
    byte[] data = new byte[buffer.length - 1];
    System.arraycopy(buffer, 1, data, 0, data.length);
    return device.sendFeatureReport(data, (byte)COPI_REPORT) > 0 ? 0 : 9;
  }

  /**
   * Selects the COPI item: 0xff, 1, 1, 2, id low, id high.
   */
  public int setCopiId(int uid)
  {
    return sendCopi(new byte[] {(byte)0xff, 1, 1, 2, (byte)(uid & 0xff), (byte)(uid >> 8)});
  }

  /**
   * Writes a 2-byte COPI value: 0xff, 1, 0x11, count, id low, id high, 0x80, value low, high.
   */
  public int setCopiInt(int uid, int iValue)
  {
    return sendCopi(new byte[] {(byte)0xff, 1, 0x11, 5, (byte)(uid & 0xff), (byte)(uid >> 8), (byte)0x80,
        (byte)(iValue & 0xff), (byte)((iValue >> 8) & 0xff)});
  }

  /**
   * Writes a COPI string: 0xff, 1, 0x11, count, id low, id high, 0xff, length (2 bytes), UTF-8.
   */
  public int setCopiString(int uid, String strValue)
  {
    byte[] bb = strValue.getBytes(StandardCharsets.UTF_8);
    byte[] buffer = new byte[9 + bb.length];
    buffer[0] = (byte)0xff;
    buffer[1] = 1;
    buffer[2] = 0x11;
    buffer[3] = (byte)(buffer.length - 4);
    buffer[4] = (byte)(uid & 0xff);
    buffer[5] = (byte)(uid >> 8);
    buffer[6] = (byte)0xff;
    buffer[7] = (byte)(bb.length & 0xff);
    buffer[8] = (byte)(bb.length >> 8);
    System.arraycopy(bb, 0, buffer, 9, bb.length);
    return sendCopi(buffer);
  }

  private Report copiReport()
  {
    Report report = reportMap.getReport(COPI_REPORT);
    return report != null ? report : new Report(COPI_REPORT, STRING_LEN);
  }

  public int getCopiValue(int uid, XCPData sdata)
  {
    int rcode = setCopiId(uid);
    if (rcode != 0) {
      return rcode;
    }
    Report report = copiReport();
    report.clearBuffer();
    rcode = readReport(report, true);
    if (rcode != 0) {
      return rcode;
    }
    return report.parseCopiData(sdata);
  }

  /**
   * Enables ATE mode: COPI 0xD000 = 16721.
   */
  public int enableAte()
  {
    return setCopiInt(CopiId.COPI_ID_ATE_MODE_ENABLE, 16721);
  }

  public int disableAte()
  {
    return setCopiInt(CopiId.COPI_ID_ATE_MODE_ENABLE, 0);
  }

  public int getCopiHistory(int uid, List<CopiHistoryEvent> eventList)
  {
    if (setCopiId(uid) != 0) {
      return 25;
    }
    Report report = copiReport();
    report.clearBuffer();
    if (readReport(report, true) != 0) {
      return 25;
    }
    HistoryLogParser eventParser = new HistoryLogParser();
    if (eventParser.parseFirstReport(report.getBuffer()) != 0) {
      return 91;
    }
    while (eventParser.isHasRemaining()) {
      report.clearBuffer();
      if (readReport(report, true) != 0) {
        return 91;
      }
      if (eventParser.parseNextReport(report.getBuffer()) != 0) {
        return 91;
      }
    }
    eventList.addAll(eventParser.getEventList());
    return 0;
  }

  public int close()
  {
    if (device != null) {
      device.close();
      device = null;
    }
    parser.reset();
    return 0;
  }

  public int getDelay()
  {
    return delay;
  }

  public void setDelay(int delay)
  {
    this.delay = delay;
  }
}
