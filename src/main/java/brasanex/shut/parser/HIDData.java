package brasanex.shut.parser;

/**
 * One value field of a HID report, as found by HIDParser: the usage path, the report it lives
 * in, its bit offset and size (offset counted after the report id byte), the logical range and
 * the unit. The last value read from a report is kept for getScaledValue.
 */
public class HIDData implements ConstDescriptor
{
	/** Main item types, as in the HID report descriptor tags. */
	public static final int TYPE_INPUT = 8;
	public static final int TYPE_OUTPUT = 9;
	public static final int TYPE_FEATURE = 0xB;

	private String path;
	private int reportId;
	private int reportType;
	private int offset;
	private int size;
	private int attribute;
	private int logicalMin;
	private int logicalMax;
	private int unit;
	private int unitExponent;
	private int value;

	public HIDData()
	{
	}

	public HIDData(String path,int reportId,int reportType,int offset,int size)
	{
		this.path= path;
		this.reportId= reportId;
		this.reportType= reportType;
		this.offset= offset;
		this.size= size;
	}

	public String getPath()
	{
		return path;
	}

	public int getReportId()
	{
		return reportId;
	}

	public int getReportType()
	{
		return reportType;
	}

	public int getOffset()
	{
		return offset;
	}

	/**
	 * Size of the field in bits.
	 */
	public int getSize()
	{
		return size;
	}

	/**
	 * The data bits of the main item (bit 0 constant, bit 1 variable, bit 2 relative ...).
	 */
	public int getAttribute()
	{
		return attribute;
	}

	public void setAttribute(int attribute)
	{
		this.attribute= attribute;
	}

	public int getLogicalMin()
	{
		return logicalMin;
	}

	public int getLogicalMax()
	{
		return logicalMax;
	}

	public void setLogical(int logicalMin,int logicalMax)
	{
		this.logicalMin= logicalMin;
		this.logicalMax= logicalMax;
	}

	public int getUnit()
	{
		return unit;
	}

	public int getUnitExponent()
	{
		return unitExponent;
	}

	public void setUnit(int unit,int unitExponent)
	{
		this.unit= unit;
		this.unitExponent= unitExponent;
	}

	/**
	 * The raw value last read from or written to the report.
	 */
	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value= value;
	}

	/**
	 * The last value in the units the callers use: tenths of a volt, ampere, hertz or degree
	 * Celsius; whole watts, volt-amperes and seconds; the raw value for fields without a unit.
	 * Units holding mass and length (volt, watt) carry a base exponent of 7 in HID.
	 */
	public long getScaledValue()
	{
		if(unit==0)
		{
			return value;
		}
		int exponent= unitExponent;
		if((unit&0xF00)!=0)//mass
		{
			exponent-= 7;
		}
		boolean tenths= unit==UNIT_VOLT||unit==UNIT_AMPERE||unit==UNIT_HERTZ||unit==UNIT_KELVIN;
		if(tenths)
		{
			exponent+= 1;
		}
		double scaled= exponent<0?value/Math.pow(10,-exponent):value*Math.pow(10,exponent);
		if(unit==UNIT_KELVIN)
		{
			scaled-= 2731.5;
		}
		return Math.round(scaled);
	}

	public String toString()
	{
		return "path="+path+",reportId="+reportId+",type="+reportType+",offset="+offset+",size="+size
			+",logical="+logicalMin+".."+logicalMax+",unit="+Integer.toHexString(unit)+",exp="+unitExponent;
	}
}
