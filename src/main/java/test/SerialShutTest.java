package test;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import brasanex.copi.model.CopiHistoryEvent;
import brasanex.serial.xcp.XCPData;
import brasanex.shut.xcp.XcpShutDevice;
import brasanex.tool.Strtool;

/**
 * Manual checks over fixed COM ports. Each test closes the device on every exit path shown.
 */
public class SerialShutTest {


  void testReadHidPath() {
    // openPort
    String sPort = "COM3";
    XcpShutDevice shut = new XcpShutDevice(sPort);
    // This is called on every test before search, so each run starts from the initial mode.
    shut.forceToInitialMode();
    int baudrate =2400;
    // Port, baud rate 2400 and the other arguments must match the attached device. The fifth
    // argument is 1 in the COPI tests and 0 elsewhere.
    int rcode = shut.search(0, sPort, "", baudrate, 0, 0);
    // On a nonzero code the port is closed and no commands are sent.
    if(rcode!=0){
      System.out.println("search no");
      shut.close();
      return;
    }

    // Reads run one after another. A failed read is printed and the sequence carries on to the
    // next id.
    this.sendHidReadCommand(shut, 135);
    this.sendHidReadCommand(shut, 61);
    this.sendHidReadCommand(shut, 62);
    this.sendHidReadCommand(shut, 63);
    this.sendHidReadCommand(shut, 60);
    this.sendHidReadCommand(shut, 88);
    this.sendHidReadCommand(shut, 95);
    this.sendHidReadCommand(shut, 96);
    this.sendHidReadCommand(shut, 97);
    this.sendHidReadCommand(shut, 27);
    this.sendHidReadCommand(shut, 107);
    this.sendHidReadCommand(shut, 108);
    this.sendHidReadCommand(shut, 109);
    this.sendHidReadCommand(shut, 48);
    this.sendHidReadCommand(shut, 130);
    this.sendHidReadCommand(shut, 104);
    this.sendHidReadCommand(shut, 105);
    this.sendHidReadCommand(shut, 106);
    this.sendHidReadCommand(shut, 113);
    this.sendHidReadCommand(shut, 114);
    this.sendHidReadCommand(shut, 115);
    this.sendHidReadCommand(shut, 110);
    this.sendHidReadCommand(shut, 111);
    this.sendHidReadCommand(shut, 112);
    this.sendHidReadCommand(shut, 64);
    this.sendHidReadCommand(shut, 243);
    this.sendHidReadCommand(shut, 244);
    this.sendHidReadCommand(shut, 245);
    this.sendHidReadCommand(shut, 87);


    shut.close();
  }





  private void sendHidReadCommand(XcpShutDevice shut, int command) {
    XCPData data = new XCPData();
    int rcode = shut.i_Get(command, data);
    // Zero means success and data holds the reply. Any other value is an error code.
    if (rcode == 0) {
      System.out.println("Send Command: " + command + ", Receive: " + data);
    } else {
      System.out.println("Send Command: " + command + "failed, errorCode=" + rcode);
    }

  }

  void testWriteHidPath() {
    String sPort = "COM8";

    XcpShutDevice shut = new XcpShutDevice(sPort);
    shut.forceToInitialMode();
    int baudrate =2400;
    int rcode = shut.search(0, sPort, "", baudrate, 0, 0);
    if(rcode!=0){
      System.out.println("search no");
      shut.close();
      return;
    }

    // The current value is read before the set. sendHidSetCommand reads it again afterwards, so
    // both values appear in the output.
    this.sendHidReadCommand(shut, 84);
    this.sendHidSetCommand(shut, 84, 1);

    shut.close();
  }


  void testCopi() {
    String sPort = "COM6";
    XcpShutDevice shut = new XcpShutDevice(sPort);

    shut.forceToInitialMode();
    int baudrate =2400;
    int rcode = shut.search(0, sPort, "", baudrate, 1, 0);
    if(rcode!=0){
      System.out.println("search no");
      shut.close();
      return;
    }
    // Read, write, read on the same COPI id prints the value before and after the write.
    this .sendReadCopiCommand(shut, 63498);
    this.copiWriteString(shut, 63498, "GC01R10248");

    this .sendReadCopiCommand(shut, 63498);

    shut.close();
  }

  /** COPI字符串写入 */
  private void copiWriteString(XcpShutDevice shut, int copiId, String value) {

    int rcode = shut.setCopiString(copiId, value);
    if (rcode == 0) {
      System.out.println("Send Command: " + Integer.toHexString(copiId) + " value: "+value);
    } else {
      System.out.println("Send Command: " + Integer.toHexString(copiId) + "failed, errorCode=" + rcode);
    }

  }

  /** COPI整型写入 */
  private void copiWriteInt(XcpShutDevice shut, int copiId, int value) {

    int rcode = shut.setCopiInt(copiId, value);

    if (rcode == 0) {
      System.out.println("Send Command: " + Integer.toHexString(copiId) + " value: "+value);
    } else {
      System.out.println("Send Command: " + Integer.toHexString(copiId) + "failed, errorCode=" + rcode);
    }

  }

  void testReadHistory() {
    String sPort = "COM6";
    XcpShutDevice shut = new XcpShutDevice(sPort);

    shut.forceToInitialMode();
    int baudrate =2400;
    int rcode = shut.search(0, sPort, "", baudrate, 1, 0);
    if(rcode!=0){
      System.out.println("search no");
      shut.close();
      return;
    }


    this.sendReadCopiHistoryCommand(shut, 1088);



    shut.close();

  }

  private void sendReadCopiHistoryCommand(XcpShutDevice shut, int copiId) {
    List<CopiHistoryEvent> eventList = new ArrayList<>();
    int rcode = shut.getCopiHistory(copiId, eventList);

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

    // The timestamp is taken as seconds since the epoch and shifted by the current offset, not the
    // offset at the event's time.
    LocalDateTime time = LocalDateTime.ofEpochSecond(timestamp, 0, OffsetDateTime.now().getOffset());

    // 自定义格式化
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    return time.format(formatter);
  }

  private void sendHidSetCommand(XcpShutDevice shut, int command, int value) {
    int rcode = shut.i_Set(command, value);

    if (rcode == 0) {
      System.out.println("Send Command: " + command + " value: " + value);
    } else {
      System.out.println("Send Command: " + command + "failed, errorCode=" + rcode);
    }

    // 再读一下
    shut.expiredAll();
    this.sendHidReadCommand(shut, command);

  }

  public void sendReadCopiCommand(XcpShutDevice shut, int copiId) {

    XCPData data = new XCPData();
    int rcode = shut.getCopiValue(copiId, data);
    if (rcode == 0) {
      System.out.println("Send Command: " + Integer.toHexString(copiId));
      System.out.println("Receive: " + data);
    } else {
      // Success prints the id with Integer.toHexString, while failure uses Strtool.twoHexString.
      System.out.println("Send Command: " + Strtool.twoHexString(copiId) + "failed, errorCode=" + rcode);
    }

  }


  public static void main(String[] args) {
    SerialShutTest serialShutTest = new SerialShutTest();

    serialShutTest.testReadHidPath();

  }
}
