/*
 * Sends an eleven-byte SET_REPORT frame for one report ID and counts a first reply byte of 6 as
 * acceptance. Bytes 2 to 9 follow the layout of the raw header that ComPutInt writes: 0x21, 0x09,
 * the ID, Feature, two zeros and a little-endian length. Here the length is fixed at 9, and the
 * frame is wrapped by the lead bytes 1 and 0x88 and a trailing checksum.
 */
package brasanex.shut.com;

import java.io.IOException;

import monitor1.LogInfo;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.imp.ShutTool;
import brasanex.shut.parser.ConstDescriptor;

/**
 * 指定したレポートIDのSET_REPORT(Feature)コマンド
 */
public class ComSetReport extends ComShut implements ConstDescriptor{
	/** 送信コマンド*/
	private byte[] sendData							= new byte[11];
	/** 受信コマンド*/
	private byte[] recData							= new byte[11];
	/**
	 * コンストラクタ
	 * 
	 * @param reportID レポートID
	 */
	public ComSetReport(byte reportID) {
		sendData[0]						= 1;
		sendData[1]						= (byte)0x88;
		sendData[2]						= (byte)0x21;
		sendData[3]						= 9;
		//REPORT ID
		sendData[4]						= reportID;
		//Feature
		sendData[5]						= 0x03;
		sendData[6]						= 0x00;
		sendData[7]						= 0x00;
		//データバイトの長さ
		sendData[8]						= 0x09;
		// The length is little-endian, so 9 is sent as 0x09 then 0x00.
		sendData[9]						= 0x00;
		sendData[10]					= ShutTool.calcCheckSum(sendData, 2, sendData.length - 3);
	}
	public void sendCommand(CommPort commPort) {
		received									= reply = false;
		try {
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
