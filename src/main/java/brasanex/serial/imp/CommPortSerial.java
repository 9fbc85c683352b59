/*
 * Owns the javax.comm SerialPort behind a port. open asks CommPortTool for a port described by
 * commMes and keeps it, close removes listeners, closes it and clears the field, and isOpen only
 * checks whether the field is set. Because CommPortTool returns null for TCP protocols, open
 * returns false for those without raising an exception.
 */
package brasanex.serial.imp;

import javax.comm.NoSuchPortException;
import javax.comm.SerialPort;

import brasanex.log.Debug;
import brasanex.serial.CommMessage;
import brasanex.tool.OSystem;

/**
 * 管理CommPortBase中的SerialPort,属于CommPortBase的一部分。
 * @see CommPortBase
 */

abstract class CommPortSerial extends CommPortBase
{
	public CommPortSerial( CommMessage commMes )
	{
		super(commMes);
	}
    public boolean isOpen()
    {
        if(serialPort!=null)
		{
            return true;
		}
       return false;
    }
	/**
	 * 打开端口
	 */
    public synchronized boolean open()
    {
   		if(isOpen())
        {
         return true;
        }
		try
		{
			Debug.out.println("Open Serial = "+commMes);
			serialPort= CommPortTool.openSerialPort(commMes);
			if(serialPort!=null)
			{
				return true;
			}
            return false;
		}
		catch(Exception e)
		{
			// On any failure the port is released first; a missing port on Windows also triggers a
			// new enumeration of the serial ports.
			close();
			LogComm.comm().log(LogComm.message(e.toString()));
			Debug.printTrace(e);
			if ( e instanceof NoSuchPortException)
			{
				if(OSystem.isWin())
				{
					CommPortTool.enumerateComms();
				}
            }
		}
       return false;
    }
	/**
	 * 关闭串口
	 */
	public void close()
	{
		if(serialPort!=null)
        {
            serialPort.removeEventListener();
            serialPort.close();
			serialPort=null;
		}
	}
	/**
	 * 返回本接口打开的串口类
	 */
	public javax.comm.SerialPort getSerialPort()
	{
		return serialPort;
	}
    /**
     * Null whenever the port is closed or was never opened; isOpen relies on that.
     */
    protected SerialPort serialPort;
}
