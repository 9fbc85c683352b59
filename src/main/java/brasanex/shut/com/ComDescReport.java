package brasanex.shut.com;

import brasanex.log.Debug;
import brasanex.serial.CommPort;
import brasanex.serial.imp.LogComm;
import brasanex.shut.parser.ConstDescriptor;
import brasanex.shut.parser.HIDParser;

public class ComDescReport extends ComGet implements ConstDescriptor
{
	private HIDParser parser;
	/**
	 * @param parser 保存接收数据缓冲区
	 */
	public ComDescReport(HIDParser parser)
	{
		// The length 4096 is not below 0xff, so no copy buffer is used and the data lands directly
		// in the parser's descriptor buffer.
		super(parser.getReportDesc(),HIDParser.DESC_SIZE,50000);
		this.parser= parser;
		byte[] command= getCommand();
		
		//bRequestType = 0x81
		//bits 0-4: the recipient (device,interface,endpoint,other)
		//the rest are changed depending on the bRequestType
		command[0]= (byte)0x81;

		//Request (8-bits): GET_DESCRIPTOR
		//Refer to the USB HID Spec., to find out what the
		//available report descriptors are.
		command[1]= 0x06;

		//wValue (2 byte) (value related to descriptor)
		//Descriptor Index(Low Order)
		//The index is to make a choice between the multiple descriptors
		//all with the same name.
		command[2]= 0x01;

		//Descriptor type(High Order): report descriptor
		command[3]= 0x22;

		//wIndex (2 byte)
		command[4]= 0x00;//interface numder
		command[5]= 0x00;

		//wLength (2 byte) (number of bytes to transfer if there is a data
		//stage.  This is the descriptor size of the current configuration)
		//Number of bytes starting at descriptor index: 4096
		command[6]= 0x00;
		// wLength is little-endian: low byte 0x00 and high byte 0x10 give 0x1000, which is 4096
		// and matches the buffer length passed to super.
		command[7]= 0x10;
	}
	public void sendCommand(CommPort commPort)
	{
		super.sendCommand(commPort);
		// pos is the count of bytes actually received, which can be below 4096. That count becomes
		// the descriptor size.
		parser.setReportDescSize(getPos());
		Debug.out.println("report descriptor len="+getPos());
		LogComm.debug.log("report descriptor len="+getPos());
	}
}
