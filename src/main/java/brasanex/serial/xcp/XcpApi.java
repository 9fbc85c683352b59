/*
 * Contract for a device link: opening a port or searching for a device, reading and setting values
 * by code, sending control and raw commands, and closing. Status is reported by int return codes,
 * booleans or XCPException, depending on the method.
 */
package brasanex.serial.xcp;

/**
 * XCP接口：连接、搜索设备，读取与设置值，发送控制命令。
 * 返回int的函数以0表示成功，其他值为错误码（参见XcpErrorMes）。
 */
public interface XcpApi
{
	public boolean open(String commName, int baudrate);

	public boolean isOpen();

	public int close();

	public boolean isXcpDriver();

	public boolean loadDescFromFile();

	public int search(int connStyle, String address, String password, int baudrate, int optFlag, int timeout);

	public int expireBlock(int blockID, int paramLength, byte[] paramData);

	/**
	 * These connection getters report failure by throwing XCPException instead of returning a
	 * code.
	 */
	public String getConnectionAddress() throws XCPException;

	public String getConnectionPassword() throws XCPException;

	public int getConnectionRate() throws XCPException;

	public int getConnectionStyle() throws XCPException;

	public String getVersion() throws XCPException;

	public int getXcpDeviceType();

	public int sendControl(int controlCode, int loadSeg, long powerOffDelay, long powerOnDelay) throws XCPException;

	/**
	 * The value itself is delivered in the caller's XCPData, and the int return carries only the
	 * status code.
	 */
	public int getValue(int getCode, int option1, int option2, int refreshFlag, XCPData data);

	public int getBooleanValue(int isCode, long option1, long option2, int refreshFlag, XCPData data);

	public int setValue(int setCode, long option1, long option2) throws XCPException;

	public void setDebug();

	public int setDefaultTimeout(int timeout);

	public int findAllUsb(XCPDeviceData[] deviceDatas, int size, int vendorId);

	public int searchOneUsb(int vendorId, int deviceIndex, String serialNumber);

	/**
	 * Both writeCommand and readData take a length separate from the array and can either throw or
	 * return a code.
	 */
	public int writeCommand(byte[] command, int cmdLen, XCPData data) throws XCPException;

	public int readData(byte[] buffer, int bufLen, XCPData data) throws XCPException;

	public int getAttribute(int getCode);
}
