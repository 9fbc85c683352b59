/*
 * A Logger with no name, no parent handlers and level OFF, so it writes nothing.
 */
package brasanex.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 不输出任何信息的Logger，日志文件无法打开时使用。
 */
public class EmptyLogger extends Logger
{
    public EmptyLogger()
    {
        super(null, null);
        setUseParentHandlers(false);
        setLevel(Level.OFF);
    }
}
