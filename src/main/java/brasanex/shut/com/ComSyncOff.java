/*
 * Sends the byte 24 and counts the release as acknowledged when the first reply byte within 500 ms
 * echoes 24.
 */
package brasanex.shut.com;

import java.io.IOException;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;

/**
 * 同期解除コマンド
 */
public class ComSyncOff extends ComShut{
	/** 送信コマンド*/
	private byte[] sendData							= new byte[1];
	/** 受信コマンド*/
	private byte[] recData							= new byte[11];
	/**
	 * コンストラクタ
	 * 
	 */
	public ComSyncOff() {
		sendData[0]									= 24;
	}
	/**
	 * UPSに送信処理。同じ値の応答により受信したとみなす。<br>
	 */
	public void sendCommand(CommPort commPort) {
		// Both flags are cleared first, so values from an earlier call on this instance never
		// carry over. A write failure is logged and the read still runs.
		received									= reply = false;
		try {
			write(commPort, sendData);
		} catch(IOException e) {
	        LogComm.comm().log(LogComm.message(e));
		}
		try {
			recData[0]								= 0;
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
