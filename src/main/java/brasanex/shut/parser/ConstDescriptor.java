package brasanex.shut.parser;

/**
 * HID报告描述符的常量
 */
public interface ConstDescriptor
{
	/** SI linear units used by power devices */
	public static final int UNIT_VOLT= 0x00F0D121;
	public static final int UNIT_AMPERE= 0x00100001;
	public static final int UNIT_HERTZ= 0xF001;
	public static final int UNIT_KELVIN= 0x00010001;
	public static final int UNIT_WATT= 0xD121;
	public static final int UNIT_SECOND= 0x1001;
}
