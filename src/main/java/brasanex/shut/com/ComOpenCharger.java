/*
 * Sends the six-byte ASCII command "QXCB" followed by 0x31 and a carriage return, then reads up to
 * 11 reply bytes within 500 ms. Both directions are logged in hex, and the exchange matches
 * ComCloseCharger except for the fifth byte.
 */
package brasanex.shut.com;

import java.io.IOException;

import monitor1.LogInfo;
import monitor1.Tools;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.imp.ShutTool;

public class ComOpenCharger extends ComShut
{
    private byte[] sendData=new byte[6];
    private byte[] recData=new byte[11];

    public ComOpenCharger()
    {
    	sendData[0]='Q';
    	sendData[1]='X';
    	sendData[2]='C';
    	sendData[3]='B';
    	// This byte is the only difference from ComCloseCharger, which sends 0x30 here.
    	sendData[4]=0x31;
    	sendData[5]=0x0D;
    }
	public void sendCommand(CommPort commPort)
	{
		received= false;
		reply= false;
		try
		{
			write(commPort,sendData);
			LogInfo.log(Tools.getCurrentTime()+" Open Charger ");
			LogInfo.log(Tools.getCurrentTime()+" send data: "+ShutTool.getHex(sendData));
		}
		catch(IOException e)
		{
			LogComm.comm().log(LogComm.message(e));
		}
		try
		{
			recData[0]= 0;
			int len= read(commPort,recData,500);
			LogInfo.log(Tools.getCurrentTime()+" receive data: "+ShutTool.getHex(recData));
			reply= true;
			// Four or more reply bytes count as received; their content is not checked.
			if(len>=4)
			{
				received= true;
			}
		}
		catch(IOException e)
		{
			LogComm.comm().log(LogComm.message(e));
		}
	}
}
