package brasanex.serial.xcp;

/**
 * XCP接口的报警常量
 */
public interface XcpConstAlarm
{
}
