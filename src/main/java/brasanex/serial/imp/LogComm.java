/*
 * Central point for communication logging. comm() hands out the logger of the Log named "serial",
 * and message wraps any object's toString in a SantRecord for that logger. debug and out are
 * DebugLog printers named "comm" and "out", and println dumps a set only in debug mode.
 */
package brasanex.serial.imp;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import brasanex.log.Debug;
import brasanex.log.DebugLog;
import brasanex.log.Log;
import brasanex.log.SantPrinter;
import brasanex.log.SantRecord;

/**
 * 通讯日志控制类。
 * 包括集中处理所有日志输出和句柄。
 */

public class LogComm
{
	private LogComm()
	{
	}
	/**
	 * 返回本类的日志对象，供使用者选择日志级别输出所需信息
	 * @return Logger对像
	 */
	public static Logger comm()
	{
		return commLog.log();
	}
	/**
	 * 组合处理信息
	 * @param mes Any Object
	 */
	public static SantRecord message(Object mes)
	{
		// mes must not be null, since toString is called on it directly.
		return new SantRecord(mes.toString());
	}
	/**
	 * 供调试日志输出集合内部信息
	 * @param set 集合
	 */
	public static void println(Set set)
	{
	    // Does nothing outside debug mode; otherwise joins the elements with commas, so a set
	    // holding a and b prints as "set=a,b" in iteration order.
	    if(!Debug.isDebug()) return;

	    Iterator it= set.iterator();
	    String result= "";
	    while(it.hasNext())
	    {
	        if(result.length()>0)
	        {
	            result+= ",";
			}
	        result+= it.next().toString();
		}
        System.out.println("set="+result);
	}
    public static SantPrinter debug= DebugLog.getOut("comm");
	public static SantPrinter out= DebugLog.getOut("out");
	private static Log commLog= Log.getLog("serial");
}
