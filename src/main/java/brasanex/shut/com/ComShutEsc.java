/*
 * Sends the single byte 0x1b and counts the command as received when the first reply byte within
 * 500 ms echoes it.
 */
package brasanex.shut.com;

import java.io.IOException;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;

/**
 * ESCコマンド
 * 
 */
public class ComShutEsc extends ComShut{
	/** 送信コマンド*/
	private byte[] sendData							= new byte[1];
	/** 受信コマンド*/
	private byte[] recData							= new byte[11];
	/**
	 * コンストラクタ
	 * 
	 */
	public ComShutEsc() {
		sendData[0]									= 0x1b;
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
			// A failed write still reaches this read, and reply turns true whenever the read
			// returns normally, even with len 0.
			int len 								= read(commPort, recData, 500);
			reply									= true;
			if (len >= 1 && recData[0] == sendData[0]) {
				received						 	= true;
			}
		} catch(IOException e) {
	        LogComm.comm().log(LogComm.message(e));
		}
	}
}
