package brasanex.shut.com;

import brasanex.shut.imp.ShutStrPos;
import brasanex.shut.parser.ConstDescriptor;

/**
 * 文字列Descriptorの取得コマンド。
 * 受信データは2バイトのヘッダの後にUTF-16LEの文字列が続く。
 */
public class ComGetStr extends ComGet implements ConstDescriptor, ShutStrPos
{
	/**
	 * @param id 文字列のインデックス
	 * @param recBuf 受信バッファ
	 * @param recBufLen 受信バッファ長
	 */
	public ComGetStr(int id,byte[] recBuf,int recBufLen)
	{
		super(recBuf,recBufLen,600);
		byte[] command= getCommand();

		//bRequestType = 0x80: standard request to the device
		command[0]= (byte)0x80;
		//Request: GET_DESCRIPTOR
		command[1]= 0x06;
		//wValue: string index, descriptor type STRING (0x03)
		command[2]= (byte)id;
		command[3]= 0x03;
		//wIndex: language id 0x0409 (English)
		command[4]= 0x09;
		command[5]= 0x04;
	}
}
