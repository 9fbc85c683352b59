/*
 * Writes a JDK Logger to a monthly file named from the raw name plus the year and a two-digit
 * month. getLogger calls setFile first. Once closeDate has passed, setFile closes the old handler,
 * picks the new name and deletes old months. getLogger then opens a fresh handler if none is open,
 * and returns null when that fails.
 */
package brasanex.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.logging.Logger;

/**
 * 管理日志的输出（自动切换时间用） 保存多个月的数据，超过的文件会被删除
 */
public class LogServer
{
    private static final String FILE_EXT = ".log";
    private Logger logger;
    private String rawFile;
    private String file;
    private LogHandler handler;
    private Calendar closeDate;
    private int remainMonth;

    public LogServer(String file)
    {
        this(file, 3);
    }

    /**
     * @param file
     *            文件名或路径，不需要写时间信息
     * @param remainMonth
     *            日志保存月份数量，1-6之间
     */
    public LogServer(String file, int remainMonth)
    {
        setRawFile(file);
        // Clamped to 1..6, so 0 becomes 1 and 12 becomes 6.
        this.remainMonth = Math.min(6, Math.max(1, remainMonth));
        setFile();
        logger = Logger.getLogger("brasanex_" + this.file);
        logger.setUseParentHandlers(false);
    }

    private void setRawFile(String file)
    {
        // Cuts at the first dot anywhere in the string, including a directory part; "app.log"
        // gives "app".
        int pos = file.indexOf(".");
        if (pos >= 0)
        {
            rawFile = file.substring(0, pos);
        }
        else
        {
            rawFile = file;
        }
    }

    private void setFile()
    {
        Calendar c = Calendar.getInstance();

        // Until closeDate the current file and handler are kept as they are.
        if (closeDate != null && c.before(closeDate))
            return;

        if (handler != null)
        {
            logger.removeHandler(handler);
            handler.close();
            handler = null;
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        file = rawFile + year + month(month) + FILE_EXT;
        // month is 1-based but Calendar months are 0-based, so this sets the first instant of the
        // next month: for March, month is 3 and the date becomes April 1, the next switch time.
        // For December, 12 rolls over to January of the next year.
        c.set(year, month, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        closeDate = c;
        delOldFile();
    }

    private void delOldFile() // 删除超过保存月数的文件
    {
        Calendar temp = Calendar.getInstance();
        temp.set(closeDate.get(Calendar.YEAR),
                closeDate.get(Calendar.MONTH), 1, 0, 0, 0);
        temp.set(Calendar.MILLISECOND, 0);

        // With remainMonth 3 and current month M, temp starts at M+1 and moves to M-4, and the
        // loop then deletes the files for M-5, M-6 and M-7; only those three months are checked.
        temp.add(Calendar.MONTH, -remainMonth - 2);

        for (int i = 0; i < 3; i++)
        {
            temp.add(Calendar.MONTH, -1);
            int year = temp.get(Calendar.YEAR);
            int month = temp.get(Calendar.MONTH) + 1;

            String strFile = rawFile + year + month(month) + FILE_EXT;
            File file = new File(strFile);
            if (file.exists())
            {
                file.delete();
            }
        }

    }

    private String month(int month)
    {
        if (month < 10)
            return "0" + month;
        return "" + month;
    }

    /**
     * 返回Logger，在外面调用输出，如果文件打开失败，返回null
     */
    public Logger getLogger()
    {
        setFile();
        if (handler == null)
        {
            try
            {
                open();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (handler != null)
            return logger;
        return null;
    }

    private void open() throws FileNotFoundException
    {
        // The new handler is created first, so if the file cannot be opened any existing handler
        // stays attached.
        LogHandler hand = new LogHandler(file, true);
        if (handler != null)
        {
            logger.removeHandler(handler);
            handler.close();
        }
        handler = hand;
        logger.addHandler(handler);
    }
}
