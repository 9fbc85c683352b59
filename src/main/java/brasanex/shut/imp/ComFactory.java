/*
 * Builds command objects for the serial or HID transport and returns them through the shared
 * ComCommand type. The constructor flag picks the family: Com* classes when commDevice is true,
 * Hid* classes when it is false. Callers ask one factory for descriptor fetch and parse, integer
 * report get and put, string read and COPI get and set commands without branching on the transport
 * themselves. Only the constructor assigns the flag, so every command from one factory targets the
 * same transport.
 */
package brasanex.shut.imp;

import brasanex.copi.CopiId;
import brasanex.serial.command.ComCommand;
import brasanex.shut.com.ComDescHid;
import brasanex.shut.com.ComDescReport;
import brasanex.shut.com.ComGetInt;
import brasanex.shut.com.ComGetStr;
import brasanex.shut.com.ComPutInt;
import brasanex.shut.com.copi.ComGetCopi;
import brasanex.shut.com.copi.ComSetCopiId;
import brasanex.shut.com.copi.ComSetCopiInt;
import brasanex.shut.com.copi.ComSetCopiString;
import brasanex.shut.hid.HidDescHid;
import brasanex.shut.hid.HidDescReport;
import brasanex.shut.hid.HidGetCopi;
import brasanex.shut.hid.HidGetInt;
import brasanex.shut.hid.HidGetStr;
import brasanex.shut.hid.HidPutInt;
import brasanex.shut.hid.HidSetCopiId;
import brasanex.shut.hid.HidSetCopiInt;
import brasanex.shut.hid.HidSetCopiString;
import brasanex.shut.parser.HIDParser;
import brasanex.shut.parser.Report;

/**
 * 创建Command
 *
 */
public class ComFactory {
    /**
     * Read by every create method: true selects the serial command classes and false selects the
     * HID ones.
     */
    private boolean commDevice;

    public ComFactory(boolean commDevice) {
        this.commDevice = commDevice;
    }
    /**
     * 创建取得Descriptor命令
     * @return 取得Descriptor命令
     */
    public ComCommand createDescHid() {
        // No port is involved yet; the returned command is sent later through a CommPort, which
        // the command receives when it sends itself.
        if (commDevice) {
            return new ComDescHid();
        } else {
            return new HidDescHid();
        }
    }
    /**
     * 创建解析Descriptor命令
     * @param parser 解析对象
     * @return 解析Descriptor命令
     */
    public ComCommand createDescReport(HIDParser parser) {
        if (commDevice) {
            // The parser is handed to the command unchanged, so both branches fill the same
            // HIDParser instance.
            return new ComDescReport(parser);
        } else {
            return new HidDescReport(parser);
        }
    }

    /**
     * 创建取得Report命令
     * @param r 要取得的Report
     *
     * @return 取得Report命令
     */
    public ComCommand createGet_Int(Report r) {
        if (commDevice) {
            return new ComGetInt(r);
        } else {
            return new HidGetInt(r);
        }
    }

    /**
     * 创建取得Report命令
     *
     * @param r
     *            要取得的Report
     *
     * @return 取得Report命令
     */
    public ComCommand createGet_Int(Report r, boolean isEvent) {
        // isEvent reaches only the serial ComGetInt; the HID branch ignores it and builds the same
        // command as the one-argument overload.
        if (commDevice) {
            return new ComGetInt(r, isEvent);
        } else {
            return new HidGetInt(r);
        }
    }

    /**
     * 创建取得字符串命令
     *
     * @param id 字符串索引
     * @param recBuf 读取的字符串存入其中
     * @param recBufLen 读取字符串的长度（byte数）
     *
     * @return 取得字符串命令
     */
    public ComCommand createGetStr(int id, byte[] recBuf, int recBufLen) {
        if (commDevice) {
            // recBuf and recBufLen go to the command unchanged; the command writes the read string
            // into the caller's array, so the caller reads it back from recBuf after sending.
            return new ComGetStr(id, recBuf, recBufLen);
        } else {
            return new HidGetStr(id, recBuf, recBufLen);
        }
    }

    /**
     * 创建设定Report命令
     *
     * @param r
     *            要设定的Report
     *
     * @return 设定Report命令
     */
    public ComCommand createPutInt(Report r) {
        if (commDevice) {
            return new ComPutInt(r);
        } else {
            return new HidPutInt(r);
        }
    }

    /**
     * 创建设定CopiID命令
     *
     * @param id 要设定的CopiID
     *
     * @return 设定CopiID命令
     */
    public ComCommand createSetCopiId(int id) {
        if (commDevice) {
            return new ComSetCopiId(id);
        } else {
            return new HidSetCopiId(id);
        }
    }

    /**
     * 创建Copi数据取得命令
     *
     * @param reportInfo
     *            对象指定的Report
     *
     * @return Copi数据取得命令
     */
    public ComCommand createGetCopiData(Report reportInfo) {
        if (commDevice) {
            return new ComGetCopi(reportInfo);
        } else {
            return new HidGetCopi(reportInfo);
        }
    }

    /**
     * 创建启用ATE的命令
     *
     * @return 启用ATE命令
     */
    public ComCommand createEnableAte() {
        // Writes the integer 16721 to the ATE mode COPI id through createSetCopiInt, so the
        // transport still follows the factory flag.
        return createSetCopiInt(CopiId.COPI_ID_ATE_MODE_ENABLE, 16721);
    }

    /**
     * 创建禁用ATE的命令
     *
     * @return 禁用ATE命令
     */
    public ComCommand createDisableAte() {
        // Writes 0 to the same COPI id that createEnableAte sets to 16721.
        return createSetCopiInt(CopiId.COPI_ID_ATE_MODE_ENABLE, 0);
    }

    /**
     * 创建向COPI中设置字符串的命令
     *
     * @return 设置字符串的命令
     */
    public ComCommand createSetCopiString(int id, String setData) {
        if (commDevice) {
            return new ComSetCopiString(id, setData);
        } else {
            return new HidSetCopiString(id, setData);
        }
    }

    /**
     * 创建向COPI中设置整数的命令
     *
     * @return 设置整数的命令
     */
    public ComCommand createSetCopiInt(int id, int setData) {
        if (commDevice) {
            return new ComSetCopiInt(id, setData);
        } else {
            return new HidSetCopiInt(id, setData);
        }
    }
}
