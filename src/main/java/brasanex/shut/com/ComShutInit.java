/*
 * Writes a single zero byte, reads no answer and logs any IOException.
 */
package brasanex.shut.com;

import java.io.IOException;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;

/**
 * 初期化コマンド（応答は待たない）
 * 
 */
public class ComShutInit extends ComShut{
	/** 送信コマンド*/
	private byte[] sendData							= new byte[1];
	/** 受信コマンド*/
	private byte[] recData							= new byte[11];
	/**
	 * コンストラクタ
	 * 
	 */
	public ComShutInit() {
		sendData[0]									= 0x00;
	}
	/**
	 * The reply and received flags are never set here, so isReceived and getReply return false.
	 */
	public void sendCommand(CommPort commPort) {
		try {
			write(commPort, sendData);
		} catch(IOException e) {
	        LogComm.comm().log(LogComm.message(e));
		}
	}
}
