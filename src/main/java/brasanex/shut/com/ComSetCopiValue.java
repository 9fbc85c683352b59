/*
 * Sends a four-byte command with no checksum: 0x81 and 0x11, then one value byte written twice. A
 * first reply byte of 6 counts as acceptance, and the send and the reply are logged as hex.
 */
package brasanex.shut.com;

import java.io.IOException;

import monitor1.LogInfo;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.imp.ShutTool;

/**
 * COPIへの値設定コマンド
 */
public class ComSetCopiValue extends ComShut{
	/** 送信コマンド*/
	private byte[] sendData							= new byte[4];
	/** 受信コマンド*/
	private byte[] recData							= new byte[11];
	/**
	 * コンストラクタ
	 * 
	 * @param copiID COPIの識別番号
	 */
	public ComSetCopiValue(byte[] copiID) {
		sendData[0]						= (byte)0x81;
		sendData[1]						= (byte)0x11;
		sendData[2]						= copiID[0];
		sendData[3]						= copiID[0];
	}
	/**
	 * コンストラクタ
	 * 
	 * @param copiID COPIの識別番号
	 * @param writeValue 書き込む値
	 */
	public ComSetCopiValue(byte[] copiID, int writeValue) {
		sendData[0]						= (byte)0x81;
		sendData[1]						= (byte)0x11;
		// Takes the second-lowest byte of writeValue: for 2201 (0x899) that is 0x08, so bytes 2
		// and 3 are both 0x08.
		sendData[2]						= (byte)((writeValue >> 8) & 255);
		sendData[3]						= (byte)((writeValue >> 8) & 255);
	}
	/**
	 * @param copiID COPIの識別番号
	 * @param writeValue 書き込む値
	 */
	public ComSetCopiValue(byte[] copiID, byte[] writeValue) {
		sendData[0]						= (byte)0x81;
		sendData[1]						= (byte)0x11;
		// The byte-array form uses index 0 for both value bytes.
		sendData[2]						= writeValue[0];
		sendData[3]						= writeValue[0];
	}
	public void test() {
		System.out.println(ShutTool.getHex(sendData));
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
			// Waits up to 500 ms. reply becomes true whenever this read returns normally, so
			// received alone tells whether 6 arrived.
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
	public static void main(String[] args) {
		ComSetCopiValue c 								= new ComSetCopiValue(new byte[]{(byte)0xd0, (byte)0x10}, 2201);
		c.test();
	}
}
