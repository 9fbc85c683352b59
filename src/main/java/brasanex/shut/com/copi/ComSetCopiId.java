/*
 * Sends a fixed six-byte payload that carries a pid, using the same header-then-data exchange as
 * ComSet. The header declares a length of 6, and the whole payload then fits in one data frame,
 * sent with flag 128. Each step is retried up to RETRY times on NAK or read error, and any other
 * answer byte cancels the transfer.
 */
package brasanex.shut.com.copi;

import java.io.IOException;

import monitor1.LogInfo;

import brasanex.serial.CommPort;
import brasanex.shut.ConstShut;
import brasanex.shut.com.ComShut;
import brasanex.shut.com.ShutSendData;
import brasanex.shut.imp.ShutTool;
import brasanex.shut.parser.ConstDescriptor;

/**
 * Send set copi id command
 */
public class ComSetCopiId extends ComShut implements ConstShut,ConstDescriptor
{
  private static final int RETRY = 3;
  private byte[] command = new byte[8];
  private int comLen = 8;
  private byte[] buffer;
  private int pos;
  private byte[] ack = new byte[1];
  private boolean cancelSend;
  private int millisec=200;

  public ComSetCopiId(int pid)
  {
    // The pid is stored low byte first. For example, pid 0x1234 gives buffer[4]=0x34 and
    // buffer[5]=0x12; bits above 15 are dropped.
    buffer = new byte[6];
    command[0]=33;
    command[1]=9;
    command[2]=(byte)0xff;
    command[3]=3;
    command[4]=0;
    command[5]=0;
    command[6]=(byte)(buffer.length&0xff);
    command[7]=(byte)((buffer.length>>8)&0xff);

    // set pid
    buffer[0]=(byte)0xff;
    buffer[1]=1;
    buffer[2]=1;
    buffer[3]=2;
    buffer[4]=(byte)(pid&0xff);
    buffer[5]=(byte)(pid>>8);
  }

  public void sendCommand(CommPort comm)
  {
    pos=0;
    received=false;
    reply=false;
    cancelSend=false;
    try {
      ShutSendData comdata = new ShutSendData(command,comLen,0);
      for (int i=0;i<RETRY;i++) {
        write(comm,comdata.getSendData(),0,comdata.getSendLen());
        LogInfo.log("send data: "+ShutTool.getHex(comdata.getSendData()));
        readReply(comm);
        if (received) {
          break;
        }
        if (cancelSend) {
          return;
        }
      }
      // The payload is sent only after the header has been acknowledged.
      if (!received) {
        return;
      }
      // Cleared so that the header's ACK does not count as the data frame's ACK.
      received = false;
      // send set ID data
      comdata = new ShutSendData(buffer,buffer.length,128);
      for (int i=0;i<RETRY;i++) {
        write(comm,comdata.getSendData(),0,comdata.getSendLen());
        LogInfo.log("send data: "+ShutTool.getHex(comdata.getSendData()));
        readReply(comm);
        if (received||cancelSend) {
          break;
        }
      }
    }
    catch (IOException exp) {
      // Unlike ComSet, an IOException here leaves received at whatever it was before.
      LogInfo.log("send data failed: "+exp.getMessage());
    }
  }

  private void readReply(CommPort comm)
  {
    try {
      ack[0]=0;
      read(comm,ack,millisec);
      LogInfo.log("receive data: "+ShutTool.getHex(ack));
      if (ack[0]==6) {  // ACK
        received = true;
        return;
      }
      else if (ack[0]==21) {  // NAK
        return;
      }
      // Any byte that is neither ACK nor NAK ends retrying in sendCommand.
      cancelSend=true;
    }
    catch (IOException exp) {
    }
  }

}
