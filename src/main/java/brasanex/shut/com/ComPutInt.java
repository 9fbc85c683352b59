/*
 * Sends a report in two acknowledged phases: an eight-byte header with the report ID, the Feature
 * type and the little-endian size, then the report bytes. Each phase goes through ShutSendData and
 * is retried up to RETRY times. readReply turns each one-byte answer into the received and
 * cancelSend flags that the loops test. An IOException from a write is logged and ends the whole
 * send.
 */
package brasanex.shut.com;

import java.io.IOException;

import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.ConstShut;
import brasanex.shut.parser.ConstDescriptor;
import brasanex.shut.parser.Report;

/**
 * レポートデータの書き込みコマンド
 *  コマンド送信後にレポートのバイナリデータを送信する
 */
public class ComPutInt extends ComShut implements ConstShut, ConstDescriptor{
	/** コマンド最大リトライ回数*/
	private final static int RETRY				= 3;
	//送信
	/** 送信コマンド*/
	private byte[] command						= new byte[8];
	/** 送信コマンド:コマンド長 */
	private int comLen							= command.length;
	/** 送信データ */
	private byte[] sendBuf;
	/** 送信データ長 */
	private int sendBufLen;
	private int pos;								//実際の送信数
	private byte[] ack							= new byte[1];
	/** 送信コマンド処理の停止 */
	private boolean cancelSend;
	/**
	 * How long, in milliseconds, readReply waits for each acknowledgment byte.
	 */
	private int millisec						= 200;
	
	/**
	 * コンストラクタ
	 * 
	 * @param report 送信するレポート
	 */
	public ComPutInt(Report report) {
		sendBuf									= report.getBuffer();
		sendBufLen								= report.getSize();
		command[0]								= 0x21;
		command[1]								= 0x09;
		command[2]								= (byte)report.getReportId();
		command[3]						 		= 3;						//Feature
		command[4]								= 0;
		command[5]								= 0;
		// The size is split little-endian, so 300 gives 0x2C here and 0x01 in the next byte; only
		// the low 16 bits are kept.
		command[6]								= (byte)(report.getSize() & 255);
		command[7]								= (byte)(report.getSize() >> 8 & 255);
	}

	public byte[] getCommand() {
		return command;
	}
	public int getPos() {
		return pos;
	}
	/**
	 * コマンドを送信し、続いてレポートデータを送信する
	 */
	public void sendCommand(CommPort commPort) {
		pos										= 0;
		reply									= received = false;
		cancelSend								= false;
		try {
			//コマンド送信
			{
				int				i;
				ShutSendData 	sendData 	= new ShutSendData(command, comLen, 0);
				for(i = 0; i < RETRY; i++) {
					write(commPort, sendData.getSendData(), 0, sendData.getSendLen());
					readReply(commPort);
					if(received) break;
					// A cancel here returns before any report data goes out.
					if(cancelSend) return;					//送信処理のキャンセル
				}
				// After RETRY failures without a cancel, no data is sent either.
				if(!received) return;
			}
			//データ送信
			{
				int				i;
				ShutSendData 	sendData 	= new ShutSendData(sendBuf, sendBufLen, 128);
				// Cleared so that after this phase isReceived reports the acknowledgment of the
				// data, not of the header.
				received					= false;
				for(i = 0; i < RETRY; i++) {
					write(commPort, sendData.getSendData(), 0, sendData.getSendLen());
					readReply(commPort);
					if(received || cancelSend) break;
				}
			}
		} catch(IOException e) {
			LogComm.comm().log(LogComm.message(e));
		}
	}
	private void readReply(CommPort commPort) {
		try {
			// Reset first, so a read that times out leaves 0 and falls into the cancel branch
			// below.
			ack[0]							= 0;
			read(commPort, ack, millisec);
			if(ack[0] == 6) {
				received					= true;
				return;
			} else if(ack[0] == 21) {
				return;
			} else {
				cancelSend					= true;
				return;
			}
		} catch(IOException e) {
			LogComm.comm().log(LogComm.message(e));
		}
	}
}
