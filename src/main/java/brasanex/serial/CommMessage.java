/*
 * Holds the settings for one communication endpoint: its name, protocol, port type and serial line
 * parameters, plus a tested flag. Identity is the name alone, used by equals and hashCode. getLine
 * and parse convert the settings to and from one comma-separated line of eight fields in a fixed
 * order.
 */
package brasanex.serial;

import java.io.Serializable;

import brasanex.tool.Strtool;

/**
 * 保存了通讯端口和波特率信息
 */
public class CommMessage implements Iofile, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int COMMTYPE_PORT_SERIAL = 1;
    public static final int COMMTYPE_PORT_PARALLEL = 2;
    public static final int COMMTYPE_PORT_USB = 3;
    public static final int COMMTYPE_PORT_TCP = 4;

    public static final int PROTOCOL_UNKNOWN = 0;
    public static final int PROTOCOL_RS232 = 1;
    public static final int PROTOCOL_USB = 2;
    public static final int PROTOCOL_RS485 = 3;
    public static final int PROTOCOL_AS400 = 4;
    public static final int PROTOCOL_RELAY = 5;
    public static final int PROTOCOL_TCP232 = 6;
    public static final int PROTOCOL_TCP485 = 7;

    public static final String COMM_USB = "USB";
    /**
     * 搜索所有的串口、网络设备
     */
    public static final int SEARCH_ALL = 1;
    /**
     * 搜索所有的串口、网络设备但除掉485
     */
    public static final int SEARCH_NO485 = 2;

    public static final int BAUDRATE_2400 = 2400;
    public static final int BAUDRATE_9600 = 9600;
    /**
     * getBaudrates returns this array itself, so a change made by one caller is seen by every
     * later caller.
     */
    private static final int[] BAUDRATES = { BAUDRATE_2400, BAUDRATE_9600 };

    public static int[] getBaudrates()
    {
        return BAUDRATES;
    }

    private String comm; // 通讯名，Modbus就是地址，Serial是串口名，
    private int protocol;
    private int commtype;
    private int baudrate;
    private int databits;
    private int checktype;
    private int stopbits;
    private int control;
    /**
     * Not part of getLine or parse, so it is lost when settings are written out as a line and read
     * back.
     */
    private boolean tested; // 是否测试过连接

    public CommMessage(String comm)
    {
        protocol = PROTOCOL_UNKNOWN;
        commtype = COMMTYPE_PORT_SERIAL;
        baudrate = BAUDRATE_2400;
        databits = 8;
        checktype = 0;
        stopbits = 1;
        control = 0;
        this.comm = comm;
    }

    /**
     * Only comm is compared, so two messages with the same name but different baud rates are equal
     * and replace each other as map or set keys.
     */
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        if (anObject instanceof CommMessage)
        {
            CommMessage temp = (CommMessage) anObject;
            return comm.equals(temp.comm);
        }
        return false;
    }

    public int hashCode()
    {
        return comm.hashCode();
    }

    public String toString()
    {
        return "name=" + comm + ",commtype=" + commtype + ",protocol="
                + protocol + ",baudreate=" + baudrate;
    }

    public String getComm()
    {
        return comm;
    }

    public void setComm(String comm)
    {
        this.comm = comm;
    }

    public int getCommtype()
    {
        return commtype;
    }

    public int getProtocol()
    {
        return protocol;
    }

    public void setProtocol(int protocol)
    {
        this.protocol = protocol;
    }

    public void setCommtype(int commtype)
    {
        this.commtype = commtype;
    }

    public int getBaudrate()
    {
        return baudrate;
    }

    public void setBaudrate(int baudrate)
    {
        this.baudrate = baudrate;
    }

    public int getDatabits()
    {
        return databits;
    }

    public void setDatabits(int databits)
    {
        this.databits = databits;
    }

    public int getChecktype()
    {
        return checktype;
    }

    public void setChecktype(int checktype)
    {
        this.checktype = checktype;
    }

    public int getStopbits()
    {
        return stopbits;
    }

    public void setStopbits(int stopbits)
    {
        this.stopbits = stopbits;
    }

    public int getControl()
    {
        return control;
    }

    public void setControl(int control)
    {
        this.control = control;
    }

    public boolean isTested()
    {
        return tested;
    }

    public void setTested(boolean tested)
    {
        this.tested = tested;
    }

    /**
     * Field order is comm, protocol, commtype, baudrate, databits, checktype, stopbits, control;
     * with the defaults and the name COM1 this gives "COM1,0,1,2400,8,0,1,0".
     */
    public String getLine()
    {

        return comm + "," + protocol + "," + commtype + "," + baudrate
                + "," + databits + "," + checktype + "," + stopbits + ","
                + control;
    }

    /**
     * Needs exactly eight fields and a non-blank first field, otherwise returns false with nothing
     * changed. comm is stored before the numbers are parsed. A bad number therefore returns false
     * after comm and any earlier numeric fields have already been overwritten.
     */
    public boolean parse(String line)
    {
        String[] words = Strtool.split(line, ",");
        if (words.length != 8 || words[0].trim().length() == 0)
            return false;
        comm = words[0];
        try
        {
            protocol = Integer.parseInt(words[1]);
            commtype = Integer.parseInt(words[2]);
            baudrate = Integer.parseInt(words[3]);
            databits = Integer.parseInt(words[4]);
            checktype = Integer.parseInt(words[5]);
            stopbits = Integer.parseInt(words[6]);
            control = Integer.parseInt(words[7]);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        return true;
    }
}
