/*
 * Shared port base holding the CommMessage given at construction and a searching flag that any
 * thread can clear through cancelSearch.
 */
package brasanex.serial.imp;

import java.io.Serializable;

import brasanex.serial.CommMessage;
import brasanex.serial.CommPort;

/**
 * 串口类的基类，保存通讯参数和搜索状态。
 * 由CommPortSerial（串口管理）与CommPortRun（命令发送）组成完整的端口。
 */
public abstract class CommPortBase implements CommPort, Serializable
{
    private static final long serialVersionUID = 1L;

    protected CommMessage commMes;
    /**
     * Volatile so a cancelSearch call on one thread is seen by code polling isSearching on
     * another.
     */
    protected volatile boolean searching;

    public CommPortBase(CommMessage commMes)
    {
        this.commMes = commMes;
    }

    public CommMessage getCommMes()
    {
        return commMes;
    }

    public void cancelSearch()
    {
        searching = false;
    }

    public boolean isSearching()
    {
        return searching;
    }
}
