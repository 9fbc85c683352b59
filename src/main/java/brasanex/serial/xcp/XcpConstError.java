package brasanex.serial.xcp;

/**
 * XCP接口的错误码常量
 */
public interface XcpConstError
{
}
