/*
 * Holds one decoded XCP parameter value tagged by varType; only the field matching that type is
 * meaningful. The getters convert between compatible kinds and throw XCPException naming the type
 * number otherwise. The integer types (1, 2) and the floating or time types (3, 4, 7) convert into
 * each other, and integers also read as booleans. Strings (5) and booleans (6) are returned only
 * for their own type.
 */
package brasanex.serial.xcp;

/**
 * XCP命令字解析之后的参数值，
 * 具有可分析性，实际参量会根据解析函数自动设置，
 * 返回对应类型时系统会自动根据设置的类型进行转换，
 * 类型不符时抛出XCPException。
 */

public class XCPData
{
	public long getLongValue() throws XCPException
	{
		if(varType==PW_ULONG_TYPE||varType==PW_LONG_TYPE)
		{
			return lValue;
		}
		else if(varType==PW_FLOAT_TYPE||varType==PW_DOUBLE_TYPE||varType==PW_TIMEVAL_TYPE)
		{
			// Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
			return Math.round(dValue);
		}
		else
		{
			throw new XCPException(errorMessage());
		}
	}
	public double getDoubleValue() throws XCPException
	{
		if(varType==PW_FLOAT_TYPE||varType==PW_DOUBLE_TYPE||varType==PW_TIMEVAL_TYPE)
		{
			return dValue;
		}
		else if(varType==PW_ULONG_TYPE||varType==PW_LONG_TYPE)
		{
			return lValue;
		}
		else
		{
			throw new XCPException(errorMessage());
		}
	}
	public String getStringValue() throws XCPException
	{
		if(varType==PW_UBYTE_ARRAY_TYPE)
		{
			return str;
		}
		else
		{
			throw new XCPException(errorMessage());
		}
	}
	public boolean getBooleanValue() throws XCPException
	{
		if(varType==PW_BOOL_TYPE)
		{
			return boolValue;
		}
		else if(varType==PW_ULONG_TYPE||varType==PW_LONG_TYPE)
		{
			// Any non-zero value is true, for example 0x10 gives true and 0 gives false.
			return lValue==0?false:true;
		}
		else
		{
			throw new XCPException(errorMessage());
		}
	}
	
	private String errorMessage()
	{
		return "Invalid value type:"+varType;
	}
	public String toString()
	{
		String result= "";
		if(varType==PW_BOOL_TYPE)
		{
			result+= "bool="+boolValue;
		}
		else if(varType==PW_ULONG_TYPE||varType==PW_LONG_TYPE)
		{
			// toHexString prints the two's-complement form, so -1 shows as ffffffffffffffff.
			result+= "long="+lValue+"("+Long.toHexString(lValue)+")";
		}
		else if(varType==PW_FLOAT_TYPE||varType==PW_DOUBLE_TYPE||varType==PW_TIMEVAL_TYPE)
		{
			result+= "float="+dValue;
		}
		else if(varType==PW_UBYTE_ARRAY_TYPE)
		{
			result+= "string="+str;
		}
		else
		{
			result+= "unrecognized type="+varType;
		}
		return result;
	}

    /**
     * These constants are our Value Definitions.
     * Each definition dictates the type of parameter.
     */

    //---------- Constants
    public static final int INVALID_TYPE= -1;	// value type wasn`t assigned 

	public static final int PW_ULONG_TYPE= 1;		// 4 byte in length 
	public static final int PW_LONG_TYPE= 2;		// 4 byte in length
	public static final int PW_FLOAT_TYPE= 3;		// 4 byte in length
	public static final int PW_DOUBLE_TYPE= 4;		// 8 byte in length
	public static final int PW_UBYTE_ARRAY_TYPE=5;	// 1-byte array with ending null
	public static final int PW_BOOL_TYPE= 6;		// 1 byte in length
	public static final int PW_TIMEVAL_TYPE= 7;		// 4 byte in length
 
    public static final int PW_UBYTE_ARRAY_LEN= 123;

	/**
	 * Defaults to 0, which matches no constant, so every getter throws and toString reports an
	 * unrecognized type until it is set.
	 */
	public int varType;		//对应于上面的数字来标志类型
	public long lValue;
	public double dValue;
	public String str;
	public boolean boolValue;

	public int attribute;  //适用于CommRead，标志返回值如何用(+,-,*,/)在CommWrite中使用
}
