package brasanex.shut.com;

import brasanex.serial.CommPort;
import brasanex.shut.parser.ConstDescriptor;
import brasanex.shut.parser.Report;

/**
 * 从usb端口返回整型或者实型值，放到Report中
 */

public class ComGetInt extends ComGet implements ConstDescriptor
{
	private Report report;
	/**
	 * @param report 用于保存接收的数据
	 */
	public ComGetInt(Report report)
	{
		// Buffer and size come from the report. A size below 0xff goes through the port's copy
		// buffer. The wait time is 600.
		super(report.getBuffer(),report.getSize(),600);
		this.report= report;
		byte[] command= getCommand();

		//bRequestType = 0xa1
		//bits 0-4: the recipient (device,interface,endpoint,other)
		//the rest are changed depending on the bRequestType
		command[0]= (byte)0xa1;

		//Request (8-bits): GET_REPORT
		//Refer to the USB HID Spec., to find out what the
		//available report descriptors are.
		command[1]= 0x01;

		//wValue (2 byte) (value related to descriptor)
		//Report Type (High Order)
		//Report ID(Low Order)
		command[2]= (byte)report.getReportId();
		// The high byte of wValue, 0x03, is the HID Feature report type. The report id is cut to
		// its low 8 bits.
		command[3]= 0x03;

		//wIndex
		command[4]= 0x00;//interface numder
		command[5]= 0x00;

	}
	/**
	 * @param report 用于保存接收的数据
	 */
	public ComGetInt(Report report,boolean large)
	{
		// With large set to true, wLength is the report size and the data goes straight into the
		// report buffer.
		super(report.getBuffer(),report.getSize(),600,large);
		this.report= report;
		byte[] command= getCommand();

		//bRequestType = 0xa1
		//bits 0-4: the recipient (device,interface,endpoint,other)
		//the rest are changed depending on the bRequestType
		command[0]= (byte)0xa1;

		//Request (8-bits): GET_REPORT
		//Refer to the USB HID Spec., to find out what the
		//available report descriptors are.
		command[1]= 0x01;

		//wValue (2 byte) (value related to descriptor)
		//Report Type (High Order)
		//Report ID(Low Order)
		command[2]= (byte)report.getReportId();
		command[3]= 0x03;

		//wIndex
		command[4]= 0x00;//interface numder
		command[5]= 0x00;

	}
	public void sendCommand(CommPort commPort)
	{
		super.sendCommand(commPort);
		// The report is marked valid only after its last frame arrived. A failed read leaves
		// validity unchanged.
		if(isReceived())
		{
			report.setValid(true);
		}
	}
}
