/*
 * Turns a HID report descriptor into a map of named report fields, each holding a report ID, a bit
 * offset, a bit size and the main item kinds (Input, Output, Feature) that reference it. parse
 * walks the descriptor item by item, tracks the global usage page, report size, count and report
 * ID, gathers local usages, and builds a dotted path from the stack of open collections. usageName
 * turns page and usage numbers into names from USAGE_TABLE, which the static initializer fills
 * when the class is initialized. extract reads a bit field out of a raw report using a Field's
 * offset and size, and applyUnit and formatValue scale or label a read value by substrings of its
 * path. main parses the embedded DESCRIPTOR and prints the resulting fields.
 */
package monitor1.HIDDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class UPSHidPath {

    /**
     * One data field found by parse; offset and size are in bits, and the three flags record which
     * main item kinds produced or reused it.
     */
    static class Field {
        int reportId;
        /**
         * Bit position counted from zero for this report ID and item kind; parse sets it once,
         * when the field's key first appears.
         */
        int offset;
        /**
         * Copied from the Report Size in force when the field was created, so it covers one count
         * of the item, not the whole item.
         */
        int size;
        /**
         * More than one flag can be true when Input, Output and Feature items of the same report
         * ID resolve to the same path.
         */
        boolean hasInput;
        boolean hasFeature;
        boolean hasOutput;
        /**
         * Dotted names of the enclosing collections followed by the usage name, for example
         * "UPS.PowerSummary.Voltage"; used both in the map key and for the substring checks in
         * applyUnit and formatValue.
         */
        String path;
    }

    /**
     * Outer key is a usage page, inner key a usage ID within it; usageName reads it and nothing
     * else in this class writes it after the static initializer.
     */
    public static Map<Integer, Map<Integer, String>> USAGE_TABLE = new HashMap<>();

    static {
        // UPS
        Map<Integer, String> ups = new HashMap<>();
        // Usage IDs not present here resolve to "U_" plus the hex ID, so on page 0x84 the missing
        // 0x6A becomes "U_6A" and main then leaves that field out.
        ups.put(0, "Undefined");
        ups.put(1, "iName");
        ups.put(2, "PresentStatus");
        ups.put(3, "ChangedStatus");
        ups.put(4, "UPS");
        ups.put(5, "PowerSupply");

        ups.put(0x10, "BatterySystem");
        ups.put(0x11, "BatterySystemID");
        ups.put(0x12, "Battery");
        ups.put(0x13, "BatteryID");
        ups.put(0x14, "Charger");
        ups.put(0x15, "ChargerID");
        ups.put(0x16, "PowerConverter");
        ups.put(0x17, "PowerConverterID");

        ups.put(0x18, "OutletSystem");
        ups.put(0x19, "OutletSystemID");
        ups.put(0x1A, "Input");
        ups.put(0x1B, "InputID");
        ups.put(0x1C, "Output");
        ups.put(0x1D, "OutputID");
        ups.put(0x1E, "Flow");
        ups.put(0x1F, "FlowID");
        ups.put(0x20, "Outlet");
        ups.put(0x21, "OutletID");
        ups.put(0x22, "Gang");
        ups.put(0x23, "GangID");
        ups.put(0x24, "PowerSummary");
        ups.put(0x25, "PowerSummaryID");

        ups.put(0x30, "Voltage");
        ups.put(0x31, "Current");
        ups.put(0x32, "Frequency");
        ups.put(0x33, "ApparentPower");
        ups.put(0x34, "ActivePower");
        ups.put(0x35, "PercentLoad");
        ups.put(0x36, "Temperature");
        ups.put(0x37, "Humidity");
        ups.put(0x38, "BadCount");

        // config
        ups.put(0x40, "ConfigVoltage");
        ups.put(0x41, "ConfigCurrent");
        ups.put(0x42, "ConfigFrequency");
        ups.put(0x43, "ConfigApparentPower");
        ups.put(0x44, "ConfigActivePower");
        ups.put(0x45, "ConfigPercentLoad");
        ups.put(0x46, "ConfigTemperature");
        ups.put(0x47, "ConfigHumidity");

        // operation
        ups.put(0x50, "SwitchOnControl");
        ups.put(0x51, "SwitchOffControl");
        ups.put(0x52, "ToggleControl");
        ups.put(0x53, "LowVoltageTransfer");
        ups.put(0x54, "HighVoltageTransfer");
        ups.put(0x55, "DelayBeforeReboot");
        ups.put(0x56, "DelayBeforeStartup");
        ups.put(0x57, "DelayBeforeShutdown");
        ups.put(0x58, "Test");
        ups.put(0x59, "ModuleReset");
        ups.put(0x5A, "AudibleAlarmControl");

        // flags
        ups.put(0x60, "Present");
        ups.put(0x61, "Good");
        ups.put(0x62, "InternalFailure");
        ups.put(0x63, "VoltageOutOfRange");
        ups.put(0x64, "FrequencyOutOfRange");
        ups.put(0x65, "Overload");
        ups.put(0x66, "OverCharged");
        ups.put(0x67, "OverTemperature");
        ups.put(0x68, "ShutdownRequested");
        ups.put(0x69, "ShutdownImminent");
        ups.put(0x6B, "SwitchOnOff");
        ups.put(0x6C, "Switchable");
        ups.put(0x6D, "Used");
        ups.put(0x6E, "Boost");
        ups.put(0x6F, "Buck");
        ups.put(0x70, "Initialized");
        ups.put(0x71, "Tested");
        ups.put(0x72, "AwaitingPower");
        ups.put(0x73, "CommunicationLost");

        ups.put(0xFD, "iManufacturer");
        ups.put(0xFE, "iProduct");
        ups.put(0xFF, "iSerialNumber");

        // Page 0x84 is the value parse must read from a Usage Page item for these names to apply.
        USAGE_TABLE.put(0x84, ups);

        // battery system
        Map<Integer, String> batt = new HashMap<>();
        // Names for the page 0x85 usages; lookups follow the same fallback rules as the 0x84 map.
        batt.put(0, "Undefined");
        batt.put(1, "SMBBatteryMode");
        batt.put(2, "SMBBatteryStatus");
        batt.put(3, "SMBAlarmWarning");
        batt.put(4, "SMBChargerMode");
        batt.put(5, "SMBChargerStatus");
        batt.put(6, "SMBChargerSpecInfo");
        batt.put(7, "SMBSelectorState");
        batt.put(8, "SMBSelectorPreset");
        batt.put(9, "SMBSelectorInfo");

        batt.put(0x10, "OptionalMfgFunction1");
        batt.put(0x11, "OptionalMfgFunction2");
        batt.put(0x12, "OptionalMfgFunction3");
        batt.put(0x13, "OptionalMfgFunction4");
        batt.put(0x14, "OptionalMfgFunction5");
        batt.put(0x15, "ConnectionToSMBus");
        batt.put(0x16, "OutputConnection");
        batt.put(0x17, "ChargerConnection");
        batt.put(0x18, "BatteryInsertion");
        batt.put(0x19, "Usenext");
        batt.put(0x1A, "OKToUse");
        batt.put(0x1B, "BatterySupported");
        batt.put(0x1C, "SelectorRevision");
        batt.put(0x1D, "ChargingIndicator");

        batt.put(0x28, "ManufacturerAccess");
        batt.put(0x29, "RemainingCapacityLimit");
        batt.put(0x2A, "RemainingTimeLimit");
        batt.put(0x2B, "AtRate");
        batt.put(0x2C, "CapacityMode");
        batt.put(0x2D, "BroadcastToCharger");
        batt.put(0x2E, "PrimaryBattery");
        batt.put(0x2F, "ChargeController");

        batt.put(0x40, "TerminateCharge");
        batt.put(0x41, "TerminateDischarge");
        batt.put(0x42, "BelowRemainingCapacityLimit");
        batt.put(0x43, "RemainingTimeLimitExpired");
        batt.put(0x44, "Charging");
        batt.put(0x45, "Discharging");
        batt.put(0x46, "FullyCharged");
        batt.put(0x47, "FullyDischarged");
        batt.put(0x48, "ConditionningFlag");
        batt.put(0x49, "AtRateOK");
        batt.put(0x4A, "SMBErrorCode");
        batt.put(0x4B, "NeedReplacement");

        batt.put(0x60, "AtRateTimeToFull");
        batt.put(0x61, "AtRateTimeToEmpty");
        batt.put(0x62, "AverageCurrent");
        batt.put(0x63, "Maxerror");
        batt.put(0x64, "RelativeStateOfCharge");
        batt.put(0x65, "AbsoluteStateOfCharge");
        batt.put(0x66, "RemainingCapacity");
        batt.put(0x67, "FullChargeCapacity");
        batt.put(0x68, "RunTimeToEmpty");
        batt.put(0x69, "AverageTimeToEmpty");
        batt.put(0x6A, "AverageTimeToFull");
        batt.put(0x6B, "CycleCount");

        batt.put(0x80, "BattPackModelLevel");
        batt.put(0x81, "InternalChargeController");
        batt.put(0x82, "PrimaryBatterySupport");
        batt.put(0x83, "DesignCapacity");
        batt.put(0x84, "SpecificationInfo");
        batt.put(0x85, "ManufacturerDate");
        batt.put(0x86, "SerialNumber");
        batt.put(0x87, "iManufacturerName");
        batt.put(0x88, "iDevicename");
        batt.put(0x89, "iDeviceChemistery");
        batt.put(0x8A, "ManufacturerData");
        batt.put(0x8B, "Rechargeable");
        batt.put(0x8C, "WarningCapacityLimit");
        batt.put(0x8D, "CapacityGranularity1");
        batt.put(0x8E, "CapacityGranularity2");
        batt.put(0x8F, "iOEMInformation");

        batt.put(0xC0, "InhibitCharge");
        batt.put(0xC1, "EnablePolling");
        batt.put(0xC2, "ResetToZero");

        batt.put(0xD0, "ACPresent");
        batt.put(0xD1, "BatteryPresent");
        batt.put(0xD2, "PowerFail");
        batt.put(0xD3, "AlarmInhibited");
        batt.put(0xD4, "ThermistorUnderRange");
        batt.put(0xD5, "ThermistorHot");
        batt.put(0xD6, "ThermistorCold");
        batt.put(0xD7, "ThermistorOverRange");
        batt.put(0xD8, "BatVoltageOutOfRange");
        batt.put(0xD9, "BatCurrentOutOfRange");
        batt.put(0xDA, "CurrentNotRegulated");
        batt.put(0xDB, "VoltageNotRegulated");
        batt.put(0xDC, "MasterMode");

        batt.put(0xF0, "ChargerSelectorSupport");
        batt.put(0xF1, "ChargerSpec");
        batt.put(0xF2, "Level2");
        batt.put(0xF3, "Level3");

        // Registered under 0x85; a usage missing here also falls back to "U_" plus its hex ID.
        USAGE_TABLE.put(0x85, batt);

        // Names for the vendor page; usageName also reaches this map for page 0x00FF through its
        // fallback branch.
        Map<Integer, String> vendor = new HashMap<>();

        // Generic / system
        vendor.put(0x00, "Undefined");
        vendor.put(0x01, "STS");
        vendor.put(0x02, "Environment");
        vendor.put(0x03, "Statistic");
        vendor.put(0x04, "StatisticSystem");

        // Collection
        vendor.put(0x10, "Phase");
        vendor.put(0x11, "PhaseID");
        vendor.put(0x12, "Chopper");
        vendor.put(0x13, "ChopperID");
        vendor.put(0x14, "Inverter");
        vendor.put(0x15, "InverterID");
        vendor.put(0x16, "Rectifier");
        vendor.put(0x17, "RectifierID");
        vendor.put(0x18, "LCMSystem");
        vendor.put(0x19, "LCMSystemID");
        vendor.put(0x1A, "LCMAlarm");
        vendor.put(0x1B, "LCMAlarmID");
        vendor.put(0x1C, "HistorySystem");
        vendor.put(0x1D, "HistorySystemID");
        vendor.put(0x1E, "Event");
        vendor.put(0x1F, "EventID");
        vendor.put(0x20, "CircuitBreaker");
        vendor.put(0x21, "TransferForbidden");
        vendor.put(0x22, "Alarm");
        vendor.put(0x23, "Dephasing");
        vendor.put(0x24, "BypassBreaker");
        vendor.put(0x25, "PowerModule");
        vendor.put(0x26, "PowerRate");
        vendor.put(0x27, "PowerSource");
        vendor.put(0x28, "CurrentPowerSource");
        vendor.put(0x29, "RedundancyLevel");
        vendor.put(0x2A, "RedundancyLost");
        vendor.put(0x2B, "AvailablePowerSource");
        vendor.put(0x2C, "ProtectionLost");
        vendor.put(0x2D, "ConfigurationFailure");
        vendor.put(0x2E, "CompatibilityFailure");

        // ===== Control =====
        vendor.put(0x40, "Type");
        vendor.put(0x41, "ConverterType");
        vendor.put(0x42, "FrequencyConverterMode");
        vendor.put(0x43, "AutomaticRestart");
        vendor.put(0x44, "ForcedReboot");
        vendor.put(0x45, "TestPeriod");
        vendor.put(0x46, "EnergySaving");
        vendor.put(0x47, "StartOnBattery");
        vendor.put(0x48, "Schedule");
        vendor.put(0x49, "DeepDischargeProtection");
        vendor.put(0x4A, "ShortCircuit");
        vendor.put(0x4B, "ExtendedVoltageMode");
        vendor.put(0x4C, "SensitivityMode");
        vendor.put(0x4D, "RemainingCapacityLimitSetting");
        vendor.put(0X4E, "ExtendedFrequencyMode");
        vendor.put(0X4F, "FrequencyConverterModeSetting");
        vendor.put(0X50, "LowVoltageBoostTransfer");
        vendor.put(0X51, "HighVoltageBoostTransfer");
        vendor.put(0X52, "LowVoltageBuckTransfer");
        vendor.put(0X53, "HighVoltageBuckTransfer");
        vendor.put(0X54, "OverloadTransferEnable");
        vendor.put(0X55, "OutOfToleranceTransferEnable");
        vendor.put(0X56, "ForcedTransferEnable");
        vendor.put(0X57, "LowVoltageBypassTransfer");
        vendor.put(0X58, "HighVoltageBypassTransfer");
        vendor.put(0X59, "FrequencyRangeBypassTransfer");
        vendor.put(0X5A, "LowVoltageEcoTransfer");
        vendor.put(0X5B, "HighVoltageEcoTransfer");
        vendor.put(0X5C, "FrequencyRangeEcoTransfer");
        vendor.put(0X5D, "ShutdownTimer");
        vendor.put(0X5E, "StartupTimer");
        vendor.put(0X5F, "RestartLevel");

        // ===== Flags / alarms =====
        vendor.put(0x60, "PhaseOutOfRange");
        vendor.put(0x61, "CurrentLimitation");
        vendor.put(0x62, "ThermalOverload");
        vendor.put(0x63, "SynchroSource");
        vendor.put(0x64, "FuseFault");
        vendor.put(0x65, "ExternalProtectedTransfert");
        vendor.put(0x66, "ExternalForcedTransfert");
        vendor.put(0x67, "Compensation");
        vendor.put(0x68, "EmergencyStop");
        vendor.put(0x69, "PowerFactor");
        vendor.put(0x6A, "PeakFactor");
        vendor.put(0x6B, "ChargerType");
        vendor.put(0x6C, "HighPositiveDCBusVoltage");
        vendor.put(0x6D, "LowPositiveDCBusVoltage");
        vendor.put(0x6E, "HighNegativeDCBusVoltage");
        vendor.put(0x6F, "LowNegativeDCBusVoltage");
        vendor.put(0x70, "FrequencyRangeTransfer");
        vendor.put(0x71, "WiringFaultDetection");
        vendor.put(0x72, "ControlStandby");
        vendor.put(0x73, "ShortCircuitTolerance");
        vendor.put(0x74, "VoltageTooHigh");
        vendor.put(0x75, "VoltageTooLow");
        vendor.put(0x76, "DCBusUnbalanced");
        vendor.put(0x77, "FanFailure");
        vendor.put(0x78, "WiringFault");
        vendor.put(0x79, "Floating");
        vendor.put(0x7A, "OverCurrent");
        vendor.put(0x7B, "RemainingActivePower");
        vendor.put(0x7C, "Energy");
        vendor.put(0x7D, "Threshold");
        vendor.put(0x7E, "OverThreshold");

        // ===== Config / ambient =====
        vendor.put(0x80, "Sensor");
        vendor.put(0x81, "LowHumidity");
        vendor.put(0x82, "HighHumidity");
        vendor.put(0x83, "LowTemperature");
        vendor.put(0x84, "HighTemperature");
        vendor.put(0x85, "ECOControl");
        vendor.put(0x86, "Efficiency");
        vendor.put(0x87, "ABMEnable");
        vendor.put(0x88, "NegativeCurrent");
        vendor.put(0X89, "AutomaticStart");

        // ===== Counters / timers =====
        vendor.put(0x90, "Count");
        vendor.put(0x91, "Timer");
        vendor.put(0x92, "Interval");
        vendor.put(0x93, "TimerExpired");
        vendor.put(0x94, "Mode");
        vendor.put(0x95, "Country");
        vendor.put(0x96, "State");
        vendor.put(0x97, "Time");
        vendor.put(0x98, "Code");
        vendor.put(0x99, "DataValid");
        vendor.put(0x9A, "ToggleTimer");
        vendor.put(0x9B, "BypassTransferDelay");
        vendor.put(0x9C, "HysteresysVoltageTransfer");
        vendor.put(0x9D, "SlewRate");

        // ===== Misc =====
        vendor.put(0xA0, "PDU");
        vendor.put(0xA1, "Breaker");
        vendor.put(0xA2, "BreakerID");
        vendor.put(0xA3, "OverVoltage");
        // Lowercase, so parse's check against "Undefined" does not match it and a field with this
        // usage gets ".undefined" appended to its path.
        vendor.put(0xA4, "undefined");
        vendor.put(0xA5, "OverEnergy");
        vendor.put(0xA6, "OverHumidity");
        vendor.put(0xA7, "ConfigurationReset");
        vendor.put(0xA8, "Level");
        vendor.put(0xA9, "PDUType");
        vendor.put(0xAA, "ReactivePower");
        vendor.put(0xAB, "Pole");
        vendor.put(0xAC, "PoleID");
        vendor.put(0xAD, "Reset");
        vendor.put(0xAE, "WatchdogReset");

        vendor.put(0xE0, "COPIBridge");

        // ===== Strings =====
        vendor.put(0xF0, "iModel");
        vendor.put(0xF1, "iVersion");
        vendor.put(0xF2, "iTechnicalLevel");
        vendor.put(0xF3, "iPartNumber");
        vendor.put(0xF4, "iReferenceNumber");
        vendor.put(0xF5, "iGang");

        // Stored under 0xFFFF; a two-byte Usage Page item with both bytes 0xFF gives 0xFFFF
        // because parse masks each byte with 0xFF before shifting, so no sign extension happens.
        USAGE_TABLE.put(0xFFFF, vendor);
    }

    // ---------------- EXTRACT ----------------

    static long extract(byte[] report, int bitOffset, int bitSize) {
        // Builds the result least significant bit first: result bit i comes from bit (bitOffset +
        // i) of the report, with bits numbered from bit 0 of byte 0 upward. For report {0x34,
        // 0x12}, offset 4 and size 8 the result is 0x23.
        long val = 0;

        // A bitSize of zero skips the loop and returns 0.
        for (int i = 0; i < bitSize; i++) {
            int pos = bitOffset + i;
            // Byte index and bit-within-byte come from the absolute bit position; position 13 is
            // byte 1, bit 5.
            int byteIndex = pos / 8;
            int bitIndex = pos % 8;

            // Bits past the end of the report are not read, so a field that runs off a short
            // report keeps zeros in its high bits.
            if (byteIndex >= report.length)
                break;

            // Shifting the sign-extended byte right and masking with 1 still picks the right bit,
            // because bitIndex is at most 7 and the mask drops every higher bit.
            int bit = (report[byteIndex] >> bitIndex) & 1;
            // Only OR is applied, so the result is never sign-extended; a full 16-bit field of
            // 0xFFFF comes back as 65535.
            val |= ((long) bit) << i;
        }
        return val;
    }

    // ---------------- USAGE NAME ----------------

    static String usageName(int usagePage, int usage) {

        // A page not in USAGE_TABLE gives null here and goes straight to the fallback branches
        // below.
        Map<Integer, String> map = USAGE_TABLE.get(usagePage);

        if (map != null) {
            String name = map.get(usage);
            if (name != null)
                return name;
        }

        // fallback vendor
        if (usagePage == 0xFFFF || usagePage == 0x00FF) {

            // Reached when the page's own map has no name for the usage, or, for 0x00FF, because
            // that page has no map of its own.
            Map<Integer, String> vendor = USAGE_TABLE.get(0xFFFF);

            if (vendor != null) {
                String name = vendor.get(usage);
                if (name != null)
                    return name;
            }

            // %02X pads to two hex digits but does not cut off longer values: usage 0x5 gives
            // "Vendor_05" and usage 0x1FF gives "Vendor_1FF".
            return "Vendor_" + String.format("%02X", usage);
        }

        // Any other page with an unknown usage ends up here, for example page 0x84 with usage 0x99
        // gives "U_99"; this method never returns null.
        return "U_" + String.format("%02X", usage);
    }

    // ---------------- PARSER ----------------

    static Map<String, Field> parse(byte[] desc) {

        // Keyed by "reportId_path"; LinkedHashMap keeps fields in the order the descriptor first
        // produces them, which is the order main prints.
        Map<String, Field> fields = new LinkedHashMap<>();
        // Running bit counters, keyed either by a bare report ID or by reportId * 16 + tag; main
        // items read only the second form.
        Map<Integer, Integer> offsets = new HashMap<>();

        // Names of the open collections, outermost at the bottom; a collection whose name equals
        // the current top is not pushed again.
        Stack<String> tree = new Stack<>();
        // One entry per open collection, true when that collection pushed a name onto tree.
        Stack<Boolean> pushed = new Stack<>();

        // These defaults apply until the matching global item appears: report ID 0 for a
        // descriptor without Report ID items, 8-bit fields, one count and page 0.
        int reportId = 0;
        int reportSize = 8;
        int reportCount = 1;
        int usagePage = 0;

        // Local Usage values collected since the last Collection or main data item; cleared by
        // both.
        List<Integer> usages = new ArrayList<>();

        int i = 0;

        while (i < desc.length) {

            // Masking with 0xFF turns the signed Java byte into the unsigned prefix value 0 to
            // 255.
            int prefix = desc[i++] & 0xFF;

            // The prefix splits into size code (bits 0-1), type (bits 2-3) and tag (bits 4-7);
            // prefix 0x95 gives size code 1, type 1 and tag 9, so one data byte follows and it
            // sets reportCount.
            int sizeCode = prefix & 0x03;
            int type = (prefix >> 2) & 0x03;
            int tag = (prefix >> 4) & 0x0F;

            // Size code 3 means four data bytes, while codes 0, 1 and 2 mean that many bytes.
            int size = (sizeCode == 3) ? 4 : sizeCode;

            int value = 0;

            // Data bytes are little-endian: bytes 0x34 and 0x12 give 0x1234. The loop also stops
            // at the end of the array, so a cut-off final item keeps only the bytes that exist.
            for (int j = 0; j < size && i < desc.length; j++) {
                value |= (desc[i++] & 0xFF) << (8 * j);
            }

            // Global items
            if (type == 1) {

                // Only these four global tags change parser state; every other global item is read
                // and skipped.
                switch (tag) {

                    case 0x0:
                        usagePage = value;
                        break;

                    case 0x7:
                        reportSize = value;
                        break;

                    case 0x8:
                        reportId = value;
                        // putIfAbsent keeps an existing entry, so declaring the same report ID
                        // again does not reset anything.
                        offsets.putIfAbsent(reportId, 0);
                        break;

                    case 0x9:
                        reportCount = value;
                        break;
                }
            }

            // Local
            else if (type == 2) {

                // Only the plain Usage tag is collected; other local items, including usage
                // ranges, add nothing to the list.
                if (tag == 0x0) {
                    usages.add(value);
                }
            }

            // Main items
            else if (type == 0) {

                if (tag == 0xA) { // Collection

                    // A collection is named after its first usage only; with no usage it uses ID
                    // 0, which on a mapped page resolves to "Undefined" and is pushed under that
                    // name.
                    int u = usages.isEmpty() ? 0 : usages.get(0);

                    // usagePage is the current global value, so the collection is named on
                    // whatever page was last set, even one set several items earlier.
                    String name = usageName(usagePage, u);

                    // Nested collections with the same name collapse: opening PowerSummary inside
                    // PowerSummary leaves the path at "…PowerSummary" instead of
                    // "…PowerSummary.PowerSummary".
                    boolean push = tree.isEmpty() || !tree.peek().equals(name);
                    if (push) {
                        tree.push(name);
                    }
                    pushed.push(push);

                    // Usages listed before a Collection belong to it alone and must not leak into
                    // the first data item inside it.
                    usages.clear();
                }

                else if (tag == 0xC) { // End Collection
                    // An End Collection with no matching open collection is ignored, and tree is
                    // popped only when the matching Collection pushed a name.
                    if (!pushed.isEmpty() && pushed.pop())
                        tree.pop();
                }

                else if (tag == 0x8 || tag == 0x9 || tag == 0xB) {

                    // This is the start of the item. Every field it creates is placed relative to
                    // this value, not to the running counter. Input, Output and Feature reports of
                    // one report ID are separate reports, so each kind keeps its own counter.
                    int offset = offsets.getOrDefault(reportId * 16 + tag, 0);

                    // One pass per report count, so a count of zero creates no fields while the
                    // counter below still moves by zero bits.
                    for (int idx = 0; idx < reportCount; idx++) {

                        // When there are fewer usages than counts, the last usage repeats: usages
                        // [A, B] with count 3 give A, B, B, so the third count maps to B's key.
                        int u = usages.isEmpty() ? 0 : usages.get(Math.min(idx, usages.size() - 1));

                        // ---- PATH ----
                        StringBuilder path = new StringBuilder();

                        // java.util.Stack iterates from bottom to top, so names join outermost
                        // first, for example "UPS.PowerSummary".
                        for (String s : tree) {
                            if (path.length() > 0)
                                path.append(".");
                            path.append(s);
                        }

                        // With no collection open the path still starts with "UPS", so top-level
                        // items share that prefix.
                        if (path.length() == 0)
                            path.append("UPS");

                        // The data item uses the same global usagePage as the collections around
                        // it.
                        String name = usageName(usagePage, u);

                        // A usage named exactly "Undefined" adds nothing, so such a field's path
                        // is just its collections and may match another field's key.
                        if (name != null && !name.equals("Undefined")) {
                            if (path.length() > 0)
                                path.append(".");
                            path.append(name);
                        }

                        // The report ID keeps fields of different reports apart: report 40 with
                        // path "UPS.PowerSummary.Voltage" gets key "40_UPS.PowerSummary.Voltage".
                        String key = reportId + "_" + path;

                        Field f = fields.get(key);

                        // Only the first item to produce a key fixes its offset and size. A later
                        // Input, Output or Feature item with the same usage in the same report
                        // only adds its flag below.
                        if (f == null) {

                            f = new Field();

                            f.reportId = reportId;
                            // Each count sits reportSize bits after the previous one: start offset
                            // 24, size 16 and usages [Voltage, Current] put Voltage at 24 and
                            // Current at 40.
                            f.offset = offset + idx * reportSize;
                            f.size = reportSize;
                            f.path = path.toString();

                            fields.put(key, f);
                        }

                        // Flags are set whether the field was created just now or earlier, so one
                        // field can carry several kinds.
                        if (tag == 0x8)
                            f.hasInput = true;
                        if (tag == 0xB)
                            f.hasFeature = true;
                        if (tag == 0x9)
                            f.hasOutput = true;
                    }

                    // The counter moves past the whole item (size × count bits), also when its
                    // fields already exist. When several counts repeat one usage, only idx 0
                    // makes a field: with Report Size 8, Count 10 and one usage, the field covers
                    // bits 0-7 while the next item starts at bit 80.
                    offsets.put(reportId * 16 + tag, offset + reportSize * reportCount);

                    // Local usages apply to one main item only; global state such as page, size,
                    // count and report ID carries over to later items.
                    usages.clear();
                }
            }
        }

        // Unclosed collections at the end of the descriptor are simply dropped with the local
        // stacks.
        return fields;
    }

    // ---------------- UNIT ----------------

    static double applyUnit(String path, long value) {

        // The first matching substring wins, so order matters: "UPS.PowerSummary.Voltage" matches
        // "Voltage" before "Power" and 2300 becomes 230.0.
        if (path.contains("Voltage"))
            return value / 10.0;

        // Any path containing "Current" is scaled, such as "ConfigCurrent", and so is a status
        // path with the word in it.
        if (path.contains("Current"))
            return value / 10.0;

        if (path.contains("Frequency"))
            return value / 10.0;

        if (path.contains("Temperature"))
            return value / 10.0;

        // Paths with "Power" but none of the words above keep their value, only turned into a
        // double.
        if (path.contains("Power"))
            return value / 1.0;

        // Anything unmatched is returned unscaled, widened from long to double.
        return value;
    }

    // ---------------- FORMAT ----------------

    static String formatValue(Field f, long value) {

        // Checked first, so a flag inside a PresentStatus collection prints "true" or "false" even
        // when its own name contains "Voltage" or "Switch".
        if (f.path.contains("PresentStatus"))
            return value != 0 ? "true" : "false";

        // Matches every usage name containing "Switch", such as SwitchOnControl, SwitchOffControl,
        // SwitchOnOff and Switchable, for any non-zero value.
        if (f.path.contains("Switch"))
            return value != 0 ? "ON" : "OFF";

        // Scaled by ten like applyUnit; value 2301 prints "230.1 V", and 2300 prints "230.0 V"
        // through Java's double-to-string.
        if (f.path.contains("Voltage"))
            return (value / 10.0) + " V";

        if (f.path.contains("Current"))
            return (value / 10.0) + " A";

        if (f.path.contains("Frequency"))
            return (value / 10.0) + " Hz";

        if (f.path.contains("Temperature"))
            return (value / 10.0) + " °C";

        // Percent values are printed as the raw integer, with no scaling.
        if (f.path.contains("PercentLoad"))
            return value + " %";

        // Paths that match none of the checks print the bare decimal value, so a negative long
        // keeps its sign.
        return String.valueOf(value);
    }

    // ---------------- MAIN ----------------

    public static final byte[] DESCRIPTOR = { 5, -124, 9, 4, -95, 1, 9, 16, -95, 0, 9, 18, -95, 0, 9, 90, -123, 40, 117, 8,
                -107, 1, 21, 0, 38, -1, 0, 101, 0, 85, 0, -79, -126, 9, 19, -123, 32, -79, 3, 6,
                -1, -1, 9, -112, -123, 33, -79, -126, 5, -123, 9, -125, -123, 35, 117, 32, 39, -1, -1, -1,
                127, 103, 1, 16, 16, 0, -79, -126, 5, -124, 9, 2, -95, 2, 9, 96, -123, 39, 117, 8,
                38, -1, 0, 101, 0, -79, -125, 9, 96, -127, -125, 5, -123, 9, 65, -123, 37, -79, -125, 9,
                65, -127, -125, -64, 5, -124, 9, 88, -123, 36, -79, -126, -64, 9, 17, -123, 32, -79, 3, 9,
                20, -95, 0, 9, 21, -79, 3, 6, -1, -1, 9, 107, -123, 38, -79, -125, 5, -124, 9, 65,
                -123, 26, 103, 1, 0, 16, 0, 85, 15, -79, -126, 9, 2, -95, 2, 6, -1, -1, 9, 121,
                -123, 39, 101, 0, 85, 0, -79, -125, 9, 121, -127, -125, 5, -124, 9, 98, -79, -125, 9, 98,
                -127, -125, 9, 109, -79, -125, 9, 109, -127, -125, 6, -1, -1, 9, 116, -79, -125, 9, 116, -127,
                -125, 9, 117, -79, -125, 9, 117, -127, -125, -64, 9, -23, -123, 38, -79, -125, -64, -64, 9, -32,
                -123, -2, -107, 10, 39, -1, -1, -1, 127, -79, -126, 9, -32, -123, -1, -107, -1, -79, -126, 5,
                -124, 9, 30, -95, -127, 9, 66, -123, 20, -107, 1, 38, -1, 0, 102, 1, -16, -79, -125, 9,
                64, 103, 33, -47, -16, 0, 85, 7, -79, -125, 9, 31, -123, 11, 101, 0, 85, 0, -79, 3,
                -64, 9, 30, -95, -124, 9, 68, -123, 116, 117, 16, 39, -1, -1, 0, 0, 102, 33, -47, 85,
                7, -79, -125, 9, 67, -79, -125, 9, 66, -123, 13, 117, 8, 38, -1, 0, 102, 1, -16, 85,
                0, -79, -126, 9, 64, -123, 114, 117, 16, 39, -1, -1, 0, 0, 103, 33, -47, -16, 0, 85,
                7, -79, -126, 9, 31, -123, 11, 117, 8, 38, -1, 0, 101, 0, 85, 0, -79, 3, -64, 9,
                24, -95, 0, 9, 32, -95, -127, 9, 31, -123, -128, -79, 3, 6, -1, -1, 9, -70, -123, 21,
                -79, 3, 5, -124, 9, 33, -123, -128, -79, 3, 9, 2, -95, 2, 9, 108, -79, 3, 9, 107,
                -123, -126, -79, -125, 9, 107, -127, -125, -64, 6, -1, -1, 9, 93, -123, -110, 117, 32, 39, -1,
                -1, -1, 127, 102, 1, 16, -79, -126, 9, 94, -123, -109, -79, -126, 9, -23, -123, -125, 117, 8,
                38, -1, 0, 101, 0, -79, -125, -64, 5, -124, 9, 32, -95, -126, 6, -1, -1, 9, 67, -123,
                -127, -79, -125, 5, -124, 9, 87, -123, -115, 117, 32, 21, -1, 39, -1, -1, -1, 127, 102, 1,
                16, -79, -126, 9, 86, -123, -112, -79, -126, 9, 31, -123, -127, 117, 8, 21, 0, 38, -1, 0,
                101, 0, -79, 3, 6, -1, -1, 9, -70, -123, 21, -79, 3, 5, -124, 9, 33, -123, -127, -79,
                3, 9, 2, -95, 2, 9, 108, -79, 3, 9, 107, -123, -126, -79, -125, 9, 107, -127, -125, -64,
                5, -123, 9, 41, -123, -124, -79, -126, 6, -1, -1, 9, 93, -123, -121, 117, 32, 39, -1, -1,
                -1, 127, 102, 1, 16, -79, -126, 9, 94, -123, -118, -79, -126, 9, -23, -123, -125, 117, 8, 38,
                -1, 0, 101, 0, -79, -125, -64, -64, 5, -124, 9, 22, -95, 0, 6, -1, -1, 9, 18, -95,
                0, 9, 19, -123, 64, -79, 3, 5, -124, 9, 2, -95, 2, 9, 98, -123, 77, -79, -125, 9,
                98, -127, -125, -64, 9, 54, -123, 66, 117, 16, 39, -1, -1, 0, 0, 103, 1, 0, 1, 0,
                -79, -125, -64, 6, -1, -1, 9, 65, -123, 74, 117, 8, 38, -1, 0, 101, 0, -79, 3, 9,
                66, -123, 76, -79, -125, 9, 79, -123, 75, -79, -126, 5, -124, 9, 26, -95, -127, 6, -1, -1,
                9, 67, -123, 115, -79, -126, 5, -124, 9, 31, -123, 48, -79, 3, 9, 50, -123, 49, 117, 16,
                39, -1, -1, 0, 0, 102, 1, -16, 85, 15, -79, -125, 9, 27, -123, 48, 117, 8, 38, -1,
                0, 101, 0, 85, 0, -79, 3, 9, 2, -95, 2, 9, 100, -123, 50, -79, -125, 9, 100, -127,
                -125, 6, -1, -1, 9, 100, -79, -125, 9, 100, -127, -125, 5, -124, 9, 98, -79, -125, 9, 98,
                -127, -125, 9, 109, -79, -125, 9, 109, -127, -125, 9, 99, -79, -125, 9, 99, -127, -125, 6, -1,
                -1, 9, 116, -79, -125, 9, 116, -127, -125, 9, 117, -79, -125, 9, 117, -127, -125, 9, 120, -79,
                -125, 9, 120, -127, -125, -64, 5, -124, 9, 48, -123, 49, 117, 16, 39, -1, -1, 0, 0, 103,
                33, -47, -16, 0, 85, 6, -79, -125, 6, -1, -1, 9, 113, -123, 61, 117, 8, 38, -1, 0,
                101, 0, 85, 0, -79, -126, -64, 5, -124, 9, 26, -95, -126, 6, -1, -1, 9, 114, -123, 82,
                -79, -126, 5, -124, 9, 49, -123, 58, 117, 16, 39, -1, -1, 0, 0, 103, 1, 0, 16, 0,
                85, 15, -79, -125, 9, 31, -123, 48, 117, 8, 38, -1, 0, 101, 0, 85, 0, -79, 3, 6,
                -1, -1, 9, 86, -123, 54, -79, -126, 5, -124, 9, 50, -123, 58, 117, 16, 39, -1, -1, 0,
                0, 102, 1, -16, 85, 15, -79, -125, 9, 27, -123, 48, 117, 8, 38, -1, 0, 101, 0, 85,
                0, -79, 3, 9, 2, -95, 2, 9, 100, -123, 56, -79, -125, 9, 100, -127, -125, 9, 97, -79,
                -125, 9, 97, -127, -125, 9, 101, -123, 59, -79, -125, 9, 101, -127, -125, 6, -1, -1, 9, 96,
                -123, 56, -79, -125, 9, 96, -127, -125, 5, -124, 9, 109, -79, -125, 9, 109, -127, -125, 9, 99,
                -123, 59, -79, -125, 9, 99, -127, -125, -64, 6, -1, -1, 9, 49, -123, 44, -79, -126, 5, -124,
                9, 108, -123, 45, -79, -126, 9, 81, -123, 79, -79, -126, 9, 80, -123, 89, -79, -126, 9, 48,
                -123, 58, 117, 16, 39, -1, -1, 0, 0, 103, 33, -47, -16, 0, 85, 6, -79, -125, -64, 9,
                26, -95, -125, 9, 31, -123, 48, 117, 8, 38, -1, 0, 101, 0, 85, 0, -79, 3, 9, 27,
                -79, 3, 9, 2, -95, 2, 6, -1, -1, 9, 100, -123, 59, -79, -125, 9, 100, -127, -125, 5,
                -124, 9, 109, -79, -125, 9, 109, -127, -125, -64, 6, -1, -1, 9, 71, -123, 55, -79, -126, -64,
                5, -124, 9, 26, -95, -123, 9, 31, -123, 48, -79, 3, 9, 27, -79, 3, 9, 2, -95, 2,
                9, 109, -123, 59, -79, -125, 9, 109, -127, -125, -64, 9, 108, -123, 63, -79, -126, -64, 6, -1,
                -1, 9, 20, -95, 0, 9, 21, -123, 64, -79, 3, 5, -124, 9, 2, -95, 2, 6, -1, -1,
                9, 97, -123, 65, -79, -125, 9, 97, -127, -125, 5, -124, 9, 98, -79, -125, 9, 98, -127, -125,
                9, 101, -79, -125, 9, 101, -127, -125, 9, 103, -79, -125, 9, 103, -127, -125, 9, 109, -79, -125,
                9, 109, -127, -125, 6, -1, -1, 9, 116, -79, -125, 9, 116, -127, -125, 9, 117, -79, -125, 9,
                117, -127, -125, -64, 5, -124, 9, 54, -123, 66, 117, 16, 39, -1, -1, 0, 0, 103, 1, 0,
                1, 0, -79, -125, -64, 9, 28, -95, 0, 9, 52, 102, 33, -47, 85, 7, -79, -125, 9, 51,
                -79, -125, 9, 49, 103, 1, 0, 16, 0, 85, 15, -79, -125, 9, 31, -123, 64, 117, 8, 38,
                -1, 0, 101, 0, 85, 0, -79, 3, 6, -1, -1, 9, 68, -95, 0, 5, -124, 9, 108, -123,
                67, -79, -126, 6, -1, -1, 9, -111, 102, 1, 16, -79, -126, -64, 5, -124, 9, 50, -123, 66,
                117, 16, 39, -1, -1, 0, 0, 102, 1, -16, 85, 15, -79, -125, 6, -1, -1, 9, 89, -123,
                68, 117, 8, 38, -1, 0, 101, 0, 85, 0, -79, -126, 9, 88, -123, 70, 117, 16, 39, -1,
                -1, 0, 0, 103, 33, -47, -16, 0, 85, 7, -79, -126, 5, -124, 9, 84, -123, 90, -79, -125,
                6, -1, -1, 9, -100, -123, 106, 117, 8, 38, -1, 0, -79, -126, 9, 87, -123, 69, 117, 16,
                39, -1, -1, 0, 0, -79, -126, 5, -124, 9, 83, -123, 90, -79, -125, 9, 29, -123, 64, 117,
                8, 38, -1, 0, 101, 0, 85, 0, -79, 3, 9, 101, -95, 0, 6, -1, -1, 9, -108, -123,
                81, -79, -126, -64, 5, -124, 9, 101, -95, -127, 9, 2, -95, 2, 6, -1, -1, 9, 126, -123,
                73, -79, -125, 9, 126, -127, -125, -64, 9, 125, -123, 83, -79, -126, -64, 5, -124, 9, 101, -95,
                -126, 9, 2, -95, 2, 6, -1, -1, 9, 126, -123, 73, -79, -125, 9, 126, -127, -125, -64, 9,
                125, -123, 84, -79, -125, -64, 9, 105, -123, 66, -79, -125, 5, -124, 9, 2, -95, 2, 6, -1,
                -1, 9, -98, -123, 73, -79, -125, 9, -98, -127, -125, 9, 74, -79, -125, 9, 74, -127, -125, -64,
                5, -124, 9, 48, -123, 66, 117, 16, 39, -1, -1, 0, 0, 103, 33, -47, -16, 0, 85, 6,
                -79, -125, -64, 9, 23, -123, 64, 117, 8, 38, -1, 0, 101, 0, 85, 0, -79, 3, 6, -1,
                -1, 9, 22, -95, 0, 9, 16, -95, -127, 5, -124, 9, 48, -123, 46, 117, 16, 39, -1, -1,
                0, 0, 103, 33, -47, -16, 0, 85, 7, -79, -125, -64, 6, -1, -1, 9, 16, -95, -126, 5,
                -124, 9, 48, 22, 1, -128, 38, -1, 127, -79, -125, -64, 9, 2, -95, 2, 6, -1, -1, 9,
                118, -123, 78, 117, 8, 21, 0, 38, -1, 0, 101, 0, 85, 0, -79, -125, 9, 118, -127, -125,
                9, 110, -79, -125, 9, 110, -127, -125, 9, 108, -79, -125, 9, 108, -127, -125, 5, -124, 9, 98,
                -79, -125, 9, 98, -127, -125, 6, -1, -1, 9, 111, -79, -125, 9, 111, -127, -125, 9, 109, -79,
                -125, 9, 109, -127, -125, 9, 74, -79, -125, 9, 74, -127, -125, -64, 5, -124, 9, 54, -123, 66,
                117, 16, 39, -1, -1, 0, 0, 103, 1, 0, 1, 0, -79, -125, -64, 6, -1, -1, 9, 64,
                -123, 74, 117, 8, 38, -1, 0, 101, 0, -79, 3, -64, 5, -124, 9, 36, -95, 0, 6, -1,
                -1, 9, 34, -95, 0, 9, -104, -123, 7, 117, 16, 39, -1, -1, 0, 0, -79, -125, 9, -105,
                117, 32, 39, -1, -1, -1, 127, 102, 1, 16, -79, -125, -64, 5, -124, 9, 90, -123, 19, 117,
                8, 38, -1, 0, 101, 0, -79, -126, 5, -123, 9, -115, -123, 12, -79, 3, 9, 44, -79, 3,
                6, -1, -1, 9, -104, -123, 11, -79, -125, 5, -124, 9, 64, -123, 13, 117, 16, 39, -1, -1,
                0, 0, 103, 33, -47, -16, 0, 85, 7, -79, 3, 6, -1, -1, 9, -107, -123, 11, 117, 8,
                38, -1, 0, 101, 0, 85, 0, -79, 3, 5, -124, 9, 87, -123, 9, 117, 32, 21, -1, 39,
                -1, -1, -1, 127, 102, 1, 16, -79, -126, 9, 86, -123, 10, -79, -126, 5, -123, 9, -125, -123,
                12, 117, 8, 21, 0, 38, -1, 0, 101, 0, -79, 3, 5, -124, 9, 31, -123, 11, -79, 3,
                5, -123, 9, 103, -123, 12, -79, 3, 9, -119, -123, 16, -79, 3, 5, -124, 9, -3, -79, 3,
                6, -1, -1, 9, -16, -79, 3, 5, -123, 9, -113, -79, 3, 6, -1, -1, 9, -13, -79, 3,
                5, -124, 9, -2, -79, 3, 6, -1, -1, 9, -12, -79, 3, 5, -124, 9, -1, -79, 3, 6,
                -1, -1, 9, -15, -79, 3, 9, -108, -123, 7, -79, -125, 5, -124, 9, 53, -79, -125, 9, 37,
                -123, 11, -79, 3, 9, 2, -95, 2, 5, -123, 9, -48, -123, 1, -79, -125, 9, -48, -127, -125,
                9, 66, -79, -125, 9, 66, -127, -125, 9, 68, -79, -125, 9, 68, -127, -125, 5, -124, 9, 115,
                -123, 3, -79, -125, 9, 115, -127, -125, 6, -1, -1, 9, 46, -79, -125, 9, 45, -123, 1, -79,
                -125, 9, 45, -127, -125, 5, -123, 9, 69, -79, -125, 9, 69, -127, -125, 6, -1, -1, 9, 104,
                -123, 3, -79, -125, 9, 104, -127, -125, 9, 119, -79, -125, 9, 119, -127, -125, 5, -124, 9, 97,
                -123, 1, -79, -125, 9, 97, -127, -125, 9, 98, -123, 2, -79, -125, 9, 98, -127, -125, 5, -123,
                9, 75, -79, -125, 9, 75, -127, -125, 5, -124, 9, 101, -79, -125, 9, 101, -127, -125, 9, 103,
                -123, 3, -79, -125, 9, 103, -127, -125, 9, 105, -123, 2, -79, -125, 9, 105, -127, -125, 9, 108,
                -123, 5, -79, -126, 9, 108, -127, -126, 6, -1, -1, 9, -82, -123, 2, -79, -125, 9, -82, -127,
                -125, -64, 5, -123, 9, 102, -123, 6, -79, -125, 9, 102, -127, -125, 9, 41, -123, 8, -79, -125,
                6, -1, -1, 9, 77, -123, 18, -79, -126, 5, -123, 9, 42, -123, 23, 117, 16, 39, -1, -1,
                0, 0, 102, 1, 16, -79, -126, 6, -1, -1, 9, 95, -123, 14, 117, 8, 38, -1, 0, 101,
                0, -79, -126, 5, -123, 9, 104, -123, 6, 117, 32, 39, -1, -1, -1, 127, 102, 1, 16, -79,
                -125, 9, 104, -127, -125, 6, -1, -1, 9, 72, -123, 17, 117, 8, 38, -1, 0, 101, 0, -79,
                -126, 9, -23, -123, 7, -79, -125, 5, -124, 9, 54, 117, 16, 39, -1, -1, 0, 0, 103, 1,
                0, 1, 0, -79, -125, 6, -1, -1, 9, -105, -123, 41, 117, 32, 39, -1, -1, -1, 127, 102,
                1, 16, -79, -126, 9, -111, -123, 7, -79, -125, 5, -124, 9, 48, 117, 16, 39, -1, -1, 0,
                0, 103, 33, -47, -16, 0, 85, 6, -79, -125, -64, 6, -1, -1, 9, -27, -95, 0, 9, 48,
                -95, 0, 5, -124, 9, 26, -95, 0, 6, -1, -1, 9, -112, -123, 32, 117, 8, 38, -1, 0,
                101, 0, 85, 0, -79, 3, -64, 5, -124, 9, 26, -95, -124, 6, -1, -1, 9, -104, -123, 92,
                -79, -126, 9, -88, -79, -126, 5, -124, 9, 2, -95, 2, 6, -1, -1, 9, -106, -123, 95, -79,
                -125, -64, 9, -111, -123, 92, 117, 16, 39, -1, -1, 0, 0, 102, 1, 16, -79, -126, -64, 5,
                -124, 9, 28, -95, 0, 6, -1, -1, 9, -112, -123, 32, 117, 8, 38, -1, 0, 101, 0, -79,
                3, -64, 5, -124, 9, 28, -95, -123, 6, -1, -1, 9, -104, -123, 96, -79, -126, -64, -64, 9,
                -26, -95, 0, 9, -25, -123, 52, -79, -126, -64, 5, -124, 9, 116, -95, 0, 9, 117, -95, 0,
                9, 108, -123, 120, -79, -126, -64, 9, 118, -95, 0, 9, 108, -123, 121, -79, -126, -64, -64, 6,
                -1, -1, 9, -31, -95, 0, 9, 38, -123, 32, -79, 3, -64, -64, -64 };

    public static void main(String[] args) {

        // parse is given the shared static array directly.
        byte[] descriptor = DESCRIPTOR;
        Map<String, Field> fields = parse(descriptor);

        // Iterates in first-creation order because parse returns a LinkedHashMap.
        for (Field f : fields.values()) {
            // Fields with any fallback-named part are skipped, including those under an unnamed
            // collection, since the path holds every segment.
            if (f.path.contains("Vendor_") || f.path.contains("U_"))
                continue;
            // Only one kind is printed, picked as Input first, then Feature, then Output, so a
            // field flagged as both Input and Feature shows "Input"; the report ID is printed in
            // decimal after a literal "F".
            System.out.println("{" +
                    "path=" + f.path +
                    ", reportID=F" + f.reportId +
                    ", offset=" + f.offset +
                    ", size=" + f.size +
                    ", type=" + (f.hasInput ? "Input" : f.hasFeature ? "Feature" : f.hasOutput ? "Output" : "Unknown")
                    +
                    "}");
        }
    }
}
