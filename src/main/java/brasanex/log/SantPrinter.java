/*
 * An output sink with separate println and log entry points for debug text.
 */
package brasanex.log;

/**
 * 调试信息输出接口，由Debug与DebugLog提供实现。
 */
public interface SantPrinter
{
    public void println(String str);

    public void log(String str);
}
