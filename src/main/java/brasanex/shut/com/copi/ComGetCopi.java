/*
 * Reads a report from the device over the serial link. The constructor prepares an eight-byte
 * request in the inherited command array, and sendCommand sends it up to RETRY times. After each
 * send, readReply waits for one acknowledgement byte and, on ACK, pulls reply frames into the
 * chosen buffer. When the read completes, the Report is marked valid.
 */
package brasanex.shut.com.copi;

import java.io.IOException;

import monitor1.LogInfo;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.com.ComGet;
import brasanex.shut.com.ComSyncOff;
import brasanex.shut.com.ShutSendData;
import brasanex.shut.imp.CommPortShut;
import brasanex.shut.imp.ShutTool;
import brasanex.shut.parser.ConstDescriptor;
import brasanex.shut.parser.Report;

public class ComGetCopi extends ComGet implements ConstDescriptor
{
  private Report report;

  public ComGetCopi(Report report)
  {
    super(report.getBuffer(),report.getSize(),600);
    this.report=report;
    // Byte 2 carries only the low eight bits of the report id, so ids above 255 wrap.
    byte[] command = getCommand();
    command[0]=(byte)0xa1;
    command[1]=1;
    command[2]=(byte)report.getReportId();
    command[3]=3;
    command[4]=0;
    command[5]=0;
    command[6]=(byte)0xff;
    command[7]=0;
  }

  /**
   * Resets ack[0] before reading so a byte left from an earlier attempt is not taken as this
   * attempt's answer.
   */
  protected void readReply(CommPort comm)
  {
    try {
      ack[0]=0;
      read(comm,ack,150);
      LogInfo.log("receive data: "+ShutTool.getHex(ack));
      if (ack[0]==6) {  // ACK
        // The reply flag is set as soon as the ACK arrives, so sendCommand stops resending even if
        // frame reading later fails.
        reply = true;
        int retry = 0;
        // Only consecutive FRAME_REPEAT results count towards RETRY, because any other non-final
        // state resets the counter. Reading also stops once pos reaches the buffer length.
        while (retry<RETRY&&pos<reportBufLen) {
          int state = readFrame(comm);
          if (state==FRAME_LAST) {
            received=true;
            break;
          }
          else if (state==FRAME_ERROR) {
            break;
          }
          else if (state==FRAME_REPEAT) {
            retry++;
          }
          else {
            retry = 0;
          }
        }
      }
      else if (ack[0]==21) {  // NAK
        // retry
      }
      else {  // invalid frame
        // Any byte other than ACK or NAK sends a ComSyncOff command, then makes this command
        // current on the port again.
        ComSyncOff cmdsyncoff = new ComSyncOff();
        comm.sendCommand(cmdsyncoff);
        ((CommPortShut)comm).setCurCommand(this);
      }
    }
    catch (IOException exp) {
      LogComm.comm().log(LogComm.message(exp));
    }
  }

  /**
   * The reply goes into the port's shared report buffer, capped at 255 bytes, when useReportBuf is
   * set, and into recBuf otherwise.
   */
  public void sendCommand(CommPort comm)
  {
    // choose the buffer the reply is read into
    if (useReportBuf) {
      reportBuf = ((CommPortShut)comm).getReportBuf();
      reportBufLen = 255;
    }
    else {
      reportBuf = recBuf;
      reportBufLen = recBufLen;
    }

    // The position and all flags are cleared so that a reused instance starts fresh.
    pos = 0;
    received=false;
    reply=false;
    cancelSend=false;
    try {
      ShutSendData comdata = new ShutSendData(command,comLen,128);
      for (int i=0;i<RETRY;i++) {
        write(comm,comdata.getSendData(),0,comdata.getSendLen());
        LogInfo.log("send data: "+ShutTool.getHex(comdata.getSendData()));
        readReply(comm);
        if (reply||cancelSend) {
          break;
        }
      }
    }
    catch (IOException exp) {
      LogComm.comm().log(LogComm.message(exp));
    }
    // The report is marked valid only when the last frame was seen, not merely when an ACK came
    // back.
    if (isReceived()) {
      report.setValid(true);
    }
  }

}
