/*
 * Checked exception that carries only a message and no cause.
 */
package brasanex.serial.xcp;

/**
 * XCP值类型不符或通讯接口出错时抛出。
 */
public class XCPException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XCPException(String message)
	{
		super(message);
	}
}
