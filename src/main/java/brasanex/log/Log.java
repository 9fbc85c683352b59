/*
 * Keeps one Log per file name in a synchronized registry, each backed by a LogServer that writes
 * through a JDK Logger. Names are placed under logs when the static block could make that
 * directory. An empty name becomes "emptyfile".
 */
package brasanex.log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import brasanex.tool.Strtool;
import brasanex.tool.Tool;

/**
 * 简单日志模块，封装了JDK的Log，避免使用控制台，只使用文件方式记录日志。
 * 日志文件原始名称后，自动添加年+月，比如file.log变为file200810.log。
 */
public class Log
{
    private static String logPath;
    private static Logger empty = new EmptyLogger();
    public static final String PATH_LOG = "logs";
    private static Map logs = new HashMap();
    private LogServer logServer;

    static
    {
        if (Tool.mkDirFromWorkdir(PATH_LOG))
        {
            logPath = PATH_LOG;
        }
    }

    public synchronized static Log getLog(String file)
    {
        if (Strtool.isEmpty(file))
            file = "emptyfile";
        Log log = (Log) logs.get(file);
        if (log == null)
        {
            log = new Log(file);
            logs.put(file, log);
        }
        return log;
    }

    private Log(String file)
    {
        if (logPath != null)
            file = logPath + Tool.separator() + file;
        logServer = new LogServer(file);
    }

    /**
     * Falls back to the shared EmptyLogger when LogServer cannot open its file, so callers get a
     * Logger without a null check.
     */
    public Logger log()
    {
        Logger log = logServer.getLogger();
        if (log != null)
            return log;
        return empty;
    }
}
