/*
 * Wraps a message as a LogRecord fixed at INFO level, so callers supply only the text.
 */
package brasanex.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * 日志记录，级别为INFO，供Logger.log(LogRecord)使用。
 */
public class SantRecord extends LogRecord
{
    private static final long serialVersionUID = 1L;

    public SantRecord(String msg)
    {
        super(Level.INFO, msg);
    }
}
