/*
 * Sends a three-byte command that starts with 0x1b, and treats it as accepted when the first reply
 * byte is 42.
 */
package brasanex.shut.com;

import java.io.IOException;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;

/**
 * ボーレートを9600に設定するコマンド
 */
public class ComSetBaudRate9600 extends ComShut{
	/** 送信コマンド*/
	private byte[] sendData							= new byte[3];
	/** 受信コマンド*/
	private byte[] recData							= new byte[11];
	
	public ComSetBaudRate9600() {
		sendData[0]									= 0x1b;
		// Holds the count of bytes after the first one, here 2.
		sendData[1]									= (byte)(sendData.length - 1);
		sendData[2]									= (byte)(0x30 | 3);
	}
	public void sendCommand(CommPort commPort) {
		received									= reply = false;
		try {
			write(commPort, sendData);
		} catch(IOException e) {
	        LogComm.comm().log(LogComm.message(e));
		}
		try {
			recData[0]								= 0;
			int len 								= read(commPort, recData, 500);
			// Set once read returns without an exception, even when len is 0, so only received
			// tells whether 42 came back.
			reply									= true;
			if(len >= 1 && recData[0] == 42) {
				received						 	= true;
			}
		} catch(IOException e) {
	        LogComm.comm().log(LogComm.message(e));
		}
	}
}
