package brasanex.shut.com;

import brasanex.shut.imp.ShutTool;
import brasanex.shut.parser.ConstDescriptor;

/**
 * HID Descriptor(9バイト)の取得コマンド。
 * 受信データはShutTool.descHidに保存される。
 */
public class ComDescHid extends ComGet implements ConstDescriptor
{
	public ComDescHid()
	{
		// 9 bytes are below 0xff, so the reply goes through the port's copy buffer.
		super(ShutTool.descHid,ShutTool.descHid.length,600);
		byte[] command= getCommand();

		//bRequestType = 0x81: standard request to the interface
		command[0]= (byte)0x81;
		//Request: GET_DESCRIPTOR
		command[1]= 0x06;
		//wValue: index 0, descriptor type HID (0x21)
		command[2]= 0x00;
		command[3]= 0x21;
		//wIndex: interface number
		command[4]= 0x00;
		command[5]= 0x00;
	}
}
