/*
 * Static helpers for serial ports through javax.comm. enumerateComms collects the names of all
 * serial-type port identifiers, and getCommNames copies them into an array. openSerialPort opens a
 * port named in a CommMessage and applies its baud rate, data bits, stop bits and parity, unless
 * the message names a TCP protocol or the TCP connection type, in which case it returns null.
 * Configuration failures close the port and propagate to the caller, which must handle them.
 */
package brasanex.serial.imp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import brasanex.serial.CommMessage;

/**
 * CommPort类的一个辅助类，
 * 主要是负责打开特定的串行端口.
 */

public class CommPortTool
{
	private CommPortTool()
	{
	}
	/**
	 * 返回可用串口
	 */
	public static String[] getCommNames()
	{
		Collection list= enumerateComms();
		String[] comms= new String[list.size()];
		Iterator it= list.iterator();
		for(int i=0;it.hasNext();i++)
		{
			comms[i]= (String)it.next();
		}
		return comms;
	}
    /**
     * 枚举本系统的所有串行端口
     */
    public static Collection enumerateComms()
    {
        ArrayList list= new ArrayList();
		CommPortIdentifier.initAgain();
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements())
        {
            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
            // Ports of any other type are skipped, so the list holds only serial port names.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
            {
				list.add(portId.getName());
            }
        }
    	return list;
    }
    /**
     * 打开串行端口，设置属性，重复提出异常，留待调用者处理。
     */
    public static SerialPort openCommPort(CommMessage commMes) throws Exception
    {
        // getPortIdentifier throws NoSuchPortException for an unknown name; CommPortSerial.open
        // catches that and re-enumerates on Windows.
        CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(commMes.getComm());
        if (portId ==null)
        {
           return null;
        }
        // Waits up to 2000 ms for a current owner to release the port. "Brasanex" is recorded as the
        // owner name.
        SerialPort serialPort = (SerialPort)portId.open("Brasanex", 2000);
        try
        {
            serialPort.setSerialPortParams(commMes.getBaudrate(),
                 commMes.getDatabits(),
                 commMes.getStopbits(),
                 commMes.getChecktype());
        }
        catch(Exception e)
        {
            // The just-opened port is closed before rethrowing, so a rejected parameter set does
            // not leave it held by this process.
            serialPort.close();
            throw e;
        }
		// DTR and RTS are both raised; a failure here is ignored and the configured port is still
		// returned.
		try
		{
			serialPort.setDTR(true);
			serialPort.setRTS(true);
		}
		catch(Exception e)
		{//可以没有
		}

		return serialPort;
    }
    /**
     * 打开串口，调用openCommPort()，
     * 协议为6、7或通讯类型为4时不打开串口，返回null
     */
	public static SerialPort openSerialPort(CommMessage commMes) throws Exception
	{
		int protocol= commMes.getProtocol();
		if(protocol==CommMessage.PROTOCOL_TCP232||
		   protocol==CommMessage.PROTOCOL_TCP485||
		   commMes.getCommtype()==CommMessage.COMMTYPE_PORT_TCP)
		{
			return null;
		}
		return openCommPort(commMes);
	}
}
