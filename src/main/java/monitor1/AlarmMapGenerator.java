/*
 * Turns a fixed block of alarm text, written as JSON-style "key": "value" lines, into a generated
 * Java source file that holds the same data as a lookup table. main cuts each line into a hex id,
 * a state number and a description, and groups them in nested insertion-ordered maps keyed first
 * by id and then by state. It then writes AlarmMapFull.java, whose static block replays every
 * entry through a small put helper and whose get method looks up a description by id and state.
 * escape is the only helper, and it is applied to each description just before it is written into
 * a generated string literal. Each run rewrites the output file in the current working directory.
 */
package monitor1;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only the static entry point and the quoting helper, with no instance state, so it is meant
 * to be run as a program rather than instantiated.
 */
public class AlarmMapGenerator {

    /**
     * Runs in two stages that must stay in this order: first the whole raw text is parsed into the
     * nested map, then the map is written out, so the generated file always sees the complete,
     * de-duplicated data. The raw text has one entry per line, each of the form  "/Alarm/0xIII/S":
     * "text", ending in \r\n, except the last, which has no line break. Any checked exception,
     * such as the output file failing to open, simply propagates out of main.
     */
    public static void main(String[] args) throws Exception {
        // 全部原始 JSON 行
        String raw = "  \"/Alarm/0x001/0\": \"Main AC is below charger level\",\r\n"
                +
                "  \"/Alarm/0x001/1\": \"Main AC is above charger level\",\r\n" +
                "  \"/Alarm/0x002/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x002/1\": \"Fault\",\r\n" +
                "  \"/Alarm/0x003/0\": \"HID database not valid\",\r\n" +
                "  \"/Alarm/0x003/1\": \"HID database valid\",\r\n" +
                "  \"/Alarm/0x004/0\": \"Ambient temperature is OK\",\r\n" +
                "  \"/Alarm/0x004/1\": \"Ambient temperature is high\",\r\n" +
                "  \"/Alarm/0x005/0\": \"Communication is OK with core\",\r\n" +
                "  \"/Alarm/0x005/1\": \"Communication is lost with core. The HID database is not updated, then could be false.\",\r\n"
                +
                "  \"/Alarm/0x007/0\": \"Fan OK\",\r\n" +
                "  \"/Alarm/0x007/1\": \"Fan Failure\",\r\n" +
                "  \"/Alarm/0x009/0\": \"Not used as source of power converter\",\r\n" +
                "  \"/Alarm/0x009/1\": \"Used as source of power converter (HE mode)\",\r\n" +
                "  \"/Alarm/0x00B/0\": \"Redundancy Ok\",\r\n" +
                "  \"/Alarm/0x00B/1\": \"Redundancy lost\",\r\n" +
                "  \"/Alarm/0x00B/2\": \"Redundancy lost\",\r\n" +
                "  \"/Alarm/0x00E/0\": \"CAN com. Ok\",\r\n" +
                "  \"/Alarm/0x00E/1\": \"CAN com. lost\",\r\n" +
                "  \"/Alarm/0x00F/0\": \"Both UPS are compatible\",\r\n" +
                "  \"/Alarm/0x00F/1\": \"Different PW ratings\",\r\n" +
                "  \"/Alarm/0x00F/2\": \"FW not compatible\",\r\n" +
                "  \"/Alarm/0x010/0\": \"UPS power supply OK\",\r\n" +
                "  \"/Alarm/0x010/1\": \"UPS power supply fault\",\r\n" +
                "  \"/Alarm/0x011/0\": \"UPS single mode OR UPS parallel mode and AvailablePowerSource >= PowerRate\",\r\n"
                +
                "  \"/Alarm/0x011/1\": \"UPS parallel mode and AvailablePowerSource < PowerRate\",\r\n" +
                "  \"/Alarm/0x012/0\": \"BP Voltage Ok\",\r\n" +
                "  \"/Alarm/0x012/1\": \"BP Voltage inconsistent\",\r\n" +
                "  \"/Alarm/0x012/2\": \"BP Voltage inconsistent\",\r\n" +
                "  \"/Alarm/0x012/3\": \"Normal Voltage Ok\",\r\n" +
                "  \"/Alarm/0x012/4\": \"Normal Voltage inconsistent\",\r\n" +
                "  \"/Alarm/0x012/5\": \"Normal Voltage inconsistent\",\r\n" +
                "  \"/Alarm/0x012/6\": \"Output Voltage Ok\",\r\n" +
                "  \"/Alarm/0x012/7\": \"Output Voltage inconsistent\",\r\n" +
                "  \"/Alarm/0x012/8\": \"Output Voltage inconsistent\",\r\n" +
                "  \"/Alarm/0x100/0\": \"No fuse or fuse closed\",\r\n" +
                "  \"/Alarm/0x100/1\": \"Fuse open\",\r\n" +
                "  \"/Alarm/0x101/0\": \"UPS On Boost alarm Cleared\",\r\n" +
                "  \"/Alarm/0x101/1\": \"UPS On Boost\",\r\n" +
                "  \"/Alarm/0x102/0\": \"UPS On Buck alarm Cleared\",\r\n" +
                "  \"/Alarm/0x102/1\": \"UPS On Buck\",\r\n" +
                "  \"/Alarm/0x103/0\": \"Q1 switch opened / OFF\",\r\n" +
                "  \"/Alarm/0x103/1\": \"Q1 switch closed / ON\",\r\n" +
                "  \"/Alarm/0x104/0\": \"Frequency in range\",\r\n" +
                "  \"/Alarm/0x104/1\": \"Frequency out of range\",\r\n" +
                "  \"/Alarm/0x105/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x105/1\": \"Hardware fault in the R1 input module\",\r\n" +
                "  \"/Alarm/0x106/0\": \"Voltage in range\",\r\n" +
                "  \"/Alarm/0x106/1\": \"Voltage out of range\",\r\n" +
                "  \"/Alarm/0x107/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x107/1\": \"Site wiring fault that can come of Phase neutral inversion on single phase UPS.\",\r\n"
                +
                "  \"/Alarm/0x108/0\": \"Utility RMS voltage OK\",\r\n" +
                "  \"/Alarm/0x108/1\": \"Utility RMS voltage lower than minimum valid\",\r\n" +
                "  \"/Alarm/0x109/0\": \"Utility RMS voltage OK\",\r\n" +
                "  \"/Alarm/0x109/1\": \"Utility RMS voltage greater than maximum valid\",\r\n" +
                "  \"/Alarm/0x10A/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x10A/1\": \"The three input voltage are different, and the (Max voltage \u2013 Min Voltage) > 30V\",\r\n"
                +
                "  \"/Alarm/0x10B/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x10B/1\": \"UPS has detected a inconsistency in the input module (voltage or other) that is not in accordance with the input relay known position. It could be a safety issue\",\r\n"
                +
                "  \"/Alarm/0x110/0\": \"Building alarm OK\",\r\n" +
                "  \"/Alarm/0x110/1\": \"Building alarm in fault\",\r\n" +
                "  \"/Alarm/0x115/0\": \"Main Input status in fault\",\r\n" +
                "  \"/Alarm/0x115/1\": \"Main Input status correct\",\r\n" +
                "  \"/Alarm/0x116/0\": \"Minislot port properly powered\",\r\n" +
                "  \"/Alarm/0x116/1\": \"Minislot port will be unpowered soon for UPS internal reason (battery low the shutoff, Ups Off then AC power off, \u2026)\",\r\n"
                +
                "  \"/Alarm/0x118/0\": \"No general alarm\",\r\n" +
                "  \"/Alarm/0x118/1\": \"General alarm\",\r\n" +
                "  \"/Alarm/0x119/0\": \"No general alarm\",\r\n" +
                "  \"/Alarm/0x119/1\": \"General alarm\",\r\n" +
                "  \"/Alarm/0x11A/0\": \"No general alarm\",\r\n" +
                "  \"/Alarm/0x11A/1\": \"General alarm\",\r\n" +
                "  \"/Alarm/0x11B/0\": \"No general alarm\",\r\n" +
                "  \"/Alarm/0x11B/1\": \"General alarm\",\r\n" +
                "  \"/Alarm/0x11F/0\": \"Global alarm that comes from the slot: Inactive\",\r\n" +
                "  \"/Alarm/0x11F/1\": \"Global alarm that comes from the slot: Active\",\r\n" +
                "  \"/Alarm/0x200/0\": \"In phase\",\r\n" +
                "  \"/Alarm/0x200/1\": \"Phase out of range (bypass input and inverter output cannot phase lock)\",\r\n"
                +
                "  \"/Alarm/0x201/0\": \"Bypass input status in fault\",\r\n" +
                "  \"/Alarm/0x201/1\": \"Bypass input status: All correct, the CS has no failure and the bypass input voltage/frequency is in tolerance.\",\r\n"
                +
                "  \"/Alarm/0x202/0\": \"No thermal overload\",\r\n" +
                "  \"/Alarm/0x202/1\": \"Thermal overload\",\r\n" +
                "  \"/Alarm/0x203/0\": \"Not Over temperature\",\r\n" +
                "  \"/Alarm/0x203/1\": \"Over temperature\",\r\n" +
                "  \"/Alarm/0x204/0\": \"Q4S switch opened / OFF\",\r\n" +
                "  \"/Alarm/0x204/1\": \"Q4S switch closed / ON\",\r\n" +
                "  \"/Alarm/0x205/0\": \"Not used as source of UPS output\",\r\n" +
                "  \"/Alarm/0x205/1\": \"Bypass AC Input (R2) Used as source of power converter\",\r\n" +
                "  \"/Alarm/0x206/0\": \"Bypass frequency in range\",\r\n" +
                "  \"/Alarm/0x206/1\": \"Bypass frequency out of range\",\r\n" +
                "  \"/Alarm/0x207/0\": \"Bypass fault cleared\",\r\n" +
                "  \"/Alarm/0x207/1\": \"Bypass internal fault (relay, SCR)\",\r\n" +
                "  \"/Alarm/0x208/0\": \"No Bypass Overload\",\r\n" +
                "  \"/Alarm/0x208/1\": \"Bypass overload alarm\",\r\n" +
                "  \"/Alarm/0x208/2\": \"Bypass overload fault\",\r\n" +
                "  \"/Alarm/0x209/0\": \"Bypass voltage in range\",\r\n" +
                "  \"/Alarm/0x209/1\": \"Bypass voltage out of range\",\r\n" +
                "  \"/Alarm/0x20A/0\": \"Bypass voltage alarm cleared\",\r\n" +
                "  \"/Alarm/0x20A/1\": \"Bypass voltage is above programmed limits on any phase. Transfer to bypass is not allowed. If UPS is on bypass, UPS will forward transfer to inverter if possible.\",\r\n"
                +
                "  \"/Alarm/0x20B/0\": \"Bypass voltage alarm cleared\",\r\n" +
                "  \"/Alarm/0x20B/1\": \"Bypass voltage is below programmed limits on any phase. Transfer to bypass is not allowed. If UPS is on bypass, UPS will forward transfer to inverter if possible.\",\r\n"
                +
                "  \"/Alarm/0x20C/0\": \"Site wiring fault cleared\",\r\n" +
                "  \"/Alarm/0x20C/1\": \"Site wiring fault that can come of Phase neutral inversion on single phase UPS or phase rotation on 3 phase UPS.\",\r\n"
                +
                "  \"/Alarm/0x300/0\": \"Rectifier DC Bus + voltage is not too high\",\r\n" +
                "  \"/Alarm/0x300/1\": \"Rectifier DC Bus + voltage is too high\",\r\n" +
                "  \"/Alarm/0x301/0\": \"Rectifier DC Bus - voltage is not too high\",\r\n" +
                "  \"/Alarm/0x301/1\": \"Rectifier DC Bus - voltage is too high\",\r\n" +
                "  \"/Alarm/0x302/0\": \"Rectifier DC Bus + voltage is not too low\",\r\n" +
                "  \"/Alarm/0x302/1\": \"Rectifier DC Bus + voltage is too low\",\r\n" +
                "  \"/Alarm/0x303/0\": \"Rectifier DC Bus - voltage is not too low\",\r\n" +
                "  \"/Alarm/0x303/1\": \"Rectifier DC Bus - voltage is too low\",\r\n" +
                "  \"/Alarm/0x304/0\": \"DC Bus is balanced\",\r\n" +
                "  \"/Alarm/0x304/1\": \"DC Bus is unbalanced\",\r\n" +
                "  \"/Alarm/0x305/0\": \"Hardware fault cleared\",\r\n" +
                "  \"/Alarm/0x305/1\": \"Hardware fault in the rectifier input module\",\r\n" +
                "  \"/Alarm/0x305/2\": \"No fault in the rectifier input module L1\",\r\n" +
                "  \"/Alarm/0x305/3\": \"No fault in the rectifier input module L2\",\r\n" +
                "  \"/Alarm/0x305/4\": \"No fault in the rectifier input module L3\",\r\n" +
                "  \"/Alarm/0x305/5\": \"Hardware fault in the rectifier input module L1\",\r\n" +
                "  \"/Alarm/0x305/6\": \"Hardware fault in the rectifier input module L2\",\r\n" +
                "  \"/Alarm/0x305/7\": \"Hardware fault in the rectifier input module L3\",\r\n" +
                "  \"/Alarm/0x306/0\": \"Rectifier overload fault cleared\",\r\n" +
                "  \"/Alarm/0x306/1\": \"Rectifier overload\",\r\n" +
                "  \"/Alarm/0x307/0\": \"Rectifier: Fuse is Ok\",\r\n" +
                "  \"/Alarm/0x307/1\": \"Rectifier: No fuse or Fuse is open\",\r\n" +
                "  \"/Alarm/0x307/2\": \"No fuse fault in the rectifier input module L1\",\r\n" +
                "  \"/Alarm/0x307/3\": \"No fuse fault in the rectifier input module L2\",\r\n" +
                "  \"/Alarm/0x307/4\": \"No fuse fault in the rectifier input module L3\",\r\n" +
                "  \"/Alarm/0x307/5\": \"L1 Rectifier: Fuse is open\",\r\n" +
                "  \"/Alarm/0x307/6\": \"L2 Rectifier: Fuse is open\",\r\n" +
                "  \"/Alarm/0x307/7\": \"L3 Rectifier: Fuse is open\",\r\n" +
                "  \"/Alarm/0x308/0\": \"No DC bus short circuit\",\r\n" +
                "  \"/Alarm/0x308/1\": \"DC bus short circuit\",\r\n" +
                "  \"/Alarm/0x309/0\": \"Rectifier: Turned off\",\r\n" +
                "  \"/Alarm/0x309/1\": \"Rectifier: Turned on\",\r\n" +
                "  \"/Alarm/0x400/0\": \"DC-DC module fault cleared\",\r\n" +
                "  \"/Alarm/0x400/1\": \"DC-DC module fault / Service required\",\r\n" +
                "  \"/Alarm/0x400/2\": \"No fault in the DC-DC module L1\",\r\n" +
                "  \"/Alarm/0x400/3\": \"No fault in the DC-DC module L2\",\r\n" +
                "  \"/Alarm/0x400/4\": \"No fault in the DC-DC module L3\",\r\n" +
                "  \"/Alarm/0x400/5\": \"Hardware fault in the DC-DC module L1\",\r\n" +
                "  \"/Alarm/0x400/6\": \"Hardware fault in the DC-DC module L2\",\r\n" +
                "  \"/Alarm/0x400/7\": \"Hardware fault in the DC-DC module L3\",\r\n" +
                "  \"/Alarm/0x401/0\": \"DC-DC module: Fuse is Ok\",\r\n" +
                "  \"/Alarm/0x401/1\": \"DC-DC module: No fuse or Fuse is open\",\r\n" +
                "  \"/Alarm/0x401/2\": \"No fuse fault in the DC-DC module L1\",\r\n" +
                "  \"/Alarm/0x401/3\": \"No fuse fault in the DC-DC module L2\",\r\n" +
                "  \"/Alarm/0x401/4\": \"No fuse fault in the DC-DC module L3\",\r\n" +
                "  \"/Alarm/0x401/5\": \"L1 Rectifier Fuse is open\",\r\n" +
                "  \"/Alarm/0x401/6\": \"L2 Rectifier Fuse is open\",\r\n" +
                "  \"/Alarm/0x401/7\": \"L3 Rectifier Fuse is open\",\r\n" +
                "  \"/Alarm/0x500/0\": \"Charger ok\",\r\n" +
                "  \"/Alarm/0x500/1\": \"Charger internal failure\",\r\n" +
                "  \"/Alarm/0x501/0\": \"Charger over temperature fault cleared\",\r\n" +
                "  \"/Alarm/0x501/1\": \"Charger over temperature fault\",\r\n" +
                "  \"/Alarm/0x502/0\": \"Recharge battery voltage is not too high\",\r\n" +
                "  \"/Alarm/0x502/1\": \"Recharge battery voltage is too high\",\r\n" +
                "  \"/Alarm/0x503/0\": \"Recharge battery voltage is not too low\",\r\n" +
                "  \"/Alarm/0x503/1\": \"Recharge battery voltage is too low\",\r\n" +
                "  \"/Alarm/0x504/1\": \"Supercharger has been detected\",\r\n" +
                "  \"/Alarm/0x505/1\": \"ABM charging\",\r\n" +
                "  \"/Alarm/0x505/2\": \"ABM discharging\",\r\n" +
                "  \"/Alarm/0x505/3\": \"ABM floating\",\r\n" +
                "  \"/Alarm/0x505/4\": \"ABM resting\",\r\n" +
                "  \"/Alarm/0x505/5\": \"ABM not activated\",\r\n" +
                "  \"/Alarm/0x505/6\": \"ABM charger disabled\",\r\n" +
                "  \"/Alarm/0x506/1\": \"Charger in floating mode\",\r\n" +
                "  \"/Alarm/0x507/0\": \"Charger OFF\",\r\n" +
                "  \"/Alarm/0x507/1\": \"Charger ON\",\r\n" +
                "  \"/Alarm/0x508/0\": \"Charger current capacity OK\",\r\n" +
                "  \"/Alarm/0x508/1\": \"Insufficient Charger current capacity\",\r\n" +
                "  \"/Alarm/0x601/0\": \"Battery is not charging\",\r\n" +
                "  \"/Alarm/0x601/1\": \"Battery is charging\",\r\n" +
                "  \"/Alarm/0x602/0\": \"Battery: No fuse or Fuse is OK\",\r\n" +
                "  \"/Alarm/0x602/1\": \"Battery Fuse fault\",\r\n" +
                "  \"/Alarm/0x603/0\": \"Battery is not discharging\",\r\n" +
                "  \"/Alarm/0x603/1\": \"Battery is discharging\",\r\n" +
                "  \"/Alarm/0x604/0\": \"Battery level is above RCL threshold\",\r\n" +
                "  \"/Alarm/0x604/1\": \"Battery level is below RemainingCapacityLimit threshold or RunTimetoEmpty is below RemainingTimeLimit threshold.\",\r\n"
                +
                "  \"/Alarm/0x605/0\": \"Battery Temperature OK\",\r\n" +
                "  \"/Alarm/0x605/1\": \"Battery Temperature fault\",\r\n" +
                "  \"/Alarm/0x606/0\": \"Battery circuit breaker (QF1) opened / OFF\",\r\n" +
                "  \"/Alarm/0x606/1\": \"Battery circuit breaker (QF1) closed / ON\",\r\n" +
                "  \"/Alarm/0x607/0\": \"Battery is OK\",\r\n" +
                "  \"/Alarm/0x607/1\": \"Battery need replacement OR is faulty\",\r\n" +
                "  \"/Alarm/0x609/0\": \"No Battery egalizing\",\r\n" +
                "  \"/Alarm/0x609/1\": \"Battery egalizing\",\r\n" +
                "  \"/Alarm/0x60D/0\": \"Battery not present\",\r\n" +
                "  \"/Alarm/0x60D/1\": \"Battery present\",\r\n" +
                "  \"/Alarm/0x610/0\": \"AC present\",\r\n" +
                "  \"/Alarm/0x610/1\": \"AC not present, UPS will shutoff because DCUV\",\r\n" +
                "  \"/Alarm/0x611/0\": \"Battery not used as source of power converter\",\r\n" +
                "  \"/Alarm/0x611/1\": \"Battery used as source of power converter\",\r\n" +
                "  \"/Alarm/0x612/1\": \"Battery test result = OK\",\r\n" +
                "  \"/Alarm/0x612/2\": \"Done and Warning\",\r\n" +
                "  \"/Alarm/0x612/3\": \"Battery test result = failed\",\r\n" +
                "  \"/Alarm/0x612/4\": \"Battery test result = canceled\",\r\n" +
                "  \"/Alarm/0x612/5\": \"In progress\",\r\n" +
                "  \"/Alarm/0x612/6\": \"No test iniated\",\r\n" +
                "  \"/Alarm/0x612/7\": \"Test Scheduled\",\r\n" +
                "  \"/Alarm/0x613/0\": \"Battery voltage is normal\",\r\n" +
                "  \"/Alarm/0x613/1\": \"Battery voltage levels have exceeded the maximum allowable limits\",\r\n" +
                "  \"/Alarm/0x614/0\": \"Battery not fully discharged\",\r\n" +
                "  \"/Alarm/0x614/1\": \"Battery fully discharged\",\r\n" +
                "  \"/Alarm/0x615/0\": \"Battery need replacement OR is faulty\",\r\n" +
                "  \"/Alarm/0x615/1\": \"Battery is OK\",\r\n" +
                "  \"/Alarm/0x616/0\": \"Battery delta voltage OK\",\r\n" +
                "  \"/Alarm/0x616/1\": \"The delta voltage between Positive battery and Negative battery is > 5V.\",\r\n"
                +
                "  \"/Alarm/0x617/0\": \"Battery discharge current OK\",\r\n" +
                "  \"/Alarm/0x617/1\": \"Not enough battery modules: over discharge current due to the load that exceeds the battery capacity\",\r\n"
                +
                "  \"/Alarm/0x619/0\": \"Battery internal status good\",\r\n" +
                "  \"/Alarm/0x619/1\": \"Battery internal status information\",\r\n" +
                "  \"/Alarm/0x619/2\": \"Battery internal status warning\",\r\n" +
                "  \"/Alarm/0x619/3\": \"Battery internal status critical\",\r\n" +
                "  \"/Alarm/0x619/4\": \"Battery internal status not operant (bootloader mode)\",\r\n" +
                "  \"/Alarm/0x61C/0\": \"Communication with battery system OK\",\r\n" +
                "  \"/Alarm/0x61C/1\": \"Communication is lost with battery system. (communication lost with system BMS, or system BMS is OFF)\",\r\n"
                +
                "  \"/Alarm/0x61E/0\": \"Battery system internal breakers status. No breakers in the battery system, or all breakers are closed\",\r\n"
                +
                "  \"/Alarm/0x61E/1\": \"Battery system internal breakers status. One breaker at least is open within the battery system (e.g: system BMS has reported rack1 contactor is open)\",\r\n"
                +
                "  \"/Alarm/0x61F/0\": \"Li-ion battery: Battery SOC level is above SOC threshold\",\r\n" +
                "  \"/Alarm/0x61F/1\": \"Li-ion battery: Battery SOC level is below SOC threshold\",\r\n" +
                "  \"/Alarm/0x620/0\": \"Li-ion battery: State Of Health (SOH) low threshold alarm: above low SOH threshold\",\r\n"
                +
                "  \"/Alarm/0x620/1\": \"Li-ion battery: State Of Health (SOH) low threshold alarm: below low SOH threshold\",\r\n"
                +
                "  \"/Alarm/0x626/0\": \"Backup entity (pack or cell) temperature OK\",\r\n" +
                "  \"/Alarm/0x626/1\": \"Backup entity (pack or cell) temperature too high\",\r\n" +
                "  \"/Alarm/0x627/0\": \"Backup entity (pack or cell) temperature OK\",\r\n" +
                "  \"/Alarm/0x627/1\": \"Backup entity (pack or cell) temperature too low\",\r\n" +
                "  \"/Alarm/0x628/0\": \"Under/over voltage in at least one cell: No threshold trigged\",\r\n" +
                "  \"/Alarm/0x628/1\": \"Under/over voltage in at least one cell: Warning low threshold trigged\",\r\n" +
                "  \"/Alarm/0x629/0\": \"Under/over voltage in at least one cell: No threshold trigged\",\r\n" +
                "  \"/Alarm/0x629/2\": \"Under/over voltage in at least one cell: Critical low threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62A/0\": \"Under/over voltage in at least one cell: No threshold trigged\",\r\n" +
                "  \"/Alarm/0x62A/3\": \"Under/over voltage in at least one cell: Warning high threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62B/0\": \"Under/over voltage in at least one cell: No threshold trigged\",\r\n" +
                "  \"/Alarm/0x62B/4\": \"Under/over voltage in at least one cell: Critical high threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62C/0\": \"Under/over charge current in at least one cell reported by BMS: No threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62C/1\": \"Under/over charge current in at least one cell reported by BMS: Warning low threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62D/0\": \"Under/over charge current in at least one cell reported by BMS: No threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62D/2\": \"Under/over charge current in at least one cell reported by BMS: Critical low threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62E/0\": \"Under/over charge current in at least one cell reported by BMS: No threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62E/3\": \"Under/over charge current in at least one cell reported by BMS: Warning high threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62F/0\": \"Under/over charge current in at least one cell reported by BMS: No threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x62F/4\": \"Under/over charge current in at least one cell reported by BMS: Critical high threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x630/0\": \"Under/over discharge current in at least one cell reported by BMS: No threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x630/1\": \"Under/over discharge current in at least one cell reported by BMS: Warning low threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x631/0\": \"Under/over discharge current in at least one cell reported by BMS: No threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x631/2\": \"Under/over discharge current in at least one cell reported by BMS: Critical low threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x632/0\": \"Under/over discharge current in at least one cell reported by BMS: No threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x632/3\": \"Under/over discharge current in at least one cell reported by BMS: Warning high threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x633/0\": \"Under/over discharge current in at least one cell reported by BMS: No threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x633/4\": \"Under/over discharge current in at least one cell reported by BMS: Critical high threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x634/0\": \"Under/over temperature in at least one cell: No threshold trigged\",\r\n" +
                "  \"/Alarm/0x634/1\": \"Under/over temperature in at least one cell: Warning low threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x635/0\": \"Under/over temperature in at least one cell: No threshold trigged\",\r\n" +
                "  \"/Alarm/0x635/2\": \"Under/over temperature in at least one cell: Critical low threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x636/0\": \"Under/over temperature in at least one cell: No threshold trigged\",\r\n" +
                "  \"/Alarm/0x636/3\": \"Under/over temperature in at least one cell: Warning high threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x637/0\": \"Under/over temperature in at least one cell: No threshold trigged\",\r\n" +
                "  \"/Alarm/0x637/4\": \"Under/over temperature in at least one cell: Critical high threshold trigged\",\r\n"
                +
                "  \"/Alarm/0x638/0\": \"Internal failure (at system level) cleared\",\r\n" +
                "  \"/Alarm/0x638/1\": \"Internal failure at least one unit in the battery system has an unrecoverable failure. It could be: fan fault, fuse fault, breaker failure, sensing error, BMS communication error)\",\r\n"
                +
                "  \"/Alarm/0x639/0\": \"Temperature imbalance error alarm cleared\",\r\n" +
                "  \"/Alarm/0x639/1\": \"Temperature imbalance error (at system level)\",\r\n" +
                "  \"/Alarm/0x700/0\": \"No current limitation\",\r\n" +
                "  \"/Alarm/0x700/1\": \"Current limitation (< N cycles)\",\r\n" +
                "  \"/Alarm/0x700/2\": \"Current limitation (due to limitation, UPS has transfered to bypass or stop)\",\r\n"
                +
                "  \"/Alarm/0x701/0\": \"Inverter: No fuse or fuse closed\",\r\n" +
                "  \"/Alarm/0x701/1\": \"Inverter Fuse blown\",\r\n" +
                "  \"/Alarm/0x702/0\": \"Inverter is not used\",\r\n" +
                "  \"/Alarm/0x702/1\": \"Inverter is used\",\r\n" +
                "  \"/Alarm/0x704/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x704/1\": \"Any fault that cause inverter malfunction\",\r\n" +
                "  \"/Alarm/0x705/0\": \"No overload\",\r\n" +
                "  \"/Alarm/0x705/1\": \"Overload\",\r\n" +
                "  \"/Alarm/0x706/0\": \"UPS internal temperature is OK\",\r\n" +
                "  \"/Alarm/0x706/1\": \"UPS internal temperature is high\",\r\n" +
                "  \"/Alarm/0x706/2\": \"UPS internal temperature is high (due to temperature, UPS has transferred to bypass or stop)\",\r\n"
                +
                "  \"/Alarm/0x70A/0\": \"No thermal overload\",\r\n" +
                "  \"/Alarm/0x70A/1\": \"Thermal overload\",\r\n" +
                "  \"/Alarm/0x70B/0\": \"No short circuit on inverter\",\r\n" +
                "  \"/Alarm/0x70B/1\": \"Short circuit on inverter\",\r\n" +
                "  \"/Alarm/0x70C/0\": \"Inverter voltage is not too low\",\r\n" +
                "  \"/Alarm/0x70C/1\": \"Inverter voltage is too low\",\r\n" +
                "  \"/Alarm/0x70D/0\": \"Inverter voltage is not too high\",\r\n" +
                "  \"/Alarm/0x70D/1\": \"Inverter voltage is too high\",\r\n" +
                "  \"/Alarm/0x800/0\": \"Not used as source of power converter (except during the battery test)\",\r\n"
                +
                "  \"/Alarm/0x800/1\": \"Main AC Input (R1) Used as source of power converter (except during the 'High Efficiency Mode')\",\r\n"
                +
                "  \"/Alarm/0x801/0\": \"Load is not powered\",\r\n" +
                "  \"/Alarm/0x801/1\": \"Load is powered\",\r\n" +
                "  \"/Alarm/0x802/0\": \"Not in progress\",\r\n" +
                "  \"/Alarm/0x802/1\": \"In progress\",\r\n" +
                "  \"/Alarm/0x803/0\": \"Q5N switch opened / OFF\",\r\n" +
                "  \"/Alarm/0x803/1\": \"Q5N switch closed / ON\",\r\n" +
                "  \"/Alarm/0x804/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x804/1\": \"Output voltage is in abnormal output voltage range, either too high or too low\",\r\n"
                +
                "  \"/Alarm/0x805/0\": \"No short circuit\",\r\n" +
                "  \"/Alarm/0x805/1\": \"Short circuit on output\",\r\n" +
                "  \"/Alarm/0x806/0\": \"No emergency stop\",\r\n" +
                "  \"/Alarm/0x806/1\": \"Emergency stop was proceed\",\r\n" +
                "  \"/Alarm/0x808/0\": \"No output overload\",\r\n" +
                "  \"/Alarm/0x808/1\": \"Inverter  overload\",\r\n" +
                "  \"/Alarm/0x80D/1\": \"User settings lost\",\r\n" +
                "  \"/Alarm/0x80E/0\": \"Output power below threshold\",\r\n" +
                "  \"/Alarm/0x80E/1\": \"Output power above threshold\",\r\n" +
                "  \"/Alarm/0x80F/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x80F/1\": \"Input connected on output\",\r\n" +
                "  \"/Alarm/0x810/0\": \"No output power overload\",\r\n" +
                "  \"/Alarm/0x810/1\": \"Output power overload\",\r\n" +
                "  \"/Alarm/0x811/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0x811/1\": \"Negative power\",\r\n" +
                "  \"/Alarm/0x812/1\": \"Frequency converter mode: Currently works on AutoRanging\",\r\n" +
                "  \"/Alarm/0x812/2\": \"Frequency converter mode: Currently works on Frequency converter\",\r\n" +
                "  \"/Alarm/0x812/3\": \"Frequency converter mode: Marine\",\r\n" +
                "  \"/Alarm/0x813/0\": \"Overload Level 2: OFF\",\r\n" +
                "  \"/Alarm/0x813/1\": \"Overload Level 2: ON\",\r\n" +
                "  \"/Alarm/0x814/0\": \"No watchdog reset\",\r\n" +
                "  \"/Alarm/0x814/1\": \"Watchdog reset\",\r\n" +
                "  \"/Alarm/0x815/0\": \"Measures OK\",\r\n" +
                "  \"/Alarm/0x815/1\": \"UPS has detected a fault in the output measurement module\",\r\n" +
                "  \"/Alarm/0x816/0\": \"Compatibility Failure alarm cleared\",\r\n" +
                "  \"/Alarm/0x816/1\": \"Compatibility Failure: The failure root cause can be due to incompatible software versions flashed in the UPS or DSC fails to detect the UPS hardware information\",\r\n"
                +
                "  \"/Alarm/0x817/0\": \"Overcurrent alarm cleared\",\r\n" +
                "  \"/Alarm/0x817/1\": \"Overcurrent alarm\",\r\n" +
                "  \"/Alarm/0x818/0\": \"Output frequency alarm cleared\",\r\n" +
                "  \"/Alarm/0x818/1\": \"Output frequency is above or below programmed limits. ESS only, forces forward transfer to inverter.\",\r\n"
                +
                "  \"/Alarm/0x819/0\": \"Output voltage alarm cleared\",\r\n" +
                "  \"/Alarm/0x819/1\": \"Output voltage is above programmed limits on any phase\",\r\n" +
                "  \"/Alarm/0x81A/0\": \"Output voltage alarm cleared\",\r\n" +
                "  \"/Alarm/0x81A/1\": \"Output voltage is below programmed limits on any phase\",\r\n" +
                "  \"/Alarm/0x81B/0\": \"Output status OK\",\r\n" +
                "  \"/Alarm/0x81B/1\": \"Shutdown requested: This is activated any time that the output of the UPS is turned off for any reason (User command, EPO, or failure)\",\r\n"
                +
                "  \"/Alarm/0x81C/0\": \"Inverter: No fault\",\r\n" +
                "  \"/Alarm/0x81C/1\": \"Any fault that cause inverter malfunction\",\r\n" +
                "  \"/Alarm/0x81D/0\": \"Global status of the output: Not powered\",\r\n" +
                "  \"/Alarm/0x81D/2\": \"Global status of the output: Protected\",\r\n" +
                "  \"/Alarm/0x81E/1\": \"Global status of the output: Not protected\",\r\n" +
                "  \"/Alarm/0x81E/2\": \"Global status of the output: Protected\",\r\n" +
                "  \"/Alarm/0x826/0\": \"Global status of the output: Not powered\",\r\n" +
                "  \"/Alarm/0x826/1\": \"Global status of the output: Not protected\",\r\n" +
                "  \"/Alarm/0x826/2\": \"Global status of the output: Protected\",\r\n" +
                "  \"/Alarm/0x826/3\": \"Global status of the output: Powered with no continuity\",\r\n" +
                "  \"/Alarm/0x900/0\": \"Not used as source of power converter\",\r\n" +
                "  \"/Alarm/0x900/1\": \"Used as source of power converter (Maintenance position)\",\r\n" +
                "  \"/Alarm/0x901/0\": \"Q3BP switch opened / OFF\",\r\n" +
                "  \"/Alarm/0x901/1\": \"Q3BP switch closed / ON\",\r\n" +
                "  \"/Alarm/0x902/0\": \"MBP disconnected\",\r\n" +
                "  \"/Alarm/0x902/1\": \"MBP detected\",\r\n" +
                "  \"/Alarm/0xA00/0\": \"Load Segment / 'Group 1' - OFF\",\r\n" +
                "  \"/Alarm/0xA00/1\": \"Load Segment / 'Group 1' - ON\",\r\n" +
                "  \"/Alarm/0xA01/0\": \"Load Segment / 'Group 2' - OFF\",\r\n" +
                "  \"/Alarm/0xA01/1\": \"Load Segment / 'Group 2' - ON\",\r\n" +
                "  \"/Alarm/0xA02/0\": \"Main Output OFF\",\r\n" +
                "  \"/Alarm/0xA02/1\": \"Main Output ON\",\r\n" +
                "  \"/Alarm/0xB00/0\": \"LCM alarm not active\",\r\n" +
                "  \"/Alarm/0xB00/1\": \"LCM alarm is active because timer expired\",\r\n" +
                "  \"/Alarm/0xB01/0\": \"LCM alarm not active\",\r\n" +
                "  \"/Alarm/0xB01/1\": \"End battery life\",\r\n" +
                "  \"/Alarm/0xB02/0\": \"Under the limit or the number of transfer on battery which are longer than 3 min.\",\r\n"
                +
                "  \"/Alarm/0xB02/1\": \"Over the limit or the number of transfer on battery which are longer than 3 min.\",\r\n"
                +
                "  \"/Alarm/0xB03/0\": \"Under the limit for the Number of overload equal or longer to 20 seconds since 30 last days\",\r\n"
                +
                "  \"/Alarm/0xB03/1\": \"Over the limit for the Number of overload equal or longer to 20 seconds since 30 last days\",\r\n"
                +
                "  \"/Alarm/0xB04/0\": \"Under the limit for the total Time where AC bypass voltage is out of tolerance since 30 last days\",\r\n"
                +
                "  \"/Alarm/0xB04/1\": \"Over the limit for the total Time where AC bypass voltage is out of tolerance since 30 last days\",\r\n"
                +
                "  \"/Alarm/0xB05/0\": \"Under the limit for the Average Percent Load since 30 last days\",\r\n" +
                "  \"/Alarm/0xB05/1\": \"Over the limit for the Average Percent Load since 30 last days\",\r\n" +
                "  \"/Alarm/0xB06/0\": \"Under the limit for the Average Ambient Temperature since 30 last days\",\r\n" +
                "  \"/Alarm/0xB06/1\": \"Over the limit for the Average Ambient Temperature since 30 last days\",\r\n"
                +
                "  \"/Alarm/0xB07/0\": \"Under the limit for the Average Battery Temperature since 30 last days\",\r\n"
                +
                "  \"/Alarm/0xB07/1\": \"Over the limit for the Average Battery Temperature since 30 last days\",\r\n"
                +
                "  \"/Alarm/0xB0A/0\": \"Fault Reset: Wrong password has been entered for a maximum allowed number of tries\",\r\n"
                +
                "  \"/Alarm/0xB0A/1\": \"Wrong password has been entered for a maximum allowed number of tries\",\r\n"
                +
                "  \"/Alarm/0xB0B/0\": \"Event Reset: The password has been changed\",\r\n" +
                "  \"/Alarm/0xB0B/1\": \"The password has been changed\",\r\n" +
                "  \"/Alarm/0xB0C/0\": \"Alarm Reset: The recovery password has been entered and validated\",\r\n" +
                "  \"/Alarm/0xB0C/1\": \"The recovery password has been entered and validated\",\r\n" +
                "  \"/Alarm/0xC02/0\": \"Load unprotected\",\r\n" +
                "  \"/Alarm/0xC02/1\": \"Load is not protected\",\r\n" +
                "  \"/Alarm/0xC03/1\": \"Online mode\",\r\n" +
                "  \"/Alarm/0xC04/1\": \"Forced Bypass\",\r\n" +
                "  \"/Alarm/0xC05/0\": \"Remote ON\",\r\n" +
                "  \"/Alarm/0xC05/1\": \"Remote OFF\",\r\n" +
                "  \"/Alarm/0xC08/1\": \"ABM Charging\",\r\n" +
                "  \"/Alarm/0xC08/3\": \"ABM Floating\",\r\n" +
                "  \"/Alarm/0xC08/4\": \"ABM Resting\",\r\n" +
                "  \"/Alarm/0xC08/5\": \"ABM OFF\",\r\n" +
                "  \"/Alarm/0xC0C/1\": \"CC Charging\",\r\n" +
                "  \"/Alarm/0xC0C/2\": \"CC Discharging\",\r\n" +
                "  \"/Alarm/0xC0C/3\": \"CC Floating\",\r\n" +
                "  \"/Alarm/0xC0C/5\": \"CC OFF\",\r\n" +
                "  \"/Alarm/0xC0D/0\": \"OFF from button\",\r\n" +
                "  \"/Alarm/0xC0D/1\": \"ON from button\",\r\n" +
                "  \"/Alarm/0xC0E/0\": \"OFF from communication\",\r\n" +
                "  \"/Alarm/0xC0E/1\": \"ON from communication\",\r\n" +
                "  \"/Alarm/0xC10/1\": \"Parallel detected\",\r\n" +
                "  \"/Alarm/0xC12/0\": \"Power Module Communication OK\",\r\n" +
                "  \"/Alarm/0xC12/1\": \"Power Module Communication Lost\",\r\n" +
                "  \"/Alarm/0xC13/0\": \"No load unbalanced\",\r\n" +
                "  \"/Alarm/0xC13/1\": \"Load unbalanced\",\r\n" +
                "  \"/Alarm/0xC16/1\": \"Parallel  cable lost\",\r\n" +
                "  \"/Alarm/0xC17/1\": \"UPS2 missing\",\r\n" +
                "  \"/Alarm/0xC18/0\": \"Parallel system work mode is same \",\r\n" +
                "  \"/Alarm/0xC18/1\": \"Parallel system work mode is different\",\r\n" +
                "  \"/Alarm/0xC19/0\": \"Parallel System work mode OK\",\r\n" +
                "  \"/Alarm/0xC19/1\": \"Parallel system work in HE mode\",\r\n" +
                "  \"/Alarm/0xC20/0\": \"UPS is in normal mode\",\r\n" +
                "  \"/Alarm/0xC20/1\": \"UPS is in manual bypass mode\",\r\n" +
                "  \"/Alarm/0xC30/1\": \"Energy saving OFF\",\r\n" +
                "  \"/Alarm/0xC31/1\": \"Auto restart ON\",\r\n" +
                "  \"/Alarm/0xC32/1\": \"Auto start ON\",\r\n" +
                "  \"/Alarm/0xC33/1\": \"Events have been cleared by user\",\r\n" +
                "  \"/Alarm/0xC34/1\": \"Faults have been cleared by user\",\r\n" +
                "  \"/Alarm/0xC35/1\": \"Date and time lost\",\r\n" +
                "  \"/Alarm/0xC36/1\": \"RTC fault\",\r\n" +
                "  \"/Alarm/0xC37/1\": \"Event log lost\",\r\n" +
                "  \"/Alarm/0xC38/1\": \"Internal data lost\",\r\n" +
                "  \"/Alarm/0xC39/1\": \"Nvm fault\",\r\n" +
                "  \"/Alarm/0xF00/0\": \"Synchronized\",\r\n" +
                "  \"/Alarm/0xF00/1\": \"Unsynchronized\",\r\n" +
                "  \"/Alarm/0xF01/0\": \"Frequency in range\",\r\n" +
                "  \"/Alarm/0xF01/1\": \"Frequency out of range\",\r\n" +
                "  \"/Alarm/0xF02/0\": \"Either voltage or frequency is out of range\",\r\n" +
                "  \"/Alarm/0xF02/1\": \"Voltage and Frequency are in normal range\",\r\n" +
                "  \"/Alarm/0xF02/2\": \"Voltage is in derated range and Frequency is in normal range\",\r\n" +
                "  \"/Alarm/0xF02/3\": \"Voltage and Frequency are in normal range but waveform is not OK\",\r\n" +
                "  \"/Alarm/0xF03/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0xF03/1\": \"SPS powered by primary AC source is fault\",\r\n" +
                "  \"/Alarm/0xF04/0\": \"Voltage in normal range\",\r\n" +
                "  \"/Alarm/0xF04/1\": \"Voltage in derated range\",\r\n" +
                "  \"/Alarm/0xF04/2\": \"Voltage in out of tolerance range\",\r\n" +
                "  \"/Alarm/0xF04/3\": \"Voltage is missing\",\r\n" +
                "  \"/Alarm/0xF05/0\": \"Not used as source for powering the load\",\r\n" +
                "  \"/Alarm/0xF05/1\": \"Primary AC source used for powering the load\",\r\n" +
                "  \"/Alarm/0xF06/0\": \"Frequency in range\",\r\n" +
                "  \"/Alarm/0xF06/1\": \"Frequency out of range\",\r\n" +
                "  \"/Alarm/0xF07/0\": \"Either voltage or frequency is out of range\",\r\n" +
                "  \"/Alarm/0xF07/1\": \"Voltage and Frequency are in normal range\",\r\n" +
                "  \"/Alarm/0xF07/2\": \"Voltage is in derated range and Frequency is in normal range\",\r\n" +
                "  \"/Alarm/0xF08/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0xF08/1\": \"SPS powered by secondary AC source is fault\",\r\n" +
                "  \"/Alarm/0xF09/0\": \"Voltage in normal range\",\r\n" +
                "  \"/Alarm/0xF09/1\": \"Voltage in derated range\",\r\n" +
                "  \"/Alarm/0xF09/2\": \"Voltage in out of tolerance range\",\r\n" +
                "  \"/Alarm/0xF09/3\": \"Voltage is missing\",\r\n" +
                "  \"/Alarm/0xF0A/0\": \"Not used as source for powering the load\",\r\n" +
                "  \"/Alarm/0xF0A/1\": \"Secondary AC source used for powering the load\",\r\n" +
                "  \"/Alarm/0xF0B/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0xF0B/1\": \"Output is fault(relay, \u2026)\",\r\n" +
                "  \"/Alarm/0xF0C/0\": \"Over load warning is not occurred\",\r\n" +
                "  \"/Alarm/0xF0C/1\": \"Over load warning is occurred\",\r\n" +
                "  \"/Alarm/0xF0D/0\": \"Short circuit is not occurred\",\r\n" +
                "  \"/Alarm/0xF0D/1\": \"Short circuit is occurred\",\r\n" +
                "  \"/Alarm/0xF0E/0\": \"Communication is OK with core\",\r\n" +
                "  \"/Alarm/0xF0E/1\": \"Communication is lost with core. The HID database is not updated, then could be false.\",\r\n"
                +
                "  \"/Alarm/0xF0F/0\": \"Configuration is ok\",\r\n" +
                "  \"/Alarm/0xF0F/1\": \"Configuration is failed\",\r\n" +
                "  \"/Alarm/0xF10/0\": \"Output is not powered\",\r\n" +
                "  \"/Alarm/0xF10/1\": \"Output is powered\",\r\n" +
                "  \"/Alarm/0xF11/0\": \"No fault\",\r\n" +
                "  \"/Alarm/0xF11/1\": \"Fault\",\r\n" +
                "  \"/Alarm/0xF12/0\": \"Over load fault is not occurred\",\r\n" +
                "  \"/Alarm/0xF12/1\": \"Over load fault is occurred\",\r\n" +
                "  \"/Alarm/0xF13/0\": \"Over temperature is not occurred\",\r\n" +
                "  \"/Alarm/0xF13/1\": \"Over temperature is occurred\",\r\n" +
                "  \"/Alarm/0xF14/0\": \"Voltage in range\",\r\n" +
                "  \"/Alarm/0xF14/1\": \"Voltage out of range\",";

        // Outer key is the hex id without its "0x" prefix (for example "00F"), inner key is the
        // state text (for example "2"), and the value is the description. LinkedHashMap keeps the
        // ids and states in the order they appear in the raw text, which is also the order of the
        // put calls in the generated file.
        Map<String, Map<String, String>> map = new LinkedHashMap<>();

        // 遍历每一条记录
        for (String line : raw.split("\n")) {
            // Splitting on "\n" alone leaves a trailing "\r" on each piece, and the data also has
            // two leading spaces, so trim removes both; without it the character positions used
            // below and the final-quote search would be thrown off by the "\r".
            line = line.trim();
            // Skips blank pieces, which would only arise from an empty line or a line holding
            // nothing but whitespace in the raw text.
            if (line.isEmpty())
                continue;
            // The first "0x" in the line is the one inside the key, because the key always comes
            // before the description; adding 2 steps past the prefix. Worked example on the
            // trimmed line "/Alarm/0x00F/2": "FW not compatible", gives indexOf("0x") = 8, so
            // idStart = 10.
            int idStart = line.indexOf("0x") + 2;
            // The id runs up to the next slash after the prefix; in the example the slash is at
            // 13, so the id is the three characters at 10 to 12, "00F". The id is kept as written,
            // so its letter case matters to later lookups ("00B" and "00b" would be different
            // keys).
            int idEnd = line.indexOf("/", idStart);
            // The state starts right after the slash that ends the id, at 14 in the example.
            int stateStart = idEnd + 1;
            // The state ends at the quote that closes the key, at 15 in the example, giving state
            // "2"; states with more than one digit would be read whole because the search is for
            // the quote, not a fixed width.
            int stateEnd = line.indexOf("\"", stateStart);
            // Both substrings are taken before the description checks below, so the key must
            // already be in the /Alarm/0xIII/S shape for these indexes to make sense.
            String id = line.substring(idStart, idEnd);
            String state = line.substring(stateStart, stateEnd);

            // The description begins three characters after the first colon-space-quote sequence,
            // which is the separator between key and value. In the example that sequence is at 16,
            // so descStart = 19. If the sequence is absent, indexOf returns -1 and descStart
            // becomes 2.
            int descStart = line.indexOf(": \"") + 3;
            // The last quote in the line closes the description, so the trailing comma (and
            // anything after that quote) is left out; in the example it is at 36, just before the
            // comma at 37. Using lastIndexOf rather than the next quote after descStart keeps any
            // quote character inside the description text as part of it.
            int descEnd = line.lastIndexOf("\"");
            // descStart below 3 can only come from the separator being missing (-1 + 3 = 2).
            // descEnd not past descStart covers an empty description, where the only quote after
            // the separator is the closing one at descStart itself, so that line is dropped
            // instead of storing an empty string.
            if (descStart < 3 || descEnd <= descStart)
                continue; // 防止异常行
            // For the example this is substring(19, 36), which yields "FW not compatible" with no
            // surrounding quotes.
            String desc = line.substring(descStart, descEnd);

            // computeIfAbsent creates the inner map the first time an id is seen and reuses it for
            // later states of the same id, so "00F" ends up with states 0, 1 and 2 in one inner
            // map. A repeated id and state pair replaces the earlier description, so only the last
            // one for that pair reaches the output.
            map.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(state, desc);
        }

        // The file name is relative, so the file lands in whatever directory the program is
        // started from, and an existing file of that name is overwritten. PrintWriter with a file
        // name uses the platform default charset, which decides how the non-ASCII dash and
        // ellipsis characters in some descriptions are encoded. try-with-resources closes and
        // flushes the writer even if writing fails partway.
        try (PrintWriter out = new PrintWriter("AlarmMapFull.java")) {
            // The generated class uses Map, HashMap and the Map.of factory, all covered by this
            // wildcard import.
            out.println("import java.util.*;");
            // No package line is written, so the generated class is in the default package unless
            // the file is edited or moved by hand.
            out.println("public class AlarmMapFull {");
            // The generated table is a plain HashMap, so the insertion order kept by the
            // LinkedHashMap here does not carry over to iteration of MAP; only the order of the
            // put calls in the source does.
            out.println("    public static final Map<String, Map<String,String>> MAP = new HashMap<>();");
            // All entries are loaded in a static initializer, so the table is filled once when the
            // generated class is first initialized, before get can be called.
            out.println("    static {");
            // Walks ids in the order first seen in the raw text, then each id's states in their
            // own order, producing one put line per stored entry.
            for (var e : map.entrySet()) {
                for (var e2 : e.getValue().entrySet()) {
                    // The id, state and escaped description are passed as printf arguments rather
                    // than built into the format string, so a percent sign inside a description is
                    // printed literally. Each line ends with an explicit "\n", while the println
                    // lines around it use the system line separator, so on some platforms the
                    // generated file mixes both line endings.
                    out.printf("        put(\"%s\",\"%s\",\"%s\");\n", e.getKey(), e2.getKey(), escape(e2.getValue()));
                }
            }
            // Closes the static block opened above; it must come after every put line so all
            // entries sit inside the initializer.
            out.println("    }");
            // The generated put is private, so only the static block of the generated class adds
            // entries through it.
            out.println("    private static void put(String id,String state,String desc){");
            // Mirrors the grouping used while parsing: the inner map for an id is created on first
            // use and filled with one state at a time.
            out.println("        MAP.computeIfAbsent(id,k->new HashMap<>()).put(state,desc);");
            out.println("    }");
            // The generated get takes the id without the "0x" prefix and the state as text, for
            // example get("00F", "2").
            out.println("    public static String get(String id,String state){");
            // An unknown id falls back to an empty immutable map, whose lookup then also misses,
            // so both an unknown id and an unknown state for a known id return the string
            // "Unknown" rather than null.
            out.println("        return MAP.getOrDefault(id,Map.of()).getOrDefault(state,\"Unknown\");");
            out.println("    }");
            // Closes the generated class; the file is complete only once this line is written and
            // the writer is closed.
            out.println("}");
        }

        // Printed only after the try block has closed the writer, so reaching this line means the
        // file was written without an exception.
        System.out.println("AlarmMapFull.java 已生成！");
    }

    /**
     * Makes a description usable inside a generated Java string literal by turning each double
     * quote into a backslash followed by a quote, so the literal does not end early. For example,
     * text reading Say "hi" is written as Say \"hi\". No other characters are changed.
     */
    private static String escape(String s) {
        return s.replace("\"", "\\\"");
    }
}
