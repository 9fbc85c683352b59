package data;

/**
 * Work mode codes run from 0 to 13 with no gaps, so a code can index a 14-entry table. A new mode
 * would take 14.
 */
public class UPSWorkMode {
	public static final int PowerOnMode = 0;// Power on mode
	public static final int StandbyMode = 1;// Standby mode
	public static final int BypassMode = 2; // Bypass mode 旁路模式
	public static final int LineMode = 3; // Line mode 在线模式
	public static final int BatteryMode = 4;// Battery mode 电池模式
	public static final int BatteryTestMode = 5;// Battery test mode
	public static final int FaultMode = 6; // Fault mode
	public static final int ConverterMode = 7;// Converter mode
	public static final int ECOMode = 8; // ECO mode
	public static final int ShutdownMode = 9; // Shutdown mode
	public static final int BoostMode = 10; // Boost mode Ups输出升压状态
	public static final int BuckMode = 11; // Buck mode
	public static final int ECOPlusMode = 12;//ECO+ mode
	public static final int ESSMode = 13;//ESS mode
}
