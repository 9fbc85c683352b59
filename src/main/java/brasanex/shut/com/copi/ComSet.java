/*
 * Writes a data block to the device in two phases. First, an eight-byte header carrying the block
 * length is sent and must be acknowledged. Then the block follows in chunks of up to eight bytes,
 * and each chunk needs its own ACK. readReply sorts each answer byte into the received and
 * cancelSend flags, which sendCommand checks after every write. Subclasses build the payload and
 * hand it to initCommandBuffer.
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
 * Send set data command
 */
public class ComSet extends ComShut implements ConstShut,ConstDescriptor
{
  private static final int RETRY = 3;
  private int reportId;
  /**
   * Holds the header first and is then overwritten chunk by chunk during the data phase.
   */
  private byte[] command = new byte[8];
  private int comLen = 8;
  private byte[] buffer;
  private int pos;
  private byte[] ack = new byte[1];
  private boolean cancelSend;
  private int millisec=200;

  public ComSet(int reportId)
  {
    this.reportId= reportId;
  }

  /**
   * Must be called before sendCommand, because buffer is only set here. Bytes 6 and 7 hold the
   * block length, low byte first.
   */
  public void initCommandBuffer(byte[] buf)
  {
    buffer=buf;
    command[0]=33;
    command[1]=9;
    command[2]=(byte)0xff;
    command[3]=3;
    command[4]=0;
    command[5]=0;
    command[6]=(byte)(buffer.length&0xff);
    command[7]=(byte)((buffer.length>>8)&0xff);
  }

  public void sendCommand(CommPort comm)
  {
    int len;
    this.pos=0;
    received=false;
    reply=false;
    cancelSend=false;
    try {
      ShutSendData comdata = new ShutSendData(command,comLen,0);
      // A NAK or a read error leaves both flags false, so the header is simply resent. Any other
      // answer cancels the whole transfer.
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
      if (!received) {
        return;
      }
      len=0;
      int pos=0;
      while (pos<buffer.length) {
        // A 13-byte block goes out as 8 bytes, then 5 bytes. Only the final chunk, where pos
        // reaches buffer.length, gets flag 128; the others get 0.
        len = (buffer.length-pos)>8?8:(buffer.length-pos);
        System.arraycopy(buffer,pos,command,0,len);
        pos+=len;
        comdata = new ShutSendData(command,len,pos>=buffer.length?128:0);
        for (int i=0;i<RETRY;i++) {
          write(comm,comdata.getSendData(),0,comdata.getSendLen());
          LogInfo.log("send data: "+ShutTool.getHex(comdata.getSendData()));
          // Cleared before each read so that an ACK for an earlier chunk cannot count for this
          // one.
          received = false;
          readReply(comm);
          // A cancel ends retries for this chunk, and no further chunks are sent.
          if (received||cancelSend) {
            break;
          }
        }
        // If a chunk was never acknowledged, the transfer stops and received stays false for the
        // caller.
        if (!received) {
          return;
        }
      }
    }
    catch (IOException exp) {
      // A write failure clears received so that the caller sees the transfer as failed.
      received = false;
      LogInfo.log("send data failed: "+exp.getMessage());
    }
  }

  /**
   * read ack or nak, set cancelSend flag
   */
  private void readReply(CommPort comm)
  {
    try {
      ack[0]=0;
      // If read throws, the exception is swallowed and neither flag changes, so the caller
      // retries.
      read(comm,ack,millisec);
      LogInfo.log("receive data: "+ShutTool.getHex(ack));
      if (ack[0]==6) {  // ACK
        received = true;
        return;
      }
      else if (ack[0]==21) {  // NAK
        return;
      }
      cancelSend=true;
    }
    catch (IOException exp) {
    }
  }

}
