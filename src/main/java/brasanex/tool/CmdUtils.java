/*
 * Runs one command string in the system shell and returns its output with outer whitespace
 * removed; a null output stays null.
 */
package brasanex.tool;

import cn.hutool.core.util.RuntimeUtil;

/**
 * 执行系统命令并取得输出
 */
public class CmdUtils
{
	private CmdUtils()
	{
	}

	/**
	 * 执行命令，返回去掉首尾空白的输出。Windows下通过cmd /c执行，其他系统通过sh -c执行。
	 */
	public static String getCmdResult(String cmd)
	{
		String result;
		if (OSystem.isWin())
		{
			result = RuntimeUtil.execForStr("cmd", "/c", cmd);
		}
		else
		{
			result = RuntimeUtil.execForStr("sh", "-c", cmd);
		}
		return result == null ? null : result.trim();
	}
}
