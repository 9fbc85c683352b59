/*
 * Hands a command from a sending thread to a waiting caller over a serial-backed port.
 * realSendCommand records the command as current, wakes any thread waiting on the command's start
 * lock, then lets the command drive its own I/O through this port. syncSendCommand is the caller's
 * side: it waits up to 800 ms on the start lock, then waits on the command object itself. That
 * second wait lasts as long as the command computes from the baud rate, or from 0 for TCP
 * connections. The two methods only cooperate when they run on different threads.
 */
package brasanex.serial.imp;

import brasanex.log.Debug;
import brasanex.serial.CommMessage;
import brasanex.serial.command.ComCommand;
import brasanex.tool.Tool;

/**
 * CommPortBase的一部分
 * @see CommPortBase
 */

public abstract class CommPortRun extends CommPortSerial implements RealSender
{
	protected ComCommand curCommand;

	public CommPortRun( CommMessage commMes )
	{
		super(commMes);
	}
    public synchronized boolean isOpen()
    {
		boolean isopen= super.isOpen();
		if(isopen)
		{
			return true;
		}
       return false;
    }
    public synchronized boolean open()
    {
    	if(isOpen())
		{
    		return true;
		}
    	if(super.open())
		{
    		return true;
		}
		return false;
    }
	public void close()
	{
		// Pauses through Tool.sleep(10) before the superclass removes the listeners, closes the
		// serial port and clears the field.
		Tool.sleep(10);
		super.close();
	}
	/**
	 * 实际发送命令，发送前唤醒等待命令开始的线程。
	 * @param command 命令
	 * @see brasanex.serial.command.ComCommand
	 */
	public void realSendCommand(ComCommand command)
	{
		curCommand= command;
		long start= System.currentTimeMillis();

		if(Debug.isDebug())
		{
			LogComm.debug.println("22 real send start="+command);
		}
		// notifyAll needs the start lock's monitor, so it sits in a synchronized block; this
		// releases a thread blocked in syncSendCommand before the command starts its I/O.
		synchronized(command.getStartLock())
		{
			command.getStartLock().notifyAll();
		}
		curCommand.sendCommand(this);
		if(Debug.isDebug())
		{
			LogComm.debug.println("22 real send after="+command+",time="+(System.currentTimeMillis()-start));
		}
	}

	public void sendCommand(ComCommand command)
	{
	}
	public void sendCommand(ComCommand command,boolean high)
	{
	}
	/**
	 * 等待命令开始发送，再等待命令执行完成
	 * @param command
	 */
	public void syncSendCommand(ComCommand command)
	{
		synchronized(command.getStartLock())
		{
			try
			{
				// Returns on notification or after 800 ms, whichever comes first; in both cases
				// the method goes on to the completion wait.
				command.getStartLock().wait(800);
			}
			catch(Exception e)
			{
				Debug.printTrace(e);
			}
		}
		System.currentTimeMillis();
		try
		{
			synchronized(command)
			{
				CommMessage commMes= getCommMes();
				if(commMes.getCommtype()==CommMessage.COMMTYPE_PORT_TCP)
				{
					// A TCP connection has no baud rate, so 0 is passed to getWaitTime instead.
					command.wait(command.getWaitTime(0));
				}
				else
				{
					command.wait(command.getWaitTime(getCommMes().getBaudrate()));
				}
			}
		}
		catch(Exception ex)
		{
			LogComm.comm().log(LogComm.message(ex.toString()));
		}
	}
}
