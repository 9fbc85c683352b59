/*
 * Builds an eleven-byte frame, sends it, logs both directions as hex and waits up to 500 ms for a
 * first reply byte of 6. The three constructors fill bytes 0 to 8 the same way and differ only in
 * byte 9. That byte holds the ID high byte again, the low byte of an int, or index 1 of a byte
 * array. Byte 10 is the checksum.
 */
package brasanex.shut.com;

import java.io.IOException;

import monitor1.LogInfo;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.imp.ShutTool;

/**
 * COPIへの値書き込みコマンド
 */
public class ComSetCopiID extends ComShut{
	/** 送信コマンド*/
	private byte[] sendData							= new byte[11];
	/** 受信コマンド*/
	private byte[] recData							= new byte[11];
	/**
	 * コンストラクタ
	 * 
	 * @param copiID COPIの識別番号
	 */
	public ComSetCopiID(byte[] copiID) {
		sendData[0]									= 1;
		sendData[1]									= (byte)0x88;
		sendData[2]									= (byte)0xff;
		sendData[3]									= 1;
		sendData[4]									= 17;
		sendData[5]									= 5;
		sendData[6]									= copiID[1];		//H
		sendData[7]									= copiID[0];		//L
		sendData[8]									= (byte)0x80;
		sendData[9]									= copiID[1];		//H
		// sendData.length - 3 is 8, which matches the eight bytes 2 to 9 between the two lead
		// bytes and the checksum slot.
		sendData[10]								= ShutTool.calcCheckSum(sendData, 2, sendData.length - 3);
	}
	/**
	 * コンストラクタ
	 * 
	 * @param copiID COPIの識別番号
	 * @param writeValue 書き込む値
	 */
	public ComSetCopiID(byte[] copiID, int writeValue) {
		sendData[0]									= 1;
		sendData[1]									= (byte)0x88;
		sendData[2]									= (byte)0xff;
		sendData[3]									= 1;
		sendData[4]									= 17;
		sendData[5]									= 5;
		sendData[6]									= copiID[1];		//H
		sendData[7]									= copiID[0];		//L
		sendData[8]									= (byte)0x80;
		// Only the low byte of writeValue is kept: 2201 is 0x899, so 0x99 goes here.
		sendData[9]									= (byte)(writeValue & 255);	//L
		sendData[10]								= ShutTool.calcCheckSum(sendData, 2, sendData.length - 3);
	}
	/**
	 * @param copiID COPIの識別番号
	 * @param writeValue 書き込む値
	 */
	public ComSetCopiID(byte[] copiID, byte[] writeValue) {
		sendData[0]									= 1;
		sendData[1]									= (byte)0x88;
		sendData[2]									= (byte)0xff;
		sendData[3]									= 1;
		sendData[4]									= 17;
		sendData[5]									= 5;
		sendData[6]									= copiID[1];		//H
		sendData[7]									= copiID[0];		//L
		sendData[8]									= (byte)0x80;
		sendData[9]									= writeValue[1];	//L
		sendData[10]								= ShutTool.calcCheckSum(sendData, 2, sendData.length - 3);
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
			int len 								= read(commPort, recData, 500);
			// Only the first byte is cleared before each read, so this dump can show bytes past
			// len that were left from an earlier call.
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
		// With the ID {0xd0, 0x10}, bytes 6 and 7 become 0x10 and 0xd0, and byte 9 becomes 0x99.
		ComSetCopiID c 								= new ComSetCopiID(new byte[]{(byte)0xd0, (byte)0x10}, 2201);
		c.test();
	}
}
