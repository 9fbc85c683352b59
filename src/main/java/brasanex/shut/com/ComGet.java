/*
 * Base for requests that fetch data from a device over a framed ACK/NAK link. sendCommand writes
 * the 8-byte request up to RETRY times, and readReply waits for an ACK before pulling frames with
 * readFrame until one carries the end flag. readFrame checks each frame, appends its payload to
 * the report buffer at pos and answers with ACK or NAK. Requests shorter than 0xff bytes are
 * collected in the port's copy buffer and copied back at the end. pos, received, reply and
 * cancelSend are per-call state reset in sendCommand, so one instance serves one transfer at a
 * time.
 */
package brasanex.shut.com;

import java.io.IOException;

import monitor1.LogInfo;

import brasanex.log.Debug;
import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.ConstShut;
import brasanex.shut.com.copi.ComGetCopi;
import brasanex.shut.imp.CommPortShut;
import brasanex.shut.imp.ShutTool;

/**
 * 主要负责从USB端口获得数据，
 * 这些数据全部解析并放到Report里。
 * 具体放到那个Report，由子类选择。
 * 接收长度小于0xFF时，先把数据放到复制缓冲器,
 * 接收完成后再复制到接收缓冲区。
 */

public abstract class ComGet extends ComShut implements ConstShut
{
	/**
	 * Limits both resends of the request and consecutive NAKed frames within one transfer.
	 */
	public static final int RETRY= 3;

	/**
	 * Results of readFrame: FRAME_LAST ends the transfer successfully, FRAME_ERROR aborts it,
	 * FRAME_REPEAT counts toward RETRY and FRAME_OK resets that count.
	 */
	public static final int FRAME_ERROR= -1;
	public static final int FRAME_OK= 0;
	public static final int FRAME_REPEAT= 1;
	public static final int FRAME_LAST= 2;
	public byte[] command= new byte[8];
	public byte[] recBuf;
	public int recBufLen;
	public int comLen= 8;
	/**
	 * Number of payload bytes stored in reportBuf so far during the current transfer.
	 */
	public int pos;
	public byte[] ack= new byte[1];
	public byte[] recFrame= new byte[11];
	public boolean cancelSend;
	//复制缓冲器
	public byte[] reportBuf;
	public int reportBufLen;
	public boolean useReportBuf;

	public int waitTime;
	/**
	 * @param recBuf 内部存储器
	 * @param recBufLen 内部存储器长度，小于0xFF就会自动使用内部复制缓冲
	 * @param waitTime 等待时间
	 */
	public ComGet(byte[] recBuf,int recBufLen,int waitTime)
	{
		this.recBuf= recBuf;
		this.recBufLen= recBufLen;
		this.waitTime= waitTime;

		// Short reports request 0xff bytes (wLength 0x00FF) and are collected in the port's copy
		// buffer. Only recBufLen bytes are copied back at the end. Otherwise wLength is recBufLen,
		// little-endian; a subclass may set command[6] and command[7] after this.
		if(recBufLen<0xff)
		{
			command[6]= (byte)(0xff);
			command[7]= 0x00;
			useReportBuf= true;
		}
		else
		{
			command[6]= (byte)(recBufLen&0xff);
			command[7]= (byte)((recBufLen>>8)&0xff);
		}
	}
	/**
	 * @param recBuf 内部存储器
	 * @param recBufLen 内部存储器长度，小于0xFF就会自动使用内部复制缓冲
	 * @param waitTime 等待时间
	 * @param large 为true时按recBufLen设置请求长度，不使用复制缓冲
	 */
	public ComGet(byte[] recBuf,int recBufLen,int waitTime,boolean large)
	{
		this.recBuf= recBuf;
		this.recBufLen= recBufLen;
		this.waitTime= waitTime;

		// With large false and recBufLen of 0xff or more, command[6] and command[7] stay 0, so the
		// subclass must set wLength itself.
		if(large)
		{
			//wLength
			command[6]= (byte)(recBufLen&0xff);
			command[7]= (byte)((recBufLen>>8)&0xff);
		}
		else if(recBufLen<0xff)
		{
			//wLength
			command[6]= (byte)(0xff);
			command[7]= 0x00;

			useReportBuf= true;
		}
	}
	public byte[] getCommand()
	{
		return command;
	}
	public int getPos()
	{
		return pos;
	}
	public void sendCommand(CommPort commPort)
	{
		// The copy buffer is fetched from the port on each call, so commPort must be a
		// CommPortShut whenever useReportBuf is set.
		if(useReportBuf)
		{
			reportBuf= ((CommPortShut)commPort).getReportBuf();
			// Up to 0xff bytes may be collected here, matching the 0xff wLength sent in the
			// request.
			reportBufLen= 0xff;
		}
		else
		{
			reportBuf= recBuf;
			reportBufLen= recBufLen;
		}
		pos= 0;
		received= false;
		reply= false;
		cancelSend= false;
		try
		{
			ShutSendData sendData= new ShutSendData(command,comLen,128);
			for(int i=0;i<RETRY;i++)
			{
				write(commPort,sendData.getSendData(),0,sendData.getSendLen());
				readReply(commPort);
				// Any ACK stops the resending, whatever the frames then did, and so does a cancel;
				// only a NAK to the request causes another write.
				if(reply||cancelSend)
				{
					break;
				}
			}
		}
		catch(IOException e)
		{
			LogComm.comm().log(LogComm.message(e));
		}
	}
	protected void readReply(CommPort commPort)
	{
		try
		{
			ack[0]= (byte)0x00;
			read(commPort,ack,150);
			if(ack[0]==6)//ACK
			{
				reply= true;
				// Ends early when RETRY consecutive frames were NAKed, or when pos reaches
				// reportBufLen without an end flag; both leave received false.
				for(int i=0;i<RETRY&&pos<reportBufLen;)
				{
					int frameResult= readFrame(commPort);
					if(frameResult==FRAME_LAST)
					{
						received= true;
						return;
					}
					else if(frameResult==FRAME_ERROR)
					{
						return;
					}
					else if(frameResult==FRAME_REPEAT)
					{
						i++;
					}
					else//帧正确，重试计数清0
					{
						i= 0;
					}
				}
				return;
			}
			else if(ack[0]==21)//NAK
			{
				return;
			}
			// Any other reply byte, including none, cancels the request, sends a ComSyncOff
			// through the port and then makes this request the port's current command again.
			cancelSend= true;
			ComSyncOff comOff= new ComSyncOff();
			commPort.sendCommand(comOff);
			((CommPortShut)commPort).setCurCommand(this);
			return;
		}
		catch(IOException e)
		{
			LogComm.comm().log(LogComm.message(e));
		}
	}
	protected int readFrame(CommPort commPort) throws IOException
	{
		int len= read(commPort,recFrame,150);
		if(this instanceof ComGetCopi)
		{
			LogInfo.log("receive data: "+ShutTool.getHex(recFrame));
		}
		// A frame shorter than two bytes has no length byte, so it is rejected with a NAK.
		if((len<2))
		{
			return sendRepeatNak(commPort);
		}
		// The length byte repeats the payload length in both nibbles: 0x55 means 5 bytes, while
		// 0x53 fails, and the rest of the frame is drained before the NAK.
		if((recFrame[1]>>4&0x0f)!=(recFrame[1]&0x0f))
		{
			read(commPort,recFrame,100);//读掉剩余数据后请求重发
			if(this instanceof ComGetCopi)
			{
				LogInfo.log("receive data error read again: "+ShutTool.getHex(recFrame));
			}
			return sendRepeatNak(commPort);
		}
		
		// A frame is one flag byte, the length byte, the payload and one checksum byte, so a
		// 5-byte payload needs len 8.
		int lengthData= recFrame[1]&0x0f;
		if(len!=(lengthData+3))
		{
			read(commPort,recFrame,100);//读掉剩余数据后请求重发
			if(this instanceof ComGetCopi)
			{
				LogInfo.log("receive data error read again: "+ShutTool.getHex(recFrame));
			}
			return sendRepeatNak(commPort);
		}
		//校验和检查
		byte checkSum= recFrame[2+lengthData];
		// The checksum covers only the payload bytes starting at index 2.
		if(checkSum==ShutTool.calcCheckSum(recFrame,2,lengthData))
		{
			for(int i=0;i<lengthData;i++)
			{
				if((2+i)>=11)
				{
					Debug.out.println("??????reportid="+(command[2]&0xff)+" frame,i=2,"+i+" :: max frame=11");
				}
				// Payload is appended at pos, and a frame that fits the 11-byte recFrame carries
				// at most 8 payload bytes.
				reportBuf[pos+i]= recFrame[2+i];
			}
			pos+= lengthData;
			// The ACK is written before the end flag is checked, so the last frame is acknowledged
			// too.
			ack[0]= 6;//ACK
			write(commPort,ack,0,1);
			if(this instanceof ComGetCopi)
			{
				LogInfo.log("send data: "+ShutTool.getHex(ack));
			}
			if((recFrame[0]&0x80)==0x80)//命令结束
			{
				if(useReportBuf)
				{
					if(recBufLen!=pos)
					{
						if(this instanceof ComGetStr)
						{
						}
					}

					// Only the received bytes, at most recBufLen, go back to the caller's buffer. The copy
					// buffer holds up to 0xff.
					for(int i=0;i<recBufLen&&i<pos;i++)
					{
						recBuf[i]= reportBuf[i];
					}
					if(this instanceof ComGetCopi)
					{
						LogInfo.log("receive last data: "+ShutTool.getHex(recBuf));
					}
					return FRAME_LAST;
				}
				return FRAME_LAST;
			}
			return FRAME_OK;
		}
		return sendRepeatNak(commPort);
	}
	/**
	 * Each rejected frame is answered with NAK and reported as FRAME_REPEAT, so the device resends
	 * that frame and the caller counts the retry.
	 */
	private int sendRepeatNak(CommPort commPort) throws IOException
	{
		ack[0]= 21;//NAK
		write(commPort,ack,0,1);
		if(this instanceof ComGetCopi)
		{
			LogInfo.log("send data: "+ShutTool.getHex(ack));
		}
		return FRAME_REPEAT;
	}
}
