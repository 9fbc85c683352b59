/*
 * Holds a static table from xcp path keys to candidate HID paths and resolves a key against one
 * device's parsed descriptor. The table is filled once, by the static block when the class is
 * initialised, and no shown code writes it later. A lookup goes from getParsedHidData to
 * getHidPaths to pathMap. It then tries each candidate on the HIDPathData in the order it was
 * given to add, so order within a row is a preference. XcpDataItem resolves its items here and
 * prints the candidates for debugging.
 */
package brasanex.shut.xcp;

import java.util.HashMap;
import java.util.Map;

import brasanex.shut.parser.HIDData;
import brasanex.shut.parser.HIDPathData;

/**
 * Maps xcp path keys to the HID paths (as built by HIDParser) that hold the value. A key may
 * have several paths; the first one the device's descriptor has is used. The paths follow the
 * usage names of the HID power device pages: the main input is PowerConverter.Input and the
 * bypass its second input (Input[2]); phase A of a flow is its first Phase collection or the
 * flow itself; outlet 1 and 2 are Outlet[2] and Outlet[3], Outlet being the main outlet.
 */
public class XcpPath2HidPath implements ConstXcpPath {

    /**
     * Maps each key to its candidate paths. Only the order of paths inside each array matters; the
     * HashMap keeps no key order, and nothing here relies on one.
     */
    private static Map<String, String[]> pathMap = new HashMap<String, String[]>();

    /**
     * Never instantiated; all state and methods are static.
     */
    private XcpPath2HidPath() {}

    /**
     * Returns the array stored by add itself, not a copy, or null for a key that was never added,
     * such as a misspelt one; the shown callers only read it.
     */
    public static String[] getHidPaths(String xcpPath) {
        return pathMap.get(xcpPath);
    }

    /**
     * Resolves a key on one device. For example, XCPHID_NOM_WATTS tries
     * UPS.Flow[2].ConfigActivePower, then UPS.PowerConverter.Output.ConfigActivePower, then
     * UPS.PowerSummary.ConfigActivePower; a descriptor holding only the last returns that field,
     * and one holding none returns null.
     */
    public static HIDData getParsedHidData(HIDPathData hidPathData, String xcpPath) {
        String[] paths = getHidPaths(xcpPath);
        // Both checks come before the loop, so an unknown key or null path data yields null
        // instead of a NullPointerException.
        if (paths == null || hidPathData == null) {
            return null;
        }
        // First hit wins; once a candidate matches, the later ones are never looked up.
        for (String path : paths) {
            // A null from getHIDData moves on to the next candidate.
            HIDData data = hidPathData.getHIDData(path);
            if (data != null) {
                return data;
            }
        }
        // Reached when every candidate gave null or the row is empty; XcpDataItemMap logs this
        // case as not parsed.
        return null;
    }

    /**
     * The varargs array becomes the map value as is. Adding a key twice keeps only the later
     * paths, and adding with no paths stores an empty array that always resolves to null.
     */
    private static void add(String xcpPath, String... hidPaths) {
        pathMap.put(xcpPath, hidPaths);
    }

    static {
        // Runs once, at class initialisation, before any lookup can see the map. Rows with one
        // path have no fallback; in rows with several, the first listed is preferred.
        add("XCPHID_BATTERIES_DISCONNECTED", "UPS.BatterySystem.Battery.PresentStatus.Present");
        // Charger status is tried first, and PowerSummary OverCharged is only a fallback.
        add("XCPHID_BATTERY_DCOVERVOLTAGE", "UPS.BatterySystem.Charger.PresentStatus.VoltageTooHigh", "UPS.PowerSummary.PresentStatus.OverCharged");
        // Key of set item 102 in XcpDataItemMap; the battery's own Test is preferred over
        // PowerSummary.Test.
        add("XCPHID_BATTERY_TEST", "UPS.BatterySystem.Battery.Test", "UPS.PowerSummary.Test");
        add("XCPHID_BATTERYTESTPERIOD_MGE", "UPS.BatterySystem.Battery.TestPeriod");
        add("XCPHID_CHARGER_FLOATING_MGE", "UPS.BatterySystem.Charger.PresentStatus.Floating");
        add("XCPHID_CHARGER_FAILURE", "UPS.BatterySystem.Charger.PresentStatus.InternalFailure");
        // Here the order is the other way round: PowerSummary first, then the battery's own
        // status.
        add("XCPHID_BATTERY_NEEDS_SERVICE", "UPS.PowerSummary.PresentStatus.NeedReplacement", "UPS.BatterySystem.Battery.PresentStatus.NeedReplacement");
        // Nominal input values prefer the first Flow and fall back to the converter input; the
        // output nominals below do the same with Flow[2] and the converter output.
        add("XCPHID_NOM_FREQUENCY", "UPS.Flow.ConfigFrequency", "UPS.PowerConverter.Input.ConfigFrequency");
        add("XCPHID_NOM_INPUT_VOLTAGE2", "UPS.Flow.ConfigVoltage", "UPS.PowerConverter.Input.ConfigVoltage");
        // Three candidates for rated watts: output flow, converter output, then PowerSummary;
        // XCPHID_NOM_VA below has the same shape.
        add("XCPHID_NOM_WATTS", "UPS.Flow[2].ConfigActivePower", "UPS.PowerConverter.Output.ConfigActivePower", "UPS.PowerSummary.ConfigActivePower");
        add("XCPHID_NOM_VA", "UPS.Flow[2].ConfigApparentPower", "UPS.PowerConverter.Output.ConfigApparentPower", "UPS.PowerSummary.ConfigApparentPower");
        add("XCPHID_NOM_OUTPUT_FREQUENCY", "UPS.Flow[2].ConfigFrequency", "UPS.PowerConverter.Output.ConfigFrequency");
        add("XCPHID_NOM_OUTPUT_VOLTAGE2", "UPS.Flow[2].ConfigVoltage", "UPS.PowerConverter.Output.ConfigVoltage");
        add("XCPMGE_CONFIGPERCENTLOAD", "UPS.PowerConverter.Output.ConfigPercentLoad");
        // Outlet 1 is Outlet[2] and outlet 2 is Outlet[3]. The delay keys here and for outlet 2
        // are indexes 1 and 2 of set items 103 and 104, whose index 0 is the PowerSummary delays
        // further down.
        add("XCPMGE_OUTLET1_DLYBFSHUTDOWN", "UPS.OutletSystem.Outlet[2].DelayBeforeShutdown");
        add("XCPMGE_OUTLET1_DLYBFSTARTUP", "UPS.OutletSystem.Outlet[2].DelayBeforeStartup");
        add("XCPMGE_OUTLET1_SWITCHONOFF", "UPS.OutletSystem.Outlet[2].PresentStatus.SwitchOnOff");
        add("XCPMGE_OUTLET1_SHUTDOWNTIMER", "UPS.OutletSystem.Outlet[2].ShutdownTimer");
        add("XCPMGE_OUTLET1_STARTUPTIMER", "UPS.OutletSystem.Outlet[2].StartupTimer");
        add("XCPMGE_OUTLET2_DLYBFSHUTDOWN", "UPS.OutletSystem.Outlet[3].DelayBeforeShutdown");
        add("XCPMGE_OUTLET2_DLYBFSTARTUP", "UPS.OutletSystem.Outlet[3].DelayBeforeStartup");
        add("XCPMGE_OUTLET2_SWITCHONOFF", "UPS.OutletSystem.Outlet[3].PresentStatus.SwitchOnOff");
        add("XCPMGE_OUTLET2_SHUTDOWNTIMER", "UPS.OutletSystem.Outlet[3].ShutdownTimer");
        add("XCPMGE_OUTLET2_STARTUPTIMER", "UPS.OutletSystem.Outlet[3].StartupTimer");
        // The next rows read PowerConverter.Input status and values; among them only Boost and
        // Buck fall back to PowerSummary.
        add("XCPHID_INPUTFREQUENCY", "UPS.PowerConverter.Input.Frequency");
        add("XCPHID_BOOST_MODE", "UPS.PowerConverter.Input.PresentStatus.Boost", "UPS.PowerSummary.PresentStatus.Boost");
        add("XCPHID_BUCK_MODE", "UPS.PowerConverter.Input.PresentStatus.Buck", "UPS.PowerSummary.PresentStatus.Buck");
        add("XCPHID_INPUT_UNDEROROVERFREQ", "UPS.PowerConverter.Input.PresentStatus.FrequencyOutOfRange");
        add("XCPHID_UTILITY_FAIL", "UPS.PowerConverter.Input.PresentStatus.VoltageOutOfRange");
        add("XCPHID_INPUT_ACOVERVOLTAGE", "UPS.PowerConverter.Input.PresentStatus.VoltageTooHigh");
        add("XCPHID_INPUT_ACUNDERVOLTAGE", "UPS.PowerConverter.Input.PresentStatus.VoltageTooLow");
        add("XCPHID_SITE_WIRING_FAULT", "UPS.PowerConverter.Input.PresentStatus.WiringFault");
        add("XCPHID_WIRINGFAULTDETECTION", "UPS.PowerConverter.Input.WiringFaultDetection");
        add("XCPHID_ENERGYSAVING", "UPS.PowerConverter.EnergySaving", "UPS.PowerSummary.EnergySaving");
        // The only row that uses Input[3].
        add("XCPMGE_STARTONBATTERY", "UPS.PowerConverter.Input[3].StartOnBattery");
        add("XCPHID_INVERTER_ACOVERVOLTAGE", "UPS.PowerConverter.Inverter.PresentStatus.VoltageTooHigh");
        add("XCPHID_INVERTER_ACUNDERVOLTAGE", "UPS.PowerConverter.Inverter.PresentStatus.VoltageTooLow");
        // Output watts and VA come only from the converter output.
        add("XCPHID_OUTPUTWATTS", "UPS.PowerConverter.Output.ActivePower");
        add("XCPHID_OUTPUTVA", "UPS.PowerConverter.Output.ApparentPower");
        add("XCPHID_OUTPUTFREQUENCY", "UPS.PowerConverter.Output.Frequency");
        // Transfer thresholds are read under the converter output, each from one path only.
        add("XCPHID_BUCKVOLTAGE", "UPS.PowerConverter.Output.HighVoltageBuckTransfer");
        add("XCPHID_MAXIMUMINPUTVOLTAGE", "UPS.PowerConverter.Output.HighVoltageTransfer");
        add("XCPHID_BOOSTVOLTAGE", "UPS.PowerConverter.Output.LowVoltageBoostTransfer");
        add("XCPHID_MINIMUMINPUTVOLTAGE", "UPS.PowerConverter.Output.LowVoltageTransfer");
        // PowerSummary is preferred over the converter output for overload.
        add("XCPHID_OUTPUT_OVERLOAD", "UPS.PowerSummary.PresentStatus.Overload", "UPS.PowerConverter.Output.PresentStatus.Overload");
        add("XCPHID_OUTPUT_SHORTCIRCUIT", "UPS.PowerConverter.Output.PresentStatus.ShortCircuit");
        add("XCPHID_HORN_MODE", "UPS.PowerSummary.AudibleAlarmControl");
        add("XCPHID_BATTERY_AUDIBLEALARMCONTROL", "UPS.BatterySystem.Battery.AudibleAlarmControl");
        add("XCPHID_NOM_BATT_VOLTAGE1", "UPS.PowerSummary.ConfigVoltage", "UPS.BatterySystem.Battery.ConfigVoltage");
        // Index 0 of set item 103; the next row is index 0 of item 104.
        add("XCPHID_DELAYBEFORESHUTDOWN", "UPS.PowerSummary.DelayBeforeShutdown");
        add("XCPHID_DELAYBEFORESTARTUP", "UPS.PowerSummary.DelayBeforeStartup");
        // These five keys back the string get items in XcpDataItemMap: 69, 94, 45, 43 and 12, in
        // this order.
        add("XCPHID_IMANUFACTURER", "UPS.PowerSummary.iManufacturer");
        add("XCPHID_IPRODUCT", "UPS.PowerSummary.iProduct");
        add("XCPHID_ISERIALNUMBER", "UPS.PowerSummary.iSerialNumber");
        add("XCPHID_IVERSION_MGE", "UPS.PowerSummary.iVersion");
        add("XCPHID_IMODEL_MGE", "UPS.PowerSummary.iModel");
        // The next eight rows each read one PowerSummary PresentStatus flag.
        add("XCPHID_AC_PRESENT", "UPS.PowerSummary.PresentStatus.ACPresent");
        add("XCPHID_AID_BATTERY_LOW1", "UPS.PowerSummary.PresentStatus.BelowRemainingCapacityLimit");
        add("XCPHID_CHARGING", "UPS.PowerSummary.PresentStatus.Charging");
        add("XCPHID_INTERNAL_COMM_FAILURE", "UPS.PowerSummary.PresentStatus.CommunicationLost");
        add("XCPHID_UPS_ON_BATTERY1", "UPS.PowerSummary.PresentStatus.Discharging");
        add("XCPHID_REMOTE_EMERGENCYPOWEROFF", "UPS.PowerSummary.PresentStatus.EmergencyStop");
        add("XCPHID_CHECK_FAN", "UPS.PowerSummary.PresentStatus.FanFailure");
        add("XCPHID_SYSTEM_ALARM_ACTIVE", "UPS.PowerSummary.PresentStatus.InternalFailure");
        // Falls back to the inverter's status when PowerSummary has no OverTemperature.
        add("XCPHID_HEATSINK_OVERTEMP", "UPS.PowerSummary.PresentStatus.OverTemperature", "UPS.PowerConverter.Inverter.PresentStatus.OverTemperature");
        add("XCPHID_SHUTDOWN_IMMINENT", "UPS.PowerSummary.PresentStatus.ShutdownImminent");
        // Battery charge and runtime come from PowerSummary only.
        add("XCPHID_PERCENTBATTERYLEFT", "UPS.PowerSummary.RemainingCapacity");
        add("XCPHID_BATTTIMEREMAINING", "UPS.PowerSummary.RunTimeToEmpty");
        add("XCPHID_AMBIENTTEMPERATURE", "UPS.PowerSummary.Temperature");
        add("XCPHID_BATTERYVOLTAGE", "UPS.PowerSummary.Voltage");
        // Same path as XCPHID_NEGATIVEDCLINKRAILVOLTAGE further down; keys must be unique, but
        // paths may repeat.
        add("XCPHID_BATTERYVOLTAGE_NEG", "UPS.PowerConverter.Rectifier.Phase[2].Voltage");
        add("XCPHID_CONVERTERTYPE_MGE", "UPS.PowerConverter.ConverterType");
        add("XCPMGE_AUTOMATICRESTART", "UPS.PowerConverter.Input.AutomaticRestart");
        add("XCPMGE_WORKINGMODE", "UPS.PowerSummary.Mode");
        add("XCPHID_FREQCONVERTERMODE", "UPS.PowerConverter.FrequencyConverterMode");
        add("XCPHID_FREQUENCYCONVERTERMODESETTING", "UPS.PowerConverter.FrequencyConverterModeSetting");
        // Bypass keys read Input[2], the second converter input.
        add("XCPHID_BYPASS_MODE", "UPS.PowerConverter.Input[2].PresentStatus.Used");
        add("XCPHID_BYPASS_OVERLOAD", "UPS.PowerConverter.Input[2].PresentStatus.Overload");
        add("XCPHID_BYPASS_SOURCE_OUTOF_TOLERANCE", "UPS.PowerConverter.Input[2].PresentStatus.VoltageOutOfRange");
        // Phase A tries the first Phase collection, then the value on the input itself; phases B
        // and C read Phase[2] and Phase[3] with no fallback. The bypass, load current, output
        // volts, watts and VA rows below follow this pattern.
        add("XCPHID_PHASEA_INPUTVOLTS", "UPS.PowerConverter.Input.Phase.Voltage", "UPS.PowerConverter.Input.Voltage");
        add("XCPHID_PHASEB_INPUTVOLTS", "UPS.PowerConverter.Input.Phase[2].Voltage");
        add("XCPHID_PHASEC_INPUTVOLTS", "UPS.PowerConverter.Input.Phase[3].Voltage");
        add("XCPHID_PHASEA_BYPASSVOLTS", "UPS.PowerConverter.Input[2].Phase.Voltage", "UPS.PowerConverter.Input[2].Voltage");
        add("XCPHID_PHASEB_BYPASSVOLTS", "UPS.PowerConverter.Input[2].Phase[2].Voltage");
        add("XCPHID_PHASEC_BYPASSVOLTS", "UPS.PowerConverter.Input[2].Phase[3].Voltage");
        add("XCPHID_BYPASSFREQUENCY", "UPS.PowerConverter.Input[2].Frequency");
        add("XCPHID_PHASEA_LOADCURRENT", "UPS.PowerConverter.Output.Phase.Current", "UPS.PowerConverter.Output.Current");
        add("XCPHID_PHASEB_LOADCURRENT", "UPS.PowerConverter.Output.Phase[2].Current");
        add("XCPHID_PHASEC_LOADCURRENT", "UPS.PowerConverter.Output.Phase[3].Current");
        add("XCPHID_PHASEA_OUTPUTVOLTS", "UPS.PowerConverter.Output.Phase.Voltage", "UPS.PowerConverter.Output.Voltage");
        add("XCPHID_PHASEB_OUTPUTVOLTS", "UPS.PowerConverter.Output.Phase[2].Voltage");
        add("XCPHID_PHASEC_OUTPUTVOLTS", "UPS.PowerConverter.Output.Phase[3].Voltage");
        // The fallback here is the same path as XCPHID_OUTPUTWATTS.
        add("XCPHID_PHASEA_OUTPUTWATTS", "UPS.PowerConverter.Output.Phase.ActivePower", "UPS.PowerConverter.Output.ActivePower");
        add("XCPHID_PHASEB_OUTPUTWATTS", "UPS.PowerConverter.Output.Phase[2].ActivePower");
        add("XCPHID_PHASEC_OUTPUTWATTS", "UPS.PowerConverter.Output.Phase[3].ActivePower");
        add("XCPHID_PHASEA_VA", "UPS.PowerConverter.Output.Phase.ApparentPower", "UPS.PowerConverter.Output.ApparentPower");
        add("XCPHID_PHASEB_VA", "UPS.PowerConverter.Output.Phase[2].ApparentPower");
        add("XCPHID_PHASEC_VA", "UPS.PowerConverter.Output.Phase[3].ApparentPower");
        // Phase A load has a third fallback, PowerSummary.PercentLoad.
        add("XCPHID_PHASEA_PERCENTLOAD", "UPS.PowerConverter.Output.Phase.PercentLoad", "UPS.PowerConverter.Output.PercentLoad", "UPS.PowerSummary.PercentLoad");
        add("XCPHID_PHASEB_PERCENTLOAD", "UPS.PowerConverter.Output.Phase[2].PercentLoad");
        add("XCPHID_PHASEC_PERCENTLOAD", "UPS.PowerConverter.Output.Phase[3].PercentLoad");
        add("XCPHID_OUTPUT_LOWVOLTAGEBYPASSTRANSFER", "UPS.PowerConverter.Output.LowVoltageBypassTransfer");
        add("XCPHID_OUTPUT_HIGHVOLTAGEBYPASSTRANSFER", "UPS.PowerConverter.Output.HighVoltageBypassTransfer");
        add("XCPHID_OUTPUT_LOWVOLTAGEECOTRANSFER", "UPS.PowerConverter.Output.LowVoltageEcoTransfer");
        add("XCPHID_OUTPUT_HIGHVOLTAGEECOTRANSFER", "UPS.PowerConverter.Output.HighVoltageEcoTransfer");
        add("XCPHID_INPUT2_SWITCHABLE", "UPS.PowerConverter.Input[2].Switchable");
        // The only row that uses Input[5].
        add("XCPHID_INPUT5_SWITCHABLE", "UPS.PowerConverter.Input[5].Switchable");
        add("XCPHID_INPUT2_CONTROLSTANDBY", "UPS.PowerConverter.Input[2].ControlStandby");
        add("XCPHID_INPUT2_FLOWID", "UPS.PowerConverter.Input[2].FlowID");
        add("XCPHID_TYPE_MGE", "UPS.PowerConverter.Type");
        add("XCPHID_INV_L1_CURRENT_LIMIT", "UPS.PowerConverter.Inverter.PresentStatus.CurrentLimitation");
        add("XCPHID_L1_OVERLOAD", "UPS.PowerConverter.Inverter.PresentStatus.Overload");
        // High and extreme overload read the second and third Overload collections under the
        // output.
        add("XCPHID_L1_OVERLOAD_HIGH_LEVEL", "UPS.PowerConverter.Output.Overload[2].PresentStatus.OverThreshold");
        add("XCPHID_L1_OVERLOAD_EXTREME_LEVEL", "UPS.PowerConverter.Output.Overload[3].PresentStatus.OverThreshold");
        add("XCPHID_CHECK_RECTIFIER", "UPS.PowerConverter.Rectifier.PresentStatus.InternalFailure");
        add("XCPHID_DC_LINKOVERVOLTAGE", "UPS.PowerConverter.Rectifier.PresentStatus.HighPositiveDCBusVoltage");
        add("XCPHID_DC_LINKUNDERVOLTAGE", "UPS.PowerConverter.Rectifier.PresentStatus.LowPositiveDCBusVoltage");
        add("XCPHID_CURRENT_BALANCE_FAILURE", "UPS.PowerConverter.Rectifier.PresentStatus.DCBusUnbalanced");
        add("XCPHID_INVERTER_FAULT", "UPS.PowerConverter.Inverter.PresentStatus.InternalFailure");
        add("XCPHID_RECTIFIER_SHORTCIRCUIT", "UPS.PowerConverter.Rectifier.PresentStatus.ShortCircuit");
        add("XCPHID_BATTERY_INTERNALFAILURE", "UPS.BatterySystem.Battery.PresentStatus.InternalFailure");
        add("XCPHID_BATTERY_COMMUNICATIONLOST", "UPS.BatterySystem.Battery.PresentStatus.CommunicationLost");
        add("XCPHID_BATTERYCOUNT_MGE", "UPS.BatterySystem.Battery.Count");
        add("XCPHID_BATTERY_TECHNOLOGY", "UPS.PowerSummary.iDeviceChemistery");
        // Design capacity is read from the battery first and PowerSummary second.
        add("XCPHID_BATTERY_DESIGN_CAPACITY", "UPS.BatterySystem.Battery.DesignCapacity", "UPS.PowerSummary.DesignCapacity");
        add("XCPHID_FORCEDXFERENABLE", "UPS.PowerConverter.Input[2].ForcedTransferEnable");
        add("XCPHID_INPUT2_SWITCHOFF", "UPS.PowerConverter.Input[2].SwitchOffControl");
        add("XCPHID_INPUT2_SWITCHON", "UPS.PowerConverter.Input[2].SwitchOnControl");
        // Battery-level protection is tried before the battery system's own.
        add("XCPHID_BATTERY_SYSTEM_BATTERY_DEEP_DISCHARGE_PROTECTION", "UPS.BatterySystem.Battery.DeepDischargeProtection", "UPS.BatterySystem.DeepDischargeProtection");
        // Sits directly under UPS, not under any collection.
        add("XCPHID_UPS_COPIBridge", "UPS.COPIBridge");
        add("XCPHID_TIME", "UPS.PowerSummary.Time");
        // The positive rail is the rectifier's first Phase and the negative rail its second.
        add("XCPHID_POSITIVEDCLINKRAILVOLTAGE", "UPS.PowerConverter.Rectifier.Phase.Voltage");
        add("XCPHID_NEGATIVEDCLINKRAILVOLTAGE", "UPS.PowerConverter.Rectifier.Phase[2].Voltage");
        add("XCPHID_BATTERY_SYSTEM_CHARGER_CONFIGCURRENT", "UPS.BatterySystem.Charger.ConfigCurrent");
        // Battery N uses Battery[N], with battery 1 being the unindexed Battery. This first row
        // shares its path with XCPHID_BATTERIES_DISCONNECTED, and the CommunicationLost row below
        // matches XCPHID_BATTERY_COMMUNICATIONLOST.
        add("XCPHID_BATTERY1_PRESENT", "UPS.BatterySystem.Battery.PresentStatus.Present");
        add("XCPHID_BATTERY1_COMMUNICATIONLOST", "UPS.BatterySystem.Battery.PresentStatus.CommunicationLost");
        add("XCPHID_BATTERY1_NEEDREPLACEMENT", "UPS.BatterySystem.Battery.PresentStatus.NeedReplacement");
        add("XCPHID_BATTERY1_REMAININGCAPACITY", "UPS.BatterySystem.Battery.RemainingCapacity");
        add("XCPHID_BATTERY2_PRESENT", "UPS.BatterySystem.Battery[2].PresentStatus.Present");
        add("XCPHID_BATTERY2_COMMUNICATIONLOST", "UPS.BatterySystem.Battery[2].PresentStatus.CommunicationLost");
        add("XCPHID_BATTERY2_NEEDREPLACEMENT", "UPS.BatterySystem.Battery[2].PresentStatus.NeedReplacement");
        add("XCPHID_BATTERY2_REMAININGCAPACITY", "UPS.BatterySystem.Battery[2].RemainingCapacity");
        add("XCPHID_BATTERY3_PRESENT", "UPS.BatterySystem.Battery[3].PresentStatus.Present");
        add("XCPHID_BATTERY3_COMMUNICATIONLOST", "UPS.BatterySystem.Battery[3].PresentStatus.CommunicationLost");
        add("XCPHID_BATTERY3_NEEDREPLACEMENT", "UPS.BatterySystem.Battery[3].PresentStatus.NeedReplacement");
        add("XCPHID_BATTERY3_REMAININGCAPACITY", "UPS.BatterySystem.Battery[3].RemainingCapacity");
        add("XCPHID_BATTERY4_PRESENT", "UPS.BatterySystem.Battery[4].PresentStatus.Present");
        add("XCPHID_BATTERY4_COMMUNICATIONLOST", "UPS.BatterySystem.Battery[4].PresentStatus.CommunicationLost");
        add("XCPHID_BATTERY4_NEEDREPLACEMENT", "UPS.BatterySystem.Battery[4].PresentStatus.NeedReplacement");
        add("XCPHID_BATTERY4_REMAININGCAPACITY", "UPS.BatterySystem.Battery[4].RemainingCapacity");
        add("XCPHID_BATTERY5_PRESENT", "UPS.BatterySystem.Battery[5].PresentStatus.Present");
        add("XCPHID_BATTERY5_COMMUNICATIONLOST", "UPS.BatterySystem.Battery[5].PresentStatus.CommunicationLost");
        add("XCPHID_BATTERY5_NEEDREPLACEMENT", "UPS.BatterySystem.Battery[5].PresentStatus.NeedReplacement");
        // Numbered keys stop at battery 5, so a key for a sixth battery gets null from getHidPaths
        // until a row is added.
        add("XCPHID_BATTERY5_REMAININGCAPACITY", "UPS.BatterySystem.Battery[5].RemainingCapacity");
    }
}
