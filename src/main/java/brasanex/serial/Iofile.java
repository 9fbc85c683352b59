/*
 * Contract for objects saved to, and restored from, a single text line.
 */
package brasanex.serial;

/**
 * 可以保存为一行文本并从该行文本读回的对象
 */
public interface Iofile
{
    public String getLine();

    public boolean parse(String line);
}
