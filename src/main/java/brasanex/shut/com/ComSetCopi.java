/*
 * Builds an eleven-byte frame that carries a two-byte ID and a checksum, sends it and logs both
 * directions as hex. A first reply byte of 6 counts as acceptance.
 */
package brasanex.shut.com;

import java.io.IOException;

import monitor1.LogInfo;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.imp.ShutTool;

/**
 * COPI設定コマンド
 */
public class ComSetCopi extends ComShut{
	/** 送信コマンド*/
	private byte[] sendData							= new byte[11];
	/** 受信コマンド*/
	private byte[] recData							= new byte[11];
	/**
	 * コンストラクタ
	 * 
	 * @param copiID COPIの識別番号
	 */
	public ComSetCopi(byte[] copiID) {
		sendData[0]						= (byte)0x81;
		sendData[1]						= (byte)'f';							//0x66
		sendData[2]						= (byte)0xff;
		sendData[3]						= 1;
		sendData[4]						= 1;
		sendData[5]						= 2;
		// The ID array is read as the low byte at index 0 and the high byte at index 1, and it
		// goes out high byte first.
		sendData[6]						= copiID[1];		//H
		sendData[7]						= copiID[0];		//L
		sendData[8]						= ShutTool.calcCheckSum(sendData, 2, 6);
	}
	public void sendCommand(CommPort commPort) {
		received									= reply = false;
		try {
			// All eleven bytes are written, so the unset bytes 9 and 10 go out as zero.
			write(commPort, sendData);
	        LogInfo.log("send data: " + ShutTool.getHex(sendData));
		} catch(IOException e) {
	        LogComm.comm().log(LogComm.message(e));
		}
		try {
			recData[0]								= 0;
			int len 								= read(commPort, recData, 500);
			LogInfo.log("receive data: " + ShutTool.getHex(recData));
			reply									= true;
			if (len >= 1 && recData[0] == 6) {
				received						 	= true;
			}
		} catch(IOException e) {
	        LogComm.comm().log(LogComm.message(e));
		}
	}
}
