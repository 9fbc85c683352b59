/*
 * A StreamHandler that writes records to a file opened with the given append flag; a
 * FileNotFoundException from opening goes to the caller.
 */
package brasanex.log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * 自定义处理器，输出到指定文件 覆盖publish函数，每次都自动flush到文件.
 */
public class LogHandler extends StreamHandler
{
    public LogHandler(String file, boolean append)
            throws FileNotFoundException
    {
        OutputStream out = new FileOutputStream(file, append);
        setOutputStream(out);
    }

    /**
     * Flushing after each record puts it in the file at once instead of leaving it in the stream's
     * buffer.
     */
    public void publish(LogRecord record)
    {
        super.publish(record);
        flush();
    }
}
