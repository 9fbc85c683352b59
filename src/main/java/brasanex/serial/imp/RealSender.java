/*
 * Single-method callback that performs the actual write of a ComCommand.
 */
package brasanex.serial.imp;

import brasanex.serial.command.ComCommand;

/**
 * 实际向端口写出命令的对象
 */
public interface RealSender
{
    public void realSendCommand(ComCommand command);
}
