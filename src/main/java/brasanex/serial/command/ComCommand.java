/*
 * Abstract command that subclasses send through a CommPort in sendCommand. Each command also
 * exposes its own start lock so senders can synchronise on it.
 */
package brasanex.serial.command;

import brasanex.serial.CommPort;

/**
 * 通讯命令的基类。
 * 命令由CommPort发送，sendCommand中完成写入和读取应答，
 * 同步发送时使用startLock等待命令开始，并在命令对象上等待其完成。
 */
public abstract class ComCommand
{
    /**
     * 默认的命令完成等待时间（毫秒）
     */
    public static final int DEFAULT_WAIT_TIME = 1000;

    /**
     * Final and created per instance, so each command object owns a distinct lock.
     */
    private final Object startLock = new Object();

    /**
     * 命令开始发送时通知等待者的锁
     */
    public Object getStartLock()
    {
        return startLock;
    }

    /**
     * 等待命令完成的时间，波特率为0时（网络）使用默认时间；
     * 串口按每字节10位估算128字节的传输时间后加上默认时间。
     */
    public long getWaitTime(int baudrate)
    {
        if (baudrate <= 0)
        {
            return DEFAULT_WAIT_TIME;
        }
        // At 9600 baud, 128*10*1000/9600 = 133 ms by integer division, so the wait is 1133 ms.
        return DEFAULT_WAIT_TIME + 128L * 10 * 1000 / baudrate;
    }

    /**
     * 向端口发送命令并读取应答
     */
    public abstract void sendCommand(CommPort commPort);

    /**
     * 收到了正确的应答
     */
    public abstract boolean isReceived();

    /**
     * 收到了应答（不论是否正确）
     */
    public abstract boolean getReply();

    public abstract void setParam(String param);

    public abstract void initBuffer();
}
