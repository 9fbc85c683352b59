/*
 * Constant table of two-byte command identifiers and one report id for device commands. They cover
 * clearing faults, events and configuration, resetting a password, calibrating voltages and
 * currents, opening and closing a relay, and exporting events and faults. The ATE enable
 * identifier is built when the interface is initialised, and a separate pair of enable values sits
 * beside it.
 */
package brasanex.shut;

public interface CopiID
{
//0xF8,0x27
    public static final byte[] ClearFault={(byte)0xF8,(byte)0x27};
//0x04,0x31
    public static final byte[] ClearEvent={0x04,(byte)0x31};
//0xF8,0x26
    public static final byte[] ReSetConfig={(byte)0xF8,(byte)0x26};
//0xD0,0x73
    public static final byte[] ReSetHMIPassword={(byte)0xD0,(byte)0x73};

	//0xff
	public static final int CopiReport=0xff;
	//0xd0,0x30
	public static final byte[] Calibration_outputV={(byte)0xd0,(byte)0x30};
	//0xd020 0xd0,0x20
	public static final byte[] Calibration_inverterV={(byte)0xd0,(byte)0x20};
	//0xd010 0xd0,0x10
	public static final byte[] Calibration_inputV={(byte)0xd0,(byte)0x10};
	//0x13 0xd0,0x13
	public static final byte[] Calibration_BypassV={(byte)0xd0,(byte)0x13};
	
	//0xd031
	public static final byte[] Calibration_outputA={(byte)0xd0,(byte)0x31};
	//0xd053
	public static final byte[] Calibration_batteryV={(byte)0xd0,(byte)0x53};
	//0xd022
	public static final byte[] Calibration_chargeV={(byte)0xd0,(byte)0x22};
	/*/拉开Bypass和Invert之间的继电器，向CopiADC的端口8号写入1
	 * 发送命令WRITE_CHANNEL(0xD0/0x51)：0x10，表示端口号为8，写0。
	 */
	public static final byte[] Calibration_OPEN_ABM_RELAY={(byte)0xd0,(byte)0x51};
	/*合Bypass和Invert之间的继电器，向CopiADC的端口8号写入0
	 * 0xD0/0x52：0x00，表示端口号为8，写入0即合继电器
	 */
	public static final byte[] Calibration_CLOSE_ABM_RELAY={(byte)0xd0,(byte)0x52};
	/*退出时合继电器；
	 * WRITE_CHANNEL(0xD0/ 0x41)：0x40，表示端口号为6，4置位表明写入1（从右数起第5位）
	 */
	public static final byte[] Calibration_EXIT_CLOSE_ABM_RELAY={(byte)0xd0,(byte)0x41};

	/********************************导出事件指令*******************************/
//0x04,0x30
    public static final byte[] ExportEvent={0x04,0x30};
//0x4,0x40
    public static final byte[] ExportFault={0x04,0x40};
	
	/**
	 * Only the first byte is set; Java zero-fills new arrays, so the result is {0xD0, 0x00}.
	 */
	private static byte[] createATEEnableID()
	{
		byte[] temp= new byte[2];
		temp[0]= (byte)0xD0;

		return temp;
	}
	/**
	 * Array constants in an interface remain mutable, and all users share this single instance, so
	 * writing into it changes the value for everyone.
	 */
	public static final byte[] ATEEnableID= createATEEnableID();
	public static final byte[] ATEEnableValue= {0x41,0x51};
    
}
