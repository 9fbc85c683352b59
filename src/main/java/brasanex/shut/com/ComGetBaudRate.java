/*
 * Asks the device for its RS232 baud rate by writing the single byte 7 and reading the reply
 * within 500 ms. getBaudrate then returns the decoded rate, or the port's configured rate when no
 * recognized code arrived.
 */
package brasanex.shut.com;

import java.io.IOException;

import brasanex.serial.CommMessage;
import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;

/**
 * 获取RS232通讯端口波特率
 */

public class ComGetBaudRate extends ComShut
{
    private byte[] sendData=new byte[1];
    private byte[] recData=new byte[11];

    public ComGetBaudRate()
    {
    	sendData[0]=7;
    }
	public void sendCommand(CommPort commPort)
	{
		received= false;
		reply= false;
		// Starting from the port's own rate means a failed or unrecognized reply leaves the
		// current setting as the answer.
		baudrate= commPort.getCommMes().getBaudrate();
		try
		{
			write(commPort,sendData);
		}
		catch(IOException e)
		{
			LogComm.comm().log(LogComm.message(e));
		}
		try
		{
			recData[0]= 0;
			int len= read(commPort,recData,500);
			reply= true;
			if(len>=1)
			{
				if(convertBaudrate(recData[0]))
				{
					received= true;
				}
			}
		}
		catch(IOException e)
		{
			LogComm.comm().log(LogComm.message(e));
		}
	}
	private boolean convertBaudrate(byte code)
	{
		// Only two codes are known: 0x33 maps to BAUDRATE_9600 and 0x66 to 19200; any other byte
		// leaves received false and baudrate unchanged.
		if(code==0x33)//3
		{
			baudrate= CommMessage.BAUDRATE_9600;
			return true;
		}
		if(code==0x66)//f
		{
			baudrate= 19200;
			return true;
		}
		return false;
	}
	public int getBaudrate()
	{
		return baudrate;
	}
	private int baudrate;
}
