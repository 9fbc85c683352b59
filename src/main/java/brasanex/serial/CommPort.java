/*
 * Defines what a port connection offers: its settings as a CommMessage, open and close, device
 * search with cancel and status checks, and sending ComCommand objects either through sendCommand
 * or syncSendCommand.
 */
package brasanex.serial;

import javax.comm.SerialPort;

import brasanex.serial.command.ComCommand;

/**
 * 该接口应该有个线程实现
 */

public interface CommPort
{
    /**
     * 返回串口通信的设备通信参数，如果要连接就需要字段中已经包括了正确的信息，否则连接不上端口。
     */
    public CommMessage getCommMes();

    public boolean isOpen();

    /**
     * 如果已经打开，则返回true
     */
    public boolean open();

    public void close();

    /**
     * 开放该函数给程序的高级功能使用，需要参考javax.comm的文档使用。
     */
    public SerialPort getSerialPort();

    /**
     * 搜索所有的通用端口的设备，一般包含Modbus、Seriail、TCP接口类型
     * 
     * @param searchRange
     *            CommMessage中定义的SEARCH_常量
     */
    public boolean search(int searchRange, int tableRange);

    public void cancelSearch();

    public boolean isSearching();

    /**
     * 如果通讯失败，会非正常断开
     */
    public void sendCommand(ComCommand command);

    public void syncSendCommand(ComCommand command);
}
