/*
 * Builds a fixed lookup table from a three-character alarm id and a state string to a readable
 * description, and answers lookups through get. The static block fills the table once by calling
 * put for every entry. put creates the inner map for an id on first use and replaces any text
 * already stored for the same id and state, so the later call wins. get strips one leading zero
 * from both id and state, tries the exact state, then the id's state "1" text, and finally builds
 * a fallback string from the raw arguments. For an unknown id or state, including null, get
 * returns a string rather than throwing.
 */
package data;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members. The table is built when the class is first initialized, so every get
 * call sees the complete table.
 */
public class AlarmMap {

    /**
     * The outer key is the id exactly as registered: three characters, leading zeros kept, letters
     * in upper case. The inner key is the state as a one-character string. Both are matched by
     * String equality, so "00b" does not find "00B". The field is public and mutable, and within
     * this class it is written only by put during the static block.
     */
    public static final Map<String, Map<String, String>> MAP = new HashMap<>();

    static {
        // Runs once at class initialization. Insertion order does not change lookups, because
        // HashMap matches keys by equality. Order matters only where an id and state are put
        // twice, since the later put replaces the earlier text (see the entries after F14).
        put("001",  "0",  "Main AC is below charger level");
        put("001",  "1",  "Main AC is above charger level");

        // For a state other than 0 or 1, such as 5, get finds no exact key and falls back to state
        // 1, so the result is "Fault".
        put("002",  "0",  "No fault");
        put("002",  "1",  "Fault");

        put("003",  "0",  "HID database not valid");
        put("003",  "1",  "HID database valid");

        put("004",  "0",  "Ambient temperature is OK");
        put("004",  "1",  "Ambient temperature is high");

        put("005",  "0",  "Communication is OK with core");
        put("005",  "1",  "Communication is lost with core. The HID database is not updated, then could be false.");

        put("007",  "0",  "Fan OK");
        put("007",  "1",  "Fan Failure");

        put("009",  "0",  "Not used as source of power converter");
        put("009",  "1",  "Used as source of power converter (HE mode)");

        // States 1 and 2 carry the same text. Any other state, such as 3, also falls back to state
        // 1 and reads the same.
        put("00B",  "0",  "Redundancy Ok");
        put("00B",  "1",  "Redundancy lost");
        put("00B",  "2",  "Redundancy lost");

        put("00E",  "0",  "CAN com. Ok");
        put("00E",  "1",  "CAN com. lost");

        // Three states. A state beyond 2 falls back to the state 1 text about power ratings.
        put("00F",  "0",  "Both UPS are compatible");
        put("00F",  "1",  "Different PW ratings");
        put("00F",  "2",  "FW not compatible");

        put("010",  "0",  "UPS power supply OK");
        put("010",  "1",  "UPS power supply fault");

        put("011",  "0",  "UPS single mode OR UPS parallel mode and AvailablePowerSource >= PowerRate");
        put("011",  "1",  "UPS parallel mode and AvailablePowerSource < PowerRate");

        // Nine states in three runs of three (BP, Normal, Output). Each run is one OK text
        // followed by two identical inconsistent texts. A caller's "08" is reduced to "8" by
        // normalizeState before the lookup, so it reaches the last entry here.
        put("012",  "0",  "BP Voltage Ok");
        put("012",  "1",  "BP Voltage inconsistent");
        put("012",  "2",  "BP Voltage inconsistent");
        put("012",  "3",  "Normal Voltage Ok");
        put("012",  "4",  "Normal Voltage inconsistent");
        put("012",  "5",  "Normal Voltage inconsistent");
        put("012",  "6",  "Output Voltage Ok");
        put("012",  "7",  "Output Voltage inconsistent");
        put("012",  "8",  "Output Voltage inconsistent");

        put("100",  "0",  "No fuse or fuse closed");
        put("100",  "1",  "Fuse open");

        put("101",  "0",  "UPS On Boost alarm Cleared");
        put("101",  "1",  "UPS On Boost");

        put("102",  "0",  "UPS On Buck alarm Cleared");
        put("102",  "1",  "UPS On Buck");

        put("103",  "0",  "Q1 switch opened / OFF");
        put("103",  "1",  "Q1 switch closed / ON");

        put("104",  "0",  "Frequency in range");
        put("104",  "1",  "Frequency out of range");

        put("105",  "0",  "No fault");
        put("105",  "1",  "Hardware fault in the R1 input module");

        put("106",  "0",  "Voltage in range");
        put("106",  "1",  "Voltage out of range");

        put("107",  "0",  "No fault");
        put("107",  "1",  "Site wiring fault that can come of Phase neutral inversion on single phase UPS.");

        put("108",  "0",  "Utility RMS voltage OK");
        put("108",  "1",  "Utility RMS voltage lower than minimum valid");

        put("109",  "0",  "Utility RMS voltage OK");
        put("109",  "1",  "Utility RMS voltage greater than maximum valid");

        put("10A",  "0",  "No fault");
        put("10A",  "1",  "The three input voltage are different, and the (Max voltage – Min Voltage) > 30V");

        put("10B",  "0",  "No fault");
        put("10B",  "1",  "UPS has detected a inconsistency in the input module (voltage or other) that is not in accordance with the input relay known position. It could be a safety issue");

        put("110",  "0",  "Building alarm OK");
        put("110",  "1",  "Building alarm in fault");

        // Unlike most ids in this table, 115 puts the fault text under state 0 and the correct
        // status under state 1. The same reversal appears at 201 and 615, so a caller cannot
        // assume that 0 means healthy.
        put("115",  "0",  "Main Input status in fault");
        put("115",  "1",  "Main Input status correct");

        put("116",  "0",  "Minislot port properly powered");
        put("116",  "1",  "Minislot port will be unpowered soon for UPS internal reason (battery low the shutoff, Ups Off then AC power off, …)");

        // 118 through 11B store identical text pairs, so the result string alone cannot tell these
        // ids apart.
        put("118",  "0",  "No general alarm");
        put("118",  "1",  "General alarm");

        put("119",  "0",  "No general alarm");
        put("119",  "1",  "General alarm");

        put("11A",  "0",  "No general alarm");
        put("11A",  "1",  "General alarm");

        put("11B",  "0",  "No general alarm");
        put("11B",  "1",  "General alarm");

        put("11F",  "0",  "Global alarm that comes from the slot: Inactive");
        put("11F",  "1",  "Global alarm that comes from the slot: Active");

        put("200",  "0",  "In phase");
        put("200",  "1",  "Phase out of range (bypass input and inverter output cannot phase lock)");

        put("201",  "0",  "Bypass input status in fault");
        put("201",  "1",  "Bypass input status: All correct, the CS has no failure and the bypass input voltage/frequency is in tolerance.");

        put("202",  "0",  "No thermal overload");
        put("202",  "1",  "Thermal overload");

        put("203",  "0",  "Not Over temperature");
        put("203",  "1",  "Over temperature");

        put("204",  "0",  "Q4S switch opened / OFF");
        put("204",  "1",  "Q4S switch closed / ON");

        put("205",  "0",  "Not used as source of UPS output");
        put("205",  "1",  "Bypass AC Input (R2) Used as source of power converter");

        put("206",  "0",  "Bypass frequency in range");
        put("206",  "1",  "Bypass frequency out of range");

        put("207",  "0",  "Bypass fault cleared");
        put("207",  "1",  "Bypass internal fault (relay, SCR)");

        // Three levels. Only state 2 returns the fault text, and any unregistered state falls back
        // to the alarm text of state 1.
        put("208",  "0",  "No Bypass Overload");
        put("208",  "1",  "Bypass overload alarm");
        put("208",  "2",  "Bypass overload fault");

        put("209",  "0",  "Bypass voltage in range");
        put("209",  "1",  "Bypass voltage out of range");

        put("20A",  "0",  "Bypass voltage alarm cleared");
        put("20A",  "1",  "Bypass voltage is above programmed limits on any phase. Transfer to bypass is not allowed. If UPS is on bypass, UPS will forward transfer to inverter if possible.");

        put("20B",  "0",  "Bypass voltage alarm cleared");
        put("20B",  "1",  "Bypass voltage is below programmed limits on any phase. Transfer to bypass is not allowed. If UPS is on bypass, UPS will forward transfer to inverter if possible.");

        put("20C",  "0",  "Site wiring fault cleared");
        put("20C",  "1",  "Site wiring fault that can come of Phase neutral inversion on single phase UPS or phase rotation on 3 phase UPS.");

        // 300 to 303 give one id to each combination of bus side (+ or -) and direction (too high
        // or too low). Each uses the plain 0/1 layout.
        put("300",  "0",  "Rectifier DC Bus + voltage is not too high");
        put("300",  "1",  "Rectifier DC Bus + voltage is too high");

        put("301",  "0",  "Rectifier DC Bus - voltage is not too high");
        put("301",  "1",  "Rectifier DC Bus - voltage is too high");

        put("302",  "0",  "Rectifier DC Bus + voltage is not too low");
        put("302",  "1",  "Rectifier DC Bus + voltage is too low");

        put("303",  "0",  "Rectifier DC Bus - voltage is not too low");
        put("303",  "1",  "Rectifier DC Bus - voltage is too low");

        put("304",  "0",  "DC Bus is balanced");
        put("304",  "1",  "DC Bus is unbalanced");

        // Combines an overall pair (0 and 1) with per-line states 2 to 7. States 2 to 4 are the
        // no-fault texts for L1, L2 and L3, and 5 to 7 are the matching fault texts, so a line's
        // fault state is its no-fault state plus 3. For example, L2 is 3 when clear and 6 when
        // faulted. The same eight-state layout is used by 307, 400 and 401.
        put("305",  "0",  "Hardware fault cleared");
        put("305",  "1",  "Hardware fault in the rectifier input module");
        put("305",  "2",  "No fault in the rectifier input module L1");
        put("305",  "3",  "No fault in the rectifier input module L2");
        put("305",  "4",  "No fault in the rectifier input module L3");
        put("305",  "5",  "Hardware fault in the rectifier input module L1");
        put("305",  "6",  "Hardware fault in the rectifier input module L2");
        put("305",  "7",  "Hardware fault in the rectifier input module L3");

        put("306",  "0",  "Rectifier overload fault cleared");
        put("306",  "1",  "Rectifier overload");

        put("307",  "0",  "Rectifier: Fuse is Ok");
        put("307",  "1",  "Rectifier: No fuse or Fuse is open");
        put("307",  "2",  "No fuse fault in the rectifier input module L1");
        put("307",  "3",  "No fuse fault in the rectifier input module L2");
        put("307",  "4",  "No fuse fault in the rectifier input module L3");
        put("307",  "5",  "L1 Rectifier: Fuse is open");
        put("307",  "6",  "L2 Rectifier: Fuse is open");
        put("307",  "7",  "L3 Rectifier: Fuse is open");

        put("308",  "0",  "No DC bus short circuit");
        put("308",  "1",  "DC bus short circuit");

        put("309",  "0",  "Rectifier: Turned off");
        put("309",  "1",  "Rectifier: Turned on");

        // Same eight-state L1/L2/L3 layout as 305, with the line fault at the no-fault state plus
        // 3.
        put("400",  "0",  "DC-DC module fault cleared");
        put("400",  "1",  "DC-DC module fault / Service required");
        put("400",  "2",  "No fault in the DC-DC module L1");
        put("400",  "3",  "No fault in the DC-DC module L2");
        put("400",  "4",  "No fault in the DC-DC module L3");
        put("400",  "5",  "Hardware fault in the DC-DC module L1");
        put("400",  "6",  "Hardware fault in the DC-DC module L2");
        put("400",  "7",  "Hardware fault in the DC-DC module L3");

        put("401",  "0",  "DC-DC module: Fuse is Ok");
        put("401",  "1",  "DC-DC module: No fuse or Fuse is open");
        put("401",  "2",  "No fuse fault in the DC-DC module L1");
        put("401",  "3",  "No fuse fault in the DC-DC module L2");
        put("401",  "4",  "No fuse fault in the DC-DC module L3");
        put("401",  "5",  "L1 Rectifier Fuse is open");
        put("401",  "6",  "L2 Rectifier Fuse is open");
        put("401",  "7",  "L3 Rectifier Fuse is open");

        put("500",  "0",  "Charger ok");
        put("500",  "1",  "Charger internal failure");

        put("501",  "0",  "Charger over temperature fault cleared");
        put("501",  "1",  "Charger over temperature fault");

        put("502",  "0",  "Recharge battery voltage is not too high");
        put("502",  "1",  "Recharge battery voltage is too high");

        put("503",  "0",  "Recharge battery voltage is not too low");
        put("503",  "1",  "Recharge battery voltage is too low");

        // Only state 1 is registered. Because get falls back to state 1, it returns this text for
        // every state of 504, including 0 and a null state.
        put("504",  "1",  "Supercharger has been detected");

        // No state 0 is registered. A lookup of state 0 falls back to state 1 and returns "ABM
        // charging", as does any state above 6.
        put("505",  "1",  "ABM charging");
        put("505",  "2",  "ABM discharging");
        put("505",  "3",  "ABM floating");
        put("505",  "4",  "ABM resting");
        put("505",  "5",  "ABM not activated");
        put("505",  "6",  "ABM charger disabled");

        // Only state 1 is registered, so every state of 506 returns this text.
        put("506",  "1",  "Charger in floating mode");

        put("507",  "0",  "Charger OFF");
        put("507",  "1",  "Charger ON");

        put("508",  "0",  "Charger current capacity OK");
        put("508",  "1",  "Insufficient Charger current capacity");

        put("601",  "0",  "Battery is not charging");
        put("601",  "1",  "Battery is charging");

        put("602",  "0",  "Battery: No fuse or Fuse is OK");
        put("602",  "1",  "Battery Fuse fault");

        put("603",  "0",  "Battery is not discharging");
        put("603",  "1",  "Battery is discharging");

        put("604",  "0",  "Battery level is above RCL threshold");
        put("604",  "1",  "Battery level is below RemainingCapacityLimit threshold or RunTimetoEmpty is below RemainingTimeLimit threshold.");

        put("605",  "0",  "Battery Temperature OK");
        put("605",  "1",  "Battery Temperature fault");

        put("606",  "0",  "Battery circuit breaker (QF1) opened / OFF");
        put("606",  "1",  "Battery circuit breaker (QF1) closed / ON");

        put("607",  "0",  "Battery is OK");
        put("607",  "1",  "Battery need replacement OR is faulty");

        put("609",  "0",  "No Battery egalizing");
        put("609",  "1",  "Battery egalizing");

        put("60D",  "0",  "Battery not present");
        put("60D",  "1",  "Battery present");

        put("610",  "0",  "AC present");
        put("610",  "1",  "AC not present, UPS will shutoff because DCUV");

        put("611",  "0",  "Battery not used as source of power converter");
        put("611",  "1",  "Battery used as source of power converter");

        // Results are numbered 1 to 7 with no state 0. By the state 1 fallback, get("612", "0")
        // returns "Battery test result = OK", and so does get("612", "8").
        put("612",  "1",  "Battery test result = OK");
        put("612",  "2",  "Done and Warning");
        put("612",  "3",  "Battery test result = canceled");
        put("612",  "4",  "Battery test result = failed");
        put("612",  "5",  "In progress");
        put("612",  "6",  "No test iniated");
        put("612",  "7",  "Test Scheduled");

        put("613",  "0",  "Battery voltage is normal");
        put("613",  "1",  "Battery voltage levels have exceeded the maximum allowable limits");

        put("614",  "0",  "Battery not fully discharged");
        put("614",  "1",  "Battery fully discharged");

        put("615",  "0",  "Battery need replacement OR is faulty");
        put("615",  "1",  "Battery is OK");

        put("616",  "0",  "Battery delta voltage OK");
        put("616",  "1",  "The delta voltage between Positive battery and Negative battery is > 5V.");

        put("617",  "0",  "Battery discharge current OK");
        put("617",  "1",  "Not enough battery modules: over discharge current due to the load that exceeds the battery capacity");

        // Five graded states from 0 (good) to 4. Any other state falls back to the state 1 text
        // "information".
        put("619",  "0",  "Battery internal status good");
        put("619",  "1",  "Battery internal status information");
        put("619",  "2",  "Battery internal status warning");
        put("619",  "3",  "Battery internal status critical");
        put("619",  "4",  "Battery internal status not operant (bootloader mode)");

        put("61C",  "0",  "Communication with battery system OK");
        put("61C",  "1",  "Communication is lost with battery system. (communication lost with system BMS, or system BMS is OFF)");

        put("61E",  "0",  "Battery system internal breakers status. No breakers in the battery system, or all breakers are closed");
        put("61E",  "1",  "Battery system internal breakers status. One breaker at least is open within the battery system (e.g: system BMS has reported rack1 contactor is open)");

        put("61F",  "0",  "Li-ion battery: Battery SOC level is above SOC threshold");
        put("61F",  "1",  "Li-ion battery: Battery SOC level is below SOC threshold");

        put("620",  "0",  "Li-ion battery: State Of Health (SOH) low threshold alarm: above low SOH threshold");
        put("620",  "1",  "Li-ion battery: State Of Health (SOH) low threshold alarm: below low SOH threshold");

        put("626",  "0",  "Backup entity (pack or cell) temperature OK");
        put("626",  "1",  "Backup entity (pack or cell) temperature too high");

        put("627",  "0",  "Backup entity (pack or cell) temperature OK");
        put("627",  "1",  "Backup entity (pack or cell) temperature too low");

        // 628 to 62B split one measurement across four ids. Each id registers state 0 plus exactly
        // one of states 1 to 4: 1 warning low, 2 critical low, 3 warning high, 4 critical high.
        // Only 628 has a state 1 entry, so an unregistered state on 628 returns its warning text.
        // On 629, 62A or 62B, get returns the id, ",Unknown state " and the raw state; get("629",
        // "1") gives "629,Unknown state 1".
        put("628",  "0",  "Under/over voltage in at least one cell: No threshold trigged");
        put("628",  "1",  "Under/over voltage in at least one cell: Warning low threshold trigged");

        put("629",  "0",  "Under/over voltage in at least one cell: No threshold trigged");
        put("629",  "2",  "Under/over voltage in at least one cell: Critical low threshold trigged");

        put("62A",  "0",  "Under/over voltage in at least one cell: No threshold trigged");
        put("62A",  "3",  "Under/over voltage in at least one cell: Warning high threshold trigged");

        put("62B",  "0",  "Under/over voltage in at least one cell: No threshold trigged");
        put("62B",  "4",  "Under/over voltage in at least one cell: Critical high threshold trigged");

        // Same four-id layout as 628 to 62B. Only 62C has a state 1 text to fall back on; the
        // other three report an unregistered state as unknown.
        put("62C",  "0",  "Under/over charge current in at least one cell reported by BMS: No threshold trigged");
        put("62C",  "1",  "Under/over charge current in at least one cell reported by BMS: Warning low threshold trigged");

        put("62D",  "0",  "Under/over charge current in at least one cell reported by BMS: No threshold trigged");
        put("62D",  "2",  "Under/over charge current in at least one cell reported by BMS: Critical low threshold trigged");

        put("62E",  "0",  "Under/over charge current in at least one cell reported by BMS: No threshold trigged");
        put("62E",  "3",  "Under/over charge current in at least one cell reported by BMS: Warning high threshold trigged");

        put("62F",  "0",  "Under/over charge current in at least one cell reported by BMS: No threshold trigged");
        put("62F",  "4",  "Under/over charge current in at least one cell reported by BMS: Critical high threshold trigged");

        // Same four-id layout again. Only 630 falls back to a real text on an unregistered state.
        put("630",  "0",  "Under/over discharge current in at least one cell reported by BMS: No threshold trigged");
        put("630",  "1",  "Under/over discharge current in at least one cell reported by BMS: Warning low threshold trigged");

        put("631",  "0",  "Under/over discharge current in at least one cell reported by BMS: No threshold trigged");
        put("631",  "2",  "Under/over discharge current in at least one cell reported by BMS: Critical low threshold trigged");

        put("632",  "0",  "Under/over discharge current in at least one cell reported by BMS: No threshold trigged");
        put("632",  "3",  "Under/over discharge current in at least one cell reported by BMS: Warning high threshold trigged");

        put("633",  "0",  "Under/over discharge current in at least one cell reported by BMS: No threshold trigged");
        put("633",  "4",  "Under/over discharge current in at least one cell reported by BMS: Critical high threshold trigged");

        // Last use of the four-id layout. Only 634 has a state 1 entry for the fallback.
        put("634",  "0",  "Under/over temperature in at least one cell: No threshold trigged");
        put("634",  "1",  "Under/over temperature in at least one cell: Warning low threshold trigged");

        put("635",  "0",  "Under/over temperature in at least one cell: No threshold trigged");
        put("635",  "2",  "Under/over temperature in at least one cell: Critical low threshold trigged");

        put("636",  "0",  "Under/over temperature in at least one cell: No threshold trigged");
        put("636",  "3",  "Under/over temperature in at least one cell: Warning high threshold trigged");

        put("637",  "0",  "Under/over temperature in at least one cell: No threshold trigged");
        put("637",  "4",  "Under/over temperature in at least one cell: Critical high threshold trigged");

        put("638",  "0",  "Internal failure (at system level) cleared");
        put("638",  "1",  "Internal failure at least one unit in the battery system has an unrecoverable failure. It could be: fan fault, fuse fault, breaker failure, sensing error, BMS communication error)");

        put("639",  "0",  "Temperature imbalance error alarm cleared");
        put("639",  "1",  "Temperature imbalance error (at system level)");

        // States 1 and 2 are two degrees of limitation. An unregistered state returns the state 1
        // text, not the one for state 2.
        put("700",  "0",  "No current limitation");
        put("700",  "1",  "Current limitation (< N cycles)");
        put("700",  "2",  "Current limitation (due to limitation, UPS has transfered to bypass or stop)");

        put("701",  "0",  "Inverter: No fuse or fuse closed");
        put("701",  "1",  "Inverter Fuse blown");

        put("702",  "0",  "Inverter is not used");
        put("702",  "1",  "Inverter is used");

        put("704",  "0",  "No fault");
        put("704",  "1",  "Any fault that cause inverter malfunction");

        put("705",  "0",  "No overload");
        put("705",  "1",  "Overload");

        // Three states, where state 2 adds the transfer or stop outcome to the state 1 text.
        put("706",  "0",  "UPS internal temperature is OK");
        put("706",  "1",  "UPS internal temperature is high");
        put("706",  "2",  "UPS internal temperature is high (due to temperature, UPS has transferred to bypass or stop)");

        put("70A",  "0",  "No thermal overload");
        put("70A",  "1",  "Thermal overload");

        put("70B",  "0",  "No short circuit on inverter");
        put("70B",  "1",  "Short circuit on inverter");

        put("70C",  "0",  "Inverter voltage is not too low");
        put("70C",  "1",  "Inverter voltage is too low");

        put("70D",  "0",  "Inverter voltage is not too high");
        put("70D",  "1",  "Inverter voltage is too high");

        put("800",  "0",  "Not used as source of power converter (except during the battery test)");
        put("800",  "1",  "Main AC Input (R1) Used as source of power converter (except during the 'High Efficiency Mode')");

        put("801",  "0",  "Load is not powered");
        put("801",  "1",  "Load is powered");

        put("802",  "0",  "Not in progress");
        put("802",  "1",  "In progress");

        put("803",  "0",  "Q5N switch opened / OFF");
        put("803",  "1",  "Q5N switch closed / ON");

        put("804",  "0",  "No fault");
        put("804",  "1",  "Output voltage is in abnormal output voltage range, either too high or too low");

        put("805",  "0",  "No short circuit");
        put("805",  "1",  "Short circuit on output");

        put("806",  "0",  "No emergency stop");
        put("806",  "1",  "Emergency stop was proceed");

        put("808",  "0",  "No output overload");
        put("808",  "1",  "Inverter  overload");

        // Only state 1 is registered, so every state of 80D, including 0, returns "User settings
        // lost".
        put("80D",  "1",  "User settings lost");

        put("80E",  "0",  "Output power below threshold");
        put("80E",  "1",  "Output power above threshold");

        put("80F",  "0",  "No fault");
        put("80F",  "1",  "Input connected on output");

        put("810",  "0",  "No output power overload");
        put("810",  "1",  "Output power overload");

        put("811",  "0",  "No fault");
        put("811",  "1",  "Negative power");

        // States 1 to 3 with no state 0. State 0 falls back to the AutoRanging text.
        put("812",  "1",  "Frequency converter mode: Currently works on AutoRanging");
        put("812",  "2",  "Frequency converter mode: Currently works on Frequency converter");
        put("812",  "3",  "Frequency converter mode: Marine");

        put("813",  "0",  "Overload Level 2: OFF");
        put("813",  "1",  "Overload Level 2: ON");

        put("814",  "0",  "No watchdog reset");
        put("814",  "1",  "Watchdog reset");

        put("815",  "0",  "Measures OK");
        put("815",  "1",  "UPS has detected a fault in the output measurement module");

        put("816",  "0",  "Compatibility Failure alarm cleared");
        put("816",  "1",  "Compatibility Failure: The failure root cause can be due to incompatible software versions flashed in the UPS or DSC fails to detect the UPS hardware information");

        put("817",  "0",  "Overcurrent alarm cleared");
        put("817",  "1",  "Overcurrent alarm");

        put("818",  "0",  "Output frequency alarm cleared");
        put("818",  "1",  "Output frequency is above or below programmed limits. ESS only, forces forward transfer to inverter.");

        put("819",  "0",  "Output voltage alarm cleared");
        put("819",  "1",  "Output voltage is above programmed limits on any phase");

        put("81A",  "0",  "Output voltage alarm cleared");
        put("81A",  "1",  "Output voltage is below programmed limits on any phase");

        put("81B",  "0",  "Output status OK");
        put("81B",  "1",  "Shutdown requested: This is activated any time that the output of the UPS is turned off for any reason (User command, EPO, or failure)");

        put("81C",  "0",  "Inverter: No fault");
        put("81C",  "1",  "Any fault that cause inverter malfunction");

        // 81D registers states 0 and 2 but not 1, so its other states come back as unknown; state
        // 1 gives "81D,Unknown state 1". 81E registers 1 and 2, so its unknown states fall back to
        // "Not protected". 826 holds all four states, 0 to 3.
        put("81D",  "0",  "Global status of the output: Not powered");
        put("81D",  "2",  "Global status of the output: Protected");

        put("81E",  "1",  "Global status of the output: Not protected");
        put("81E",  "2",  "Global status of the output: Protected");

        put("826",  "0",  "Global status of the output: Not powered");
        put("826",  "1",  "Global status of the output: Not protected");
        put("826",  "2",  "Global status of the output: Protected");
        put("826",  "3",  "Global status of the output: Powered with no continuity");

        put("900",  "0",  "Not used as source of power converter");
        put("900",  "1",  "Used as source of power converter (Maintenance position)");

        put("901",  "0",  "Q3BP switch opened / OFF");
        put("901",  "1",  "Q3BP switch closed / ON");

        put("902",  "0",  "MBP disconnected");
        put("902",  "1",  "MBP detected");

        // A00 and A01 differ only by group name, and A02 covers the main output.
        put("A00",  "0",  "Load Segment / 'Group 1' - OFF");
        put("A00",  "1",  "Load Segment / 'Group 1' - ON");

        put("A01",  "0",  "Load Segment / 'Group 2' - OFF");
        put("A01",  "1",  "Load Segment / 'Group 2' - ON");

        put("A02",  "0",  "Main Output OFF");
        put("A02",  "1",  "Main Output ON");

        put("B00",  "0",  "LCM alarm not active");
        put("B00",  "1",  "LCM alarm is active because timer expired");

        put("B01",  "0",  "LCM alarm not active");
        put("B01",  "1",  "End battery life");

        put("B02",  "0",  "Under the limit or the number of transfer on battery which are longer than 3 min.");
        put("B02",  "1",  "Over the limit or the number of transfer on battery which are longer than 3 min.");

        put("B03",  "0",  "Under the limit for the Number of overload equal or longer to 20 seconds since 30 last days");
        put("B03",  "1",  "Over the limit for the Number of overload equal or longer to 20 seconds since 30 last days");

        put("B04",  "0",  "Under the limit for the total Time where AC bypass voltage is out of tolerance since 30 last days");
        put("B04",  "1",  "Over the limit for the total Time where AC bypass voltage is out of tolerance since 30 last days");

        put("B05",  "0",  "Under the limit for the Average Percent Load since 30 last days");
        put("B05",  "1",  "Over the limit for the Average Percent Load since 30 last days");

        put("B06",  "0",  "Under the limit for the Average Ambient Temperature since 30 last days");
        put("B06",  "1",  "Over the limit for the Average Ambient Temperature since 30 last days");

        put("B07",  "0",  "Under the limit for the Average Battery Temperature since 30 last days");
        put("B07",  "1",  "Over the limit for the Average Battery Temperature since 30 last days");

        // B0A and B0B are put again after F14. Those later calls replace the state 1 texts of both
        // ids, so the state 1 texts written here are never returned by get. The state 0 texts here
        // stay in effect.
        put("B0A",  "0",  "Fault Reset: Wrong password has been entered for a maximum allowed number of tries");
        put("B0A",  "1",  "Wrong password has been entered for a maximum allowed number of tries");

        put("B0B",  "0",  "Event Reset: The password has been changed");
        put("B0B",  "1",  "The password has been changed");

        put("B0C",  "0",  "Alarm Reset: The recovery password has been entered and validated");
        put("B0C",  "1",  "The recovery password has been entered and validated");

        put("C02",  "0",  "Load unprotected");
        put("C02",  "1",  "Load is not protected");

        // C03, C04, C10, C16, C17 and C30 to C39 each register only state 1. Through the fallback,
        // get returns the same text for any state of those ids.
        put("C03",  "1",  "Online mode");

        put("C04",  "1",  "Forced Bypass");

        put("C05",  "0",  "Remote ON");
        put("C05",  "1",  "Remote OFF");

        // C08 skips state 2 and C0C skips state 4. A lookup of a skipped state falls back to the
        // state 1 charging text of that id, so get("C0C", "4") gives "CC Charging".
        put("C08",  "1",  "ABM Charging");
        put("C08",  "3",  "ABM Floating");
        put("C08",  "4",  "ABM Resting");
        put("C08",  "5",  "ABM OFF");

        put("C0C",  "1",  "CC Charging");
        put("C0C",  "2",  "CC Discharging");
        put("C0C",  "3",  "CC Floating");
        put("C0C",  "5",  "CC OFF");

        put("C0D",  "0",  "OFF from button");
        put("C0D",  "1",  "ON from button");

        put("C0E",  "0",  "OFF from communication");
        put("C0E",  "1",  "ON from communication");

        put("C10",  "1",  "Parallel detected");

        put("C12",  "0",  "Power Module Communication OK");
        put("C12",  "1",  "Power Module Communication Lost");

        put("C13",  "0",  "No load unbalanced");
        put("C13",  "1",  "Load unbalanced");

        put("C16",  "1",  "Parallel  cable lost");

        put("C17",  "1",  "UPS2 missing");

        // The state 0 text ends with a space, and get returns it unchanged.
        put("C18",  "0",  "Parallel system work mode is same ");
        put("C18",  "1",  "Parallel system work mode is different");

        put("C19",  "0",  "Parallel System work mode OK");
        put("C19",  "1",  "Parallel system work in HE mode");

        put("C20",  "0",  "UPS is in normal mode");
        put("C20",  "1",  "UPS is in manual bypass mode");

        put("C30",  "1",  "Energy saving OFF");

        put("C31",  "1",  "Auto restart ON");

        put("C32",  "1",  "Auto start ON");

        put("C33",  "1",  "Events have been cleared by user");

        put("C34",  "1",  "Faults have been cleared by user");

        put("C35",  "1",  "Date and time lost");

        put("C36",  "1",  "RTC fault");

        put("C37",  "1",  "Event log lost");

        put("C38",  "1",  "Internal data lost");

        put("C39",  "1",  "Nvm fault");

        // Both texts for C40 are put again after F14, so lookups for C40 return the shorter texts
        // registered there and never these two.
        put("C40",  "0",  "Modbus communication restore");
        put("C40",  "1",  "Modbus communication lost");

        put("F00",  "0",  "Synchronized");
        put("F00",  "1",  "Unsynchronized");

        put("F01",  "0",  "Frequency in range");
        put("F01",  "1",  "Frequency out of range");

        // State 0 is the out-of-range case, 1 the normal case, and 2 and 3 the partial cases. F07
        // repeats the first three of these texts for its own id.
        put("F02",  "0",  "Either voltage or frequency is out of range");
        put("F02",  "1",  "Voltage and Frequency are in normal range");
        put("F02",  "2",  "Voltage is in derated range and Frequency is in normal range");
        put("F02",  "3",  "Voltage and Frequency are in normal range but waveform is not OK");

        put("F03",  "0",  "No fault");
        put("F03",  "1",  "SPS powered by primary AC source is fault");

        // Voltage is graded in four steps, from 0 (normal) to 3 (missing). F09 uses the same four
        // texts.
        put("F04",  "0",  "Voltage in normal range");
        put("F04",  "1",  "Voltage in derated range");
        put("F04",  "2",  "Voltage in out of tolerance range");
        put("F04",  "3",  "Voltage is missing");

        put("F05",  "0",  "Not used as source for powering the load");
        put("F05",  "1",  "Primary AC source used for powering the load");

        put("F06",  "0",  "Frequency in range");
        put("F06",  "1",  "Frequency out of range");

        put("F07",  "0",  "Either voltage or frequency is out of range");
        put("F07",  "1",  "Voltage and Frequency are in normal range");
        put("F07",  "2",  "Voltage is in derated range and Frequency is in normal range");

        put("F08",  "0",  "No fault");
        put("F08",  "1",  "SPS powered by secondary AC source is fault");

        put("F09",  "0",  "Voltage in normal range");
        put("F09",  "1",  "Voltage in derated range");
        put("F09",  "2",  "Voltage in out of tolerance range");
        put("F09",  "3",  "Voltage is missing");

        put("F0A",  "0",  "Not used as source for powering the load");
        put("F0A",  "1",  "Secondary AC source used for powering the load");

        put("F0B",  "0",  "No fault");
        put("F0B",  "1",  "Output is fault(relay, …)");

        put("F0C",  "0",  "Over load warning is not occurred");
        put("F0C",  "1",  "Over load warning is occurred");

        put("F0D",  "0",  "Short circuit is not occurred");
        put("F0D",  "1",  "Short circuit is occurred");

        // Holds the same two texts as 005. Only the id keeps the two apart in a result.
        put("F0E",  "0",  "Communication is OK with core");
        put("F0E",  "1",  "Communication is lost with core. The HID database is not updated, then could be false.");

        put("F0F",  "0",  "Configuration is ok");
        put("F0F",  "1",  "Configuration is failed");

        put("F10",  "0",  "Output is not powered");
        put("F10",  "1",  "Output is powered");

        put("F11",  "0",  "No fault");
        put("F11",  "1",  "Fault");

        put("F12",  "0",  "Over load fault is not occurred");
        put("F12",  "1",  "Over load fault is occurred");

        put("F13",  "0",  "Over temperature is not occurred");
        put("F13",  "1",  "Over temperature is occurred");

        put("F14",  "0",  "Voltage in range");
        put("F14",  "1",  "Voltage out of range");

        // Re-registers B0A and B0B state 1. Because put overwrites, get("B0A", "1") returns
        // "Password max try reached" rather than the earlier text. B0F and B10 are new ids with
        // only state 1, so any state of theirs returns these texts.
        put("B0A",  "1",  "Password max try reached");
        put("B0B",  "1",  "Password changed");
        put("B0F",  "1",  "Log In");
        put("B10",  "1",  "Log Off");

        // Replaces both earlier C40 texts, so get("C40", "0") returns "Modbus com OK". C42 is a
        // new id with only state 1.
        put("C40",  "0",  "Modbus com OK");
        put("C40",  "1",  "Modbus com lost");
        put("C42",  "1",  "Password wrong");
    }

    /**
     * computeIfAbsent creates an empty inner HashMap the first time an id is seen and returns the
     * existing one afterwards. All states of an id therefore share one inner map, and the inner
     * put replaces any text already stored for that state.
     */
    private static void put(String id, String state, String desc) {
        MAP.computeIfAbsent(id, k -> new HashMap<>()).put(state, desc);
    }

    /**
     * Finds the result in up to three steps: the exact normalized state, then the id's state 1
     * text, then a string built from the raw arguments. For an unregistered id it returns rawId, a
     * comma and rawState, e.g. get("ZZZ", "1") gives "ZZZ,1". Null arguments are printed as "null"
     * in these strings by Java string concatenation.
     */
    public static String get(String id, String state) {
        // The raw arguments are kept because id and state are reassigned below, and the fallback
        // strings must show what the caller passed, leading zeros included. get("0ZZ", "05")
        // returns "0ZZ,05", not "ZZ,5".
        String rawId = id;
        String rawState = state;
        id = normalizeId(id);
        state = normalizeState(state);
        // A missing inner map means the id was never registered. A null id also ends here, since
        // it matches no registered id, and the result is "null," followed by the raw state.
        Map<String, String> stateMap = MAP.get(id);
        if (stateMap == null)
            return rawId + "," + rawState;
        // Java evaluates the getOrDefault arguments before the call, so the state 1 lookup and the
        // fallback string are built on every call, even when the exact state exists. get("C03",
        // "0") finds no state 0, falls back to state 1 and returns "Online mode". get("002", "07")
        // normalizes the state to "7", finds no entry and returns "Fault".
        return stateMap.getOrDefault(state, stateMap.getOrDefault("1", rawId + ",Unknown state " + rawState));
    }

    /**
     * Strips at most one leading zero, and never from a single-character id. For example, "0012"
     * becomes "012" and matches that registered key, "0A00" becomes "A00", "A00" is left
     * unchanged, and "0" stays "0". A null id comes back as an empty string, so get reports it as
     * unregistered.
     */
    private static String normalizeId(String id) {
        if (id == null)
            return "";
        if (id.startsWith("0") && id.length() > 1)
            id = id.substring(1);
        return id;
    }

    /**
     * Same rule as normalizeId, applied to the state: "01" becomes "1" and "08" becomes "8". A
     * lone "0" stays "0" because of the length check, which is what lets state 0 be looked up at
     * all. A null state becomes an empty string, which no id registers as a state, so get falls
     * back to the id's state 1 text.
     */
    private static String normalizeState(String state) {
        if (state == null)
            return "";
        if (state.startsWith("0") && state.length() > 1)
            state = state.substring(1);
        return state;
    }

}
