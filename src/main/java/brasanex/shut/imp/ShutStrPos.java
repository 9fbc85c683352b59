/*
 * Lets callers of string-reading commands ask how many bytes arrived.
 */
package brasanex.shut.imp;

/**
 * 字符串读取命令，返回实际读取的字节数
 */
public interface ShutStrPos {
    public int getPos();
}
