/*
 * Gives the program a global debug switch and printer. The static initializer sets isdebug when
 * the system property debug is "true" and builds the shared out printer from it. SantDebug echoes
 * println text to standard output only in debug mode. When the log property is also "true", it
 * writes the text to debug.log, opening that file lazily on first use and truncating it, so only
 * the latest run is kept.
 */
package brasanex.log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import brasanex.tool.Tool;

/**
 * 用于程序调试运行信息
 * （主要用来替代程序中遗留的System.out.print，避免各种动态切换和输出）
 * 如果设置了debug及log为True，则向debug.log输出（多次运行不会追加，只保留最后一次）
 * 添加log和debug属性的命令：
 * java -Ddebug=true myprog
 * java -Ddebug=true -Dlog=true myprog
 */
public class Debug
{
    private static boolean isdebug;
    public static SantPrinter out;

    private Debug()
    {
    }

    static
    {
        Properties prop = System.getProperties();
        String str = prop.getProperty("debug");
        if (str != null && str.equals("true"))
        {
            isdebug = true;
        }
        out = new SantDebug(isdebug);
    }

    public static boolean isDebug()
    {
        return isdebug;
    }

    public static void printTrace(Exception e)
    {
        if (isdebug)
            e.printStackTrace();
    }

    static public class SantDebug implements SantPrinter
    {
        private final String file = "debug.log";
        private PrintWriter writer;
        private boolean isdebug;
        /**
         * Read only when isdebug is true, so -Dlog=true without -Ddebug=true has no effect.
         */
        private boolean islog;
        /**
         * Once set by a failed open or write, every later log call is skipped for the rest of the
         * run.
         */
        private boolean logerror;

        public SantDebug(boolean isdebug)
        {
            this.isdebug = isdebug;
            if (isdebug)
            {
                Properties prop = System.getProperties();
                String str = prop.getProperty("log");
                if (str != null && str.equals("true"))
                {
                    islog = true;
                }
            }
        }

        public void println(String str)
        {
            if (isdebug)
            {
                System.out.println(str);
                if (islog)
                {

                    log(str);
                }
            }
        }

        private void openLogFile(boolean log)
        {

            FileOutputStream out = null;
            try
            {
                // When Tool.mkDirFromWorkdir("logs") returns true the file goes under logs,
                // otherwise into the current directory.
                if (Tool.mkDirFromWorkdir("logs"))
                {
                    out = new FileOutputStream("logs"
                            + Tool.separator() + file, false);
                }
                else
                    out = new FileOutputStream(file, false);
                writer = new PrintWriter(out);
            }
            catch (Exception e)
            {
                logerror = true;
            }
        }

        /**
         * 向文件输出信息，便于实时查看动态内容，日志文件每次运行时新建
         */
        public void log(String str)
        {
            if (islog && !logerror)
            {
                try
                {
                    // The lock makes the lazy open and each write-plus-flush one step across
                    // threads; if the open failed, writer stays null, the println below throws,
                    // and the catch sets logerror.
                    synchronized (this)
                    {
                        if (writer == null)
                        {
                            openLogFile(true);
                        }

                        writer.println(str);
                        writer.flush();
                    }
                }
                catch (Exception e)
                {
                    logerror = true;
                }
            }
        }
    }
}
