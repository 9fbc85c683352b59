package brasanex.serial.xcp;

/**
 * XCP接口的整型常量
 */
public interface XcpConstInt
{
}
