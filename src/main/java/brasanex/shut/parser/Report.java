package brasanex.shut.parser;

import brasanex.copi.model.CopiDataFormat;
import brasanex.serial.xcp.XCPData;

/**
 * The bytes of one HID report. When the id is not 0 the first byte holds it, and field offsets
 * count from the byte after it. The report is valid while its bytes match the device.
 */
public class Report implements Cloneable, ConstDescriptor
{
	private int reportId;
	private int size;
	public byte[] buffer;
	private boolean valid;

	/**
	 * @param reportId report id; -1 for a buffer that is not a described report
	 * @param size size in bytes
	 */
	public Report(int reportId,int size)
	{
		this.reportId= reportId;
		this.size= size;
		this.buffer= new byte[size];
		clearBuffer();
	}

	public int getReportId()
	{
		return reportId;
	}

	public int getSize()
	{
		return size;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid= valid;
	}

	/**
	 * Zeroes the bytes, keeps the report id in the first byte and marks the report invalid.
	 */
	public void clearBuffer()
	{
		java.util.Arrays.fill(buffer,(byte)0);
		if(reportId>0&&size>0)
		{
			buffer[0]= (byte)reportId;
		}
		valid= false;
	}

	private int dataStart()
	{
		return reportId>0?8:0;
	}

	/**
	 * Reads a field, sign-extended when its logical minimum is negative. The value is also kept in
	 * hidData.
	 */
	public int getValue(HIDData hidData)
	{
		int start= dataStart()+hidData.getOffset();
		int bits= Math.min(hidData.getSize(),32);
		long value= 0;
		for(int i=0;i<bits;i++)
		{
			int pos= start+i;
			int index= pos/8;
			if(index>=buffer.length)
			{
				break;
			}
			if(((buffer[index]>>(pos%8))&1)!=0)
			{
				value|= 1L<<i;
			}
		}
		if(hidData.getLogicalMin()<0&&bits<32&&(value&(1L<<(bits-1)))!=0)
		{
			value-= 1L<<bits;
		}
		hidData.setValue((int)value);
		return (int)value;
	}

	/**
	 * Writes a field, keeping the other bits of the report.
	 */
	public void setValue(HIDData hidData,int value)
	{
		int start= dataStart()+hidData.getOffset();
		int bits= Math.min(hidData.getSize(),32);
		for(int i=0;i<bits;i++)
		{
			int pos= start+i;
			int index= pos/8;
			if(index>=buffer.length)
			{
				break;
			}
			if(((value>>>i)&1)!=0)
			{
				buffer[index]|= (byte)(1<<(pos%8));
			}
			else
			{
				buffer[index]&= (byte)~(1<<(pos%8));
			}
		}
		hidData.setValue(value);
	}

	/**
	 * Reads a COPI answer from the report: 0xFF, 1, 1, count, id (2 bytes, low first), format,
	 * data. The count covers the bytes from the id on. The format (see CopiDataFormat) gives a
	 * string (0xFF), or an integer of 1, 2 or 4 bytes, low byte first, with a power of ten.
	 * @return 0, or 25 when the answer is no COPI data
	 */
	public int parseCopiData(XCPData data)
	{
		if(buffer.length<8||(buffer[0]&0xff)!=0xff||buffer[1]!=1||buffer[2]!=1)
		{
			return 25;
		}
		int count= buffer[3]&0xff;
		CopiDataFormat format= new CopiDataFormat(buffer[6]&0xff);
		int dataLen= Math.min(count-3,buffer.length-7);
		if(format.getType()==5)
		{
			if(dataLen<0)
			{
				return 25;
			}
			int len= 0;
			while(len<dataLen&&buffer[7+len]!=0)
			{
				len++;
			}
			data.varType= XCPData.PW_UBYTE_ARRAY_TYPE;
			data.str= new String(buffer,7,len,java.nio.charset.StandardCharsets.ISO_8859_1);
			return 0;
		}
		int bytes= format.getDataLen();
		if(format.getType()<0||bytes<=0||bytes>dataLen)
		{
			return 25;
		}
		long raw= 0;
		for(int i=0;i<bytes;i++)
		{
			raw|= (long)(buffer[7+i]&0xff)<<(8*i);
		}
		int exponent= (format.getValue()&0x3E)>>1;
		if(exponent>15)
		{
			exponent= -(31-exponent);
		}
		if(exponent>=0)
		{
			data.varType= XCPData.PW_LONG_TYPE;
			data.lValue= raw*(long)Math.pow(10,exponent);
		}
		else
		{
			data.varType= XCPData.PW_FLOAT_TYPE;
			data.dValue= raw/Math.pow(10,-exponent);
		}
		return 0;
	}

	public Object clone()
	{
		try
		{
			Report r= (Report)super.clone();
			r.buffer= buffer.clone();
			return r;
		}
		catch(CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
