package test;

import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.comm.usb.hid.HidUtils;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import brasanex.copi.model.CopiHistoryEvent;
import brasanex.hid.HidApi;
import brasanex.hid.HidApiWrapper;
import brasanex.serial.xcp.XCPData;
import brasanex.tool.Strtool;

/**
 * Manual hardware checks. Each test enumerates HID devices and opens each one in turn through a
 * single HidApi.
 */
public class HidTest {


  void testReadHidPath() {
    HidApi hidApi = new HidApiWrapper();
    List<HidDevice> hidDevices = HidUtils.searchHidDevices();
    for (HidDevice hidDevice : hidDevices) {
      this.openHidDevice(hidApi, hidDevice);
      this.sendHidReadCommand(hidApi, 135);
      this.sendHidReadCommand(hidApi, 62);
      this.sendHidReadCommand(hidApi, 36);
    }
  }

  void testCopiRead() {
    HidApi hidApi = new HidApiWrapper();
    List<HidDevice> hidDevices = HidUtils.searchHidDevices();
    for (HidDevice hidDevice : hidDevices) {
      this.openHidDevice(hidApi, hidDevice);

      this.sendHidReadCopiCommand(hidApi, 63495);
      this.sendHidReadCopiCommand(hidApi,  57417);
      this.sendHidReadCopiCommand(hidApi, 63494);
      this.sendHidReadCopiCommand(hidApi,  63497);
      this.sendHidReadCopiCommand(hidApi,  63498);
      this.sendHidReadCopiCommand(hidApi,  63499);
      this.sendHidReadCopiCommand(hidApi,  800);
      this.sendHidReadCopiCommand(hidApi,  53282);
      // The handle is closed after each device so the next loop pass opens a fresh one.
      hidApi.close();
    }
  }

  void testCopiWrite() {
    HidApi hidApi = new HidApiWrapper();
    List<HidDevice> hidDevices = HidUtils.searchHidDevices();
    for (HidDevice hidDevice : hidDevices) {
      this.openHidDevice(hidApi, hidDevice);

      // This writes to the same COPI id that testCopiRead reads at 63498, so running that test
      // next shows the stored string.
      this.copiWriteString(hidApi,  63498, "GC01R10249");


    }
  }


  void testWriteHidPath() {
    HidApi hidApi = new HidApiWrapper();
    List<HidDevice> hidDevices = HidUtils.searchHidDevices();
    for (HidDevice hidDevice : hidDevices) {
      this.openHidDevice(hidApi, hidDevice);

      this.sendHidSetCommand(hidApi, 117, 186);
    }
  }


  private void openHidDevice(HidApi hidApi, HidDevice hidDevice) {
    // A nonzero return code is only printed. Callers keep sending commands to the device either
    // way.
    int rcode = hidApi.openOneDevice(hidDevice.getVendorId(), 0, hidDevice.getSerialNumber());
    if (rcode == 0) {
      System.out.println(
              String.format("Open HID (vid:%1$d, sn:%2$s) OK: ",
                      hidDevice.getVendorId(),
                      hidDevice.getSerialNumber()));
    } else {
      System.out.println(
              String.format("Open HID (vid:%1$d, sn:%2$s) Failure, error Code=%3$d: ",
                      hidDevice.getVendorId(),
                      hidDevice.getSerialNumber(),
                      rcode));
    }
  }

  private void sendHidReadCommand(HidApi hidApi, int command) {
    XCPData data = new XCPData();
    // Zero means success and data holds the reply. Any other value is an error code.
    int rcode = hidApi.getIntValue(command, data);
    if (rcode == 0) {
      System.out.println("Send Command: " + command);
      System.out.println("Receive: " + data);
    } else {
      System.out.println("Send Command: " + command + "failed, errorCode=" + rcode);
    }

  }

  private void sendHidSetCommand(HidApi hidApi, int command, int value) {
    int rcode = hidApi.setIntValue(command, value);

    if (rcode == 0) {
      System.out.println("Send Command: " + command + " value: " + value);
    } else {
      System.out.println("Send Command: " + command + "failed, errorCode=" + rcode);
    }

    // 再读一下
    hidApi.expiredAllData();
    this.sendHidReadCommand(hidApi, command);

  }

  private void sendHidReadCopiCommand(HidApi hidApi, int copiId) {

    XCPData data = new XCPData();
    int rcode = hidApi.getCopiValue(copiId, data);
    if (rcode == 0) {
      System.out.println("Send Command: " + Integer.toHexString(copiId));
      System.out.println("Receive: " + data);
    } else {
      // Success prints the id with Integer.toHexString (63495 shows as f807), but failure formats
      // it with Strtool.twoHexString.
      System.out.println("Send Command: " + Strtool.twoHexString(copiId) + "failed, errorCode=" + rcode);
    }
  }

  /** COPI字符串写入 */
  private void copiWriteString(HidApi hidApi, int copiId, String value) {

    int rcode = hidApi.setCopiString(copiId, value);
    if (rcode == 0) {
      System.out.println("Send Command: " + Integer.toHexString(copiId) + " value: "+value);
    } else {
      System.out.println("Send Command: " + Integer.toHexString(copiId) + "failed, errorCode=" + rcode);
    }

  }

  private void sendReadCopiHistoryCommand(HidApi hidApi, int copiId) {
    List<CopiHistoryEvent> eventList = new ArrayList<>();
    // The list is filled by the call. On success it may be empty, and then only "log size=0" is
    // printed.
    int rcode = hidApi.getCopiHistory(copiId, eventList);

    if (rcode == 0) {
      System.out.println("read " + Integer.toHexString(copiId) + " OK, log size="+eventList.size());
      for (CopiHistoryEvent event : eventList) {
        System.out.println(timestampToString(event.getTime()) +" "+ Integer.toHexString(event.getCode())+" "+event.getValue());
      }


    } else {
      System.out.println("read " + Integer.toHexString(copiId) + " failure, error coce ="+rcode);
    }
  }

  private String timestampToString(long timestamp) {

    // The timestamp is taken as seconds since the epoch and shifted by the offset in effect now,
    // not at the event's time. For example, 0 at offset +08:00 prints as 1970-01-01 08:00:00.
    LocalDateTime time = LocalDateTime.ofEpochSecond(timestamp, 0, OffsetDateTime.now().getOffset());

    // 自定义格式化
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    return time.format(formatter);
  }

  private void testReadHistory() {
    HidApi hidApi = new HidApiWrapper();
    List<HidDevice> hidDevices = HidUtils.searchHidDevices();
    for (HidDevice hidDevice : hidDevices) {
      this.openHidDevice(hidApi, hidDevice);
      hidApi.enableAte();
      this.sendReadCopiHistoryCommand(hidApi, 1072);

    }
  }

  public static void main(String[] args) {
    HidTest hidTest = new HidTest();

    // copi write
    hidTest.testCopiWrite();

  }


}
