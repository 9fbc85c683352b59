/*
 * Hands out one file printer per name, each writing to its own file under logs, but only while
 * debug mode or remote logging is on. Otherwise getOut returns a shared printer that drops
 * everything. Printers are cached in map, so repeated calls with one name share a writer, and each
 * printer checks both flags again on every line.
 */
package brasanex.log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import brasanex.tool.Tool;

/**
 * 针对每个源码文件，生成一个log文件 例：DebugLog.getOut("mainframe.java").println("字串信息");
 * 打印到文件之前，先检查-Ddebug=true或是否设置了setLogRemote
 */
public class DebugLog
{
    public static final String PATH_DEBUG = "logs";
    private static Map map = new HashMap();
    private static SantPrinter empty = new EmptyPrinter();
    private static boolean logRemote = false;

    /**
     * Also affects printers already handed out, because LogPrinter.log reads logRemote on every
     * line.
     */
    public static void setLogRemote(boolean flag)
    {
        logRemote = flag;
        if (flag)
        {
            Tool.mkDirFromWorkdir(PATH_DEBUG);
        }
    }

    static
    {
        // logRemote is always false here, because any call to setLogRemote runs this initializer
        // first; here only -Ddebug creates the directory, and setLogRemote creates it otherwise.
        if (Debug.isDebug() || logRemote)
        {
            Tool.mkDirFromWorkdir("logs");
        }
    }

    public synchronized static SantPrinter getOut(String name)
    {
        // The empty printer is never stored in map, so a name requested while logging was off gets
        // a real LogPrinter once a flag is on.
        if (!Debug.isDebug() && !logRemote)
        {
            return empty;
        }
        SantPrinter out = (SantPrinter) map.get(name);

        if (out == null)
        {
            out = new LogPrinter(name);
            map.put(name, out);
        }
        return out;
    }

    static private class EmptyPrinter implements SantPrinter
    {
        public void println(String str)
        {
        }

        public void log(String str)
        {
        }
    }

    static private class LogPrinter implements SantPrinter
    {
        private String name;
        private PrintWriter writer;

        public LogPrinter(String name)
        {
            this.name = name;
            open();
        }

        private void open()
        {
            String pathfile = PATH_DEBUG + Tool.separator() + name;
            if (name.indexOf(".") < 0) // 文件名不包括扩展名，则自动加.log后缀
            {
                pathfile += ".log";
            }
            try
            {
                // The stream is opened without append, so each new LogPrinter truncates its file;
                // if opening fails, writer stays null and log discards every line.
                OutputStream out = new FileOutputStream(pathfile);
                writer = new PrintWriter(out);
            }
            catch (Exception e)
            {
                writer = null;
            }
        }

        public void println(String str)
        {
            log(str);
        }

        /**
         * 文件方法接口，向 新建的日志文件中输出
         */
        public void log(String str)
        {
            if (writer == null)
                return;

            if (Debug.isDebug() || logRemote)
            {
                writer.println(str);
                writer.flush();
            }
        }
    }
}
