/*
 * Sends an 8-byte setup frame, then a second frame, using an ACK/NAK handshake. Each phase is
 * written up to RETRY times: a reply byte of 6 ends the phase successfully, 21 asks for another
 * try, and anything else cancels the exchange. The second phase runs only if the first was
 * acknowledged. received finally reports whether the second frame got an ACK.
 */
package brasanex.shut.com;

import java.io.IOException;

import brasanex.serial.CommPort;
import brasanex.shut.ConstShut;
import brasanex.shut.parser.ConstDescriptor;

public class ComEnableAte extends ComShut implements ConstShut,ConstDescriptor
{
	private static final int RETRY= 3;

	private byte[] command= new byte[8];
	private byte[] recBuf;
	private int recBufLen;
	private int comLen= 8;
	private int pos;
	private byte[] ack= new byte[1];
	private boolean cancelSend;
	private int millisec= 200;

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
		pos= 0;
		received= false;
		reply= false;
		cancelSend= false;
		try
		{
			ShutSendData sendData= new ShutSendData(command,comLen,0);
			for(int i=0;i<RETRY;i++)
			{
				write(commPort,sendData.getSendData(),0,sendData.getSendLen());
				readReply(commPort);
				if(received)
				{
					break;
				}
				if(cancelSend)
				{
					return;
				}
			}
			// The data phase runs only after an ACK; RETRY NAKs end the send.
			if(!received)
			{
				return;
			}
			sendData= new ShutSendData(recBuf,recBufLen,128);
			// Cleared so that received now reflects only the second phase's acknowledgement.
			received= false;
			for(int i=0;i<RETRY;i++)
			{
				write(commPort,sendData.getSendData(),0,sendData.getSendLen());
				readReply(commPort);
				if(received||cancelSend)
				{
					return;
				}
			}
		}
		catch(IOException e)
		{
		}
	}
	private void readReply(CommPort commPort)
	{
		try
		{
			// Cleared first, so a read that delivers no byte counts as neither ACK nor NAK and
			// cancels the send.
			ack[0]= 0;
			read(commPort,ack,millisec);
			if(ack[0]==6)//ACK
			{
				received= true;
				return;
			}
			else if(ack[0]==21)//NAK
			{
				return;
			}
			cancelSend= true;
			return;
		}
		catch(IOException e)
		{
		}
	}
}
