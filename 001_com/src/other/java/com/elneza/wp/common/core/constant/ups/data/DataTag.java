/*
 * Defines a fixed catalogue of named data points, each carrying a category, a value type, a unit,
 * a statistics flag, optional lower and upper limit strings and an optional condition string.
 * Constants are built by one of three constructors. The shorter ones set the flag to false and
 * leave the limits and condition null, so only constants that pass seven arguments carry limits or
 * a condition. The getters return these attributes unchanged, and nothing in the enum validates,
 * parses or compares them, so any use of the limits or conditions happens in callers. Each
 * constant's values are set once, when the enum class is initialised.
 */
package com.elneza.wp.common.core.constant.ups.data;

/**
 * Constant names are the keys that name() and valueOf() use, and declaration order fixes ordinal()
 * and the order of values(). Renaming or inserting a constant therefore changes what code relying
 * on either sees. The categories used below are identifier, realtime, sensor, configuration and
 * control.
 */
public enum DataTag {
    /**
     * Identifier tags use the three-argument constructor, so they have no statistics flag, limits
     * or condition.
     */
    iProduct(DataCategory.identifier, DataType.STRING, DataUnit.NONE),
    model(DataCategory.identifier, DataType.STRING, DataUnit.NONE),
    serialNumber(DataCategory.identifier, DataType.STRING, DataUnit.NONE),
    firmwareVersion(DataCategory.identifier, DataType.STRING, DataUnit.NONE),
    status(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    /**
     * Seven-argument form: statistics flag true, lower limit "0" and upper limit "1000" kept as
     * strings, and a null condition; because the limits are stored as text, reading them as
     * numbers is left to callers.
     */
    inputVolt1(DataCategory.realtime, DataType.FLOAT, DataUnit.V, true , "0", "1000", null),
    /**
     * The condition string has three comma-separated parts. The second part, inputPhaseNumber,
     * matches the name of a configuration constant declared further down, and the third lists
     * alternatives separated by '|', here 2 or 3.
     */
    inputVolt2(DataCategory.realtime, DataType.FLOAT, DataUnit.V, false, "0", "1000", "config,inputPhaseNumber,2|3"),
    /**
     * Same pattern as inputVolt2 except that the last part lists only 3, so the conditions of the
     * second and third phase tags differ only in that list.
     */
    inputVolt3(DataCategory.realtime, DataType.FLOAT, DataUnit.V, false, "0", "1000", "config,inputPhaseNumber,3"),
    inputFreq(DataCategory.realtime, DataType.FLOAT, DataUnit.Hz, false, "0", "100", null),
    outputVolt1(DataCategory.realtime, DataType.FLOAT, DataUnit.V, true, "0", "1000", null),
    outputVolt2(DataCategory.realtime, DataType.FLOAT, DataUnit.V, false, "0", "1000", "config,outputPhaseNumber,2|3"),
    outputVolt3(DataCategory.realtime, DataType.FLOAT, DataUnit.V, false, "0", "1000", "config,outputPhaseNumber,3"),
    outputFreq(DataCategory.realtime, DataType.FLOAT, DataUnit.Hz, false, "0", "100", null),
    /**
     * The flag is false but the limits are still set: the flag and the limits are independent, so
     * a tag can carry limits without being marked for statistics.
     */
    outputCurrent1(DataCategory.realtime, DataType.FLOAT, DataUnit.A, false, "0", "1000",null),
    outputCurrent2(DataCategory.realtime, DataType.FLOAT, DataUnit.A, false, "0", "1000","config,outputPhaseNumber,2|3"),
    outputCurrent3(DataCategory.realtime, DataType.FLOAT, DataUnit.A, false, "0", "1000","config,outputPhaseNumber,3"),
    loadPercent(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT, true, "0", "1000", null),
    loadPercent1(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT, false, "0", "1000", null),
    /**
     * The alternative list here ends with the literal text null, so the conditions of loadPercent2
     * and loadPercent3 carry one more alternative than phase tags such as outputCurrent2.
     */
    loadPercent2(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT,false, "0", "1000","config,outputPhaseNumber,2|3|null"),
    loadPercent3(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT,false, "0", "1000","config,outputPhaseNumber,3|null"),
    loadWatt1(DataCategory.realtime, DataType.INTEGER, DataUnit.W),
    /**
     * Null limits together with a condition: getCondition returns text here while getLowLimit and
     * getUpLimit both return null.
     */
    loadWatt2(DataCategory.realtime, DataType.INTEGER, DataUnit.W, false, null, null, "config,outputPhaseNumber,2|3"),
    loadWatt3(DataCategory.realtime, DataType.INTEGER, DataUnit.W, false, null, null, "config,outputPhaseNumber,3"),
    loadVa1(DataCategory.realtime, DataType.INTEGER, DataUnit.VA),
    loadVa2(DataCategory.realtime, DataType.INTEGER, DataUnit.VA, false, null, null, "config,outputPhaseNumber,2|3"),
    loadVa3(DataCategory.realtime, DataType.INTEGER, DataUnit.VA, false, null, null, "config,outputPhaseNumber,3"),
    loadTotalWatt(DataCategory.realtime, DataType.INTEGER, DataUnit.W),
    loadTotalVa(DataCategory.realtime, DataType.INTEGER, DataUnit.VA),
    batVoltP(DataCategory.realtime, DataType.FLOAT, DataUnit.V, true, "0", "1000", null),
    batVoltN(DataCategory.realtime, DataType.FLOAT, DataUnit.V, false, "0", "1000", null),
    DCBUSVoltP(DataCategory.realtime, DataType.FLOAT, DataUnit.V, true, "0", "1000", null),
    DCBUSVoltN(DataCategory.realtime, DataType.FLOAT, DataUnit.V, false, "0", "1000", null),
    /**
     * The two temperature tags are the only ones with a negative lower limit, "-1000"; every other
     * tag with limits starts at "0".
     */
    upsTemperature(DataCategory.realtime, DataType.FLOAT, DataUnit.CELSIUS, true, "-1000", "1000", null),
    batTemperature(DataCategory.realtime, DataType.FLOAT, DataUnit.CELSIUS, false, "-1000", "1000", null),
    batCapacity(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT, false, "0", "1000", null),
    /**
     * Uses the four-argument constructor with false, which gives the same result as the
     * three-argument form: flag false, limits and condition null.
     */
    batRemainTime(DataCategory.realtime, DataType.INTEGER, DataUnit.SECOND, false),
    batteryStatus(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    batteryChemistryType(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    batteryCount(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    /**
     * The slot number is part of each constant name rather than a field, so this enum offers no
     * lookup by slot; the SOH, Exist, CommLost and NeedReplacement groups each have nine numbered
     * constants in the three-argument form.
     */
    bat1SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat2SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat3SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat4SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat5SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat6SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat7SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat8SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat9SOH(DataCategory.realtime, DataType.INTEGER, DataUnit.PERCENT),
    bat1Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat2Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat3Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat4Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat5Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat6Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat7Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat8Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat9Exist(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat1CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat2CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat3CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat4CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat5CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat6CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat7CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat8CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat9CommLost(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat1NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat2NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat3NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat4NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat5NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat6NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat7NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat8NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    bat9NeedReplacement(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    inputTransformerType(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    outputVoltageType(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),

    /**
     * Sensor tags repeat for sensors 1 to 3. Sensor 1 lists ContactsNum before Temperature, while
     * sensors 2 and 3 list it after Humidity; this affects only ordinal() and the order of
     * values().
     */
    sensor1Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor1ContactsNum (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor1Temperature (DataCategory.sensor, DataType.FLOAT, DataUnit.CELSIUS),
    sensor1Humidity (DataCategory.sensor, DataType.INTEGER, DataUnit.PERCENT),
    sensor1Contact1Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor1Contact1Type (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor1Contact1Status (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor1Contact2Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor1Contact2Type (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor1Contact2Status (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor2Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor2Temperature (DataCategory.sensor, DataType.FLOAT, DataUnit.CELSIUS),
    sensor2Humidity (DataCategory.sensor, DataType.INTEGER, DataUnit.PERCENT),
    sensor2ContactsNum (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor2Contact1Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor2Contact1Type (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor2Contact1Status (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor2Contact2Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor2Contact2Type (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor2Contact2Status (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor3Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor3Temperature (DataCategory.sensor, DataType.FLOAT, DataUnit.CELSIUS),
    sensor3Humidity (DataCategory.sensor, DataType.INTEGER, DataUnit.PERCENT),
    sensor3ContactsNum (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor3Contact1Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor3Contact1Type (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor3Contact1Status (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor3Contact2Name (DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensor3Contact2Type (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensor3Contact2Status (DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    
    
    /**
     * bypassVolt1 and bypassFreq use the three-argument form, while bypassVolt2 and bypassVolt3
     * pass null limits with the same phase conditions as the output voltage tags.
     */
    bypassVolt1(DataCategory.realtime, DataType.FLOAT, DataUnit.V),
    bypassVolt2(DataCategory.realtime, DataType.FLOAT, DataUnit.V, false,
            null, null, "config,outputPhaseNumber,2|3"),
    bypassVolt3(DataCategory.realtime, DataType.FLOAT, DataUnit.V, false,
            null, null,"config,outputPhaseNumber,3"), bypassFreq(
            DataCategory.realtime, DataType.FLOAT, DataUnit.Hz),
    /**
     * protocolId is the only identifier tag typed INTEGER; the other identifier tags are STRING.
     */
    protocolId(DataCategory.identifier, DataType.INTEGER, DataUnit.NONE),
    q1_status(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    q4_status(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    q6_mode_and_test_result(DataCategory.realtime, DataType.INTEGER,
            DataUnit.NONE),
    /**
     * Several constants share each physical line in this run. Each name sits just before an
     * opening parenthesis at the end of the previous line, so q6_fault_code starts on the line
     * holding mode and its category is on the next line.
     */
    mode(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), q6_fault_code(
            DataCategory.realtime, DataType.STRING, DataUnit.NONE), q6_warnings(
            DataCategory.realtime, DataType.STRING, DataUnit.NONE), q6_phase_type(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), faultCode(
            DataCategory.realtime, DataType.STRING, DataUnit.NONE), z_test_result(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), abmStatus(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), chargerStatus(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), isCharging(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), testStatus(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), modbus_warning(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), modbus_status(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), modbus_warning_salicru(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), modbus_configuration_salicru(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), modbus_mode_salicru(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),

    activeAlarms(DataCategory.realtime, DataType.STRING, DataUnit.NONE),
    alarmsNumber(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),
    sensorCommStatus(DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    sensorName(DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensorModel(DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    sensorSerialNumber(DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    /**
     * Unlike the numbered sensorN tags, sensorTemperature and sensorHumidity use DataUnit.NONE,
     * and humidity here is FLOAT rather than INTEGER, so the two sensor families differ in unit
     * and type for the same quantity.
     */
    sensorTemperature(DataCategory.sensor, DataType.FLOAT, DataUnit.NONE),
    sensorHumidity(DataCategory.sensor, DataType.FLOAT, DataUnit.NONE),
    contact1Name(DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    contact1State(DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    contact2Name(DataCategory.sensor, DataType.STRING, DataUnit.NONE),
    contact2State(DataCategory.sensor, DataType.INTEGER, DataUnit.NONE),
    upsType(DataCategory.configuration, DataType.INTEGER, DataUnit.NONE),
    converterType(DataCategory.configuration, DataType.INTEGER, DataUnit.NONE),
    /**
     * From here on, each line ends with the name of the next constant, so a tag's category is on
     * the line below its name. The categories switch within the run. batteryDeepDischargeProtect
     * is control although it sits among configuration tags. enableBUSDCAutoRestore and
     * inputRangeType are STRING controls. The shutdown and startup delays are realtime with unit
     * SECOND, while the auto-restart and auto-shutdown delays are control.
     */
    inputPhaseNumber(DataCategory.configuration, DataType.INTEGER,
            DataUnit.NONE), outputPhaseNumber(DataCategory.configuration,
            DataType.INTEGER, DataUnit.NONE), ratingVolt(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ratingCurrent(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ratingBatVolt(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ratingFreq(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ratingVa(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ratingW(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), designBatteryCapacity(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), boostChargeTime(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), boostChargeTime6k(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), floatingVolt(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), deepDischargeBackupVolt(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), batteryDeepDischargeProtect(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), rtcTime(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ratingBatUnitNumber(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ratingBatVoltPerUnit(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), inputSourceNumber(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), source_number(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), phase_number(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), upsModuleNumber(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ups_info(
            DataCategory.realtime, DataType.STRING, DataUnit.NONE), module_info(
            DataCategory.realtime, DataType.STRING, DataUnit.NONE), cabinetAddress(
            DataCategory.realtime, DataType.STRING, DataUnit.NONE), moduleAddress(
            DataCategory.realtime, DataType.STRING, DataUnit.NONE), enableAudible(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableBatteryModeAudible(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableBypassInAllConditions(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableBypassWhenTurnOff(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableBypassTransfer(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableBypassAuto(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableBypassWhenPowerOn(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableLongTimeDischarged(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableAutoRestart(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableGreenFunction(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableAutoTest(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), autoTestPeriod(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableLineReverseAlarm(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableCloseUnimportantLoad(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableEcoMode(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableConverterMode(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableForbidAllBypass(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableBUSDCAutoRestore(
            DataCategory.control, DataType.STRING, DataUnit.NONE), enableRPO(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), enableROO(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), outputDryContact(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), configCurrent(
            DataCategory.control, DataType.FLOAT, DataUnit.NONE), inputRangeType(
            DataCategory.control, DataType.STRING, DataUnit.NONE), batteryModuleNumber(
            DataCategory.control, DataType.INTEGER, DataUnit.NONE), masterShutdownDelay(
            DataCategory.realtime, DataType.INTEGER, DataUnit.SECOND), ls1ShutdownDelay(
            DataCategory.realtime, DataType.INTEGER, DataUnit.SECOND), ls2ShutdownDelay(
            DataCategory.realtime, DataType.INTEGER, DataUnit.SECOND), masterStartupDelay(
            DataCategory.realtime, DataType.INTEGER, DataUnit.SECOND), ls1StartupDelay(
            DataCategory.realtime, DataType.INTEGER, DataUnit.SECOND), ls2StartupDelay(
            DataCategory.realtime, DataType.INTEGER, DataUnit.SECOND), ls1AutoRestartDelay(
            DataCategory.control, DataType.INTEGER, DataUnit.SECOND), ls2AutoRestartDelay(
            DataCategory.control, DataType.INTEGER, DataUnit.SECOND), ls1AutoShutdownDelay(
            DataCategory.control, DataType.INTEGER, DataUnit.SECOND), ls2AutoShutdownDelay(
            DataCategory.control, DataType.INTEGER, DataUnit.SECOND), ls1Status(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), ls2Status(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), masterStatus(
            DataCategory.realtime, DataType.INTEGER, DataUnit.NONE), lsSupported(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), masterSupport(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ls1Support(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), ls2Support(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), lsNumber(
            DataCategory.configuration, DataType.INTEGER, DataUnit.NONE), inFreqLowLimit(
            DataCategory.control, DataType.FLOAT, DataUnit.Hz), inFreqHighLimit(
            DataCategory.control, DataType.FLOAT, DataUnit.Hz), inFreqLowLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), inFreqHighLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), bypassVoltLowLimit(
            DataCategory.control, DataType.INTEGER, DataUnit.V), bypassVoltHighLimit(
            DataCategory.control, DataType.INTEGER, DataUnit.V), bypassVoltLowLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), bypassVoltHighLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), bypassFreqLowLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), bypassFreqHighLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), qp_parameters(
            DataCategory.control, DataType.STRING, DataUnit.NONE), ecoFreqLowLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), ecoFreqHighLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), ecoVoltLowLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), ecoVoltHighLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), phaseLockLowLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), phaseLockHighLimitInPercent(
            DataCategory.control, DataType.INTEGER, DataUnit.PERCENT), func_parameters(
            DataCategory.control, DataType.STRING, DataUnit.NONE), test(
            DataCategory.control, DataType.STRING, DataUnit.NONE), testDuration(DataCategory.control, DataType.STRING, DataUnit.NONE), shutdown(
            DataCategory.control, DataType.STRING, DataUnit.NONE), shutdownThenRestart(
            DataCategory.control, DataType.STRING, DataUnit.NONE), switchOnControl(
            DataCategory.control, DataType.STRING, DataUnit.NONE), switchOffControl(
            DataCategory.control, DataType.STRING, DataUnit.NONE),
    /**
     * Declared on its own line again: a realtime integer counted in DataUnit.SECOND, built with
     * the three-argument form.
     */
    batTestTillLowDuration(DataCategory.realtime, DataType.INTEGER,
            DataUnit.SECOND),
    /**
     * Java allows the trailing comma before the semicolon. Because ignore is the last constant, a
     * constant added just before it keeps every earlier ordinal unchanged but shifts the ordinal
     * of ignore itself.
     */
    ignore(DataCategory.realtime, DataType.INTEGER, DataUnit.NONE),;

    /**
     * Only the constructors assign these fields and there is no setter, so each constant's
     * attributes stay as declared once the class is initialised.
     */
    private DataCategory category;
    private DataType dataType;
    private DataUnit dataUnit;
    /**
     * These initialisers supply the defaults for constants built by the shorter constructors:
     * false for the flag and null for both limits and the condition. The seven-argument
     * constructor overwrites all four.
     */
    private boolean needStatistic =false;
    /**
     * Limits are kept as strings and may be null; nothing here parses them or checks that the
     * lower limit is below the upper one.
     */
    private String lowLimit =null;
    private String upLimit = null;
    /**
     * The condition text is stored exactly as declared and is never split or interpreted inside
     * this enum.
     */
    private String condition =null;

    /**
     * Delegates to the four-argument constructor with false. The field initialisers run there,
     * leaving the limits and condition null.
     */
    DataTag(DataCategory category, DataType dataType, DataUnit dataUnit) {
        this(category, dataType, dataUnit, false);
    }
    
    /**
     * Assigns only category, type, unit and flag; lowLimit, upLimit and condition keep their null
     * initial values.
     */
    DataTag(DataCategory category, DataType dataType, DataUnit dataUnit,
            boolean needStatistic) {
        this.category = category;
        this.dataType = dataType;
        this.dataUnit = dataUnit;
        this.needStatistic = needStatistic;
    }

    public DataCategory getCategory() {
        return category;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataUnit getDataUnit() {
        return dataUnit;
    }

    /**
     * True only for the six constants declared with true: inputVolt1, outputVolt1, loadPercent,
     * batVoltP, DCBUSVoltP and upsTemperature.
     */
    public boolean isNeedStatistic() {
        return needStatistic;
    }

    /**
     * Returns the stored lower bound text or null. A caller that needs a number has to parse the
     * string and handle null, which it gets for loadWatt2 and for every three-argument constant.
     */
    public String getLowLimit() {
        return lowLimit;
    }

    /**
     * Returns the upper bound text, for example "100" for inputFreq, or null under the same cases
     * as getLowLimit.
     */
    public String getUpLimit() {
        return upLimit;
    }

    /**
     * Returns the raw condition text, for example "config,outputPhaseNumber,3" for outputVolt3, or
     * null when none was given.
     */
    public String getCondition() {
        return condition;
    }

    /**
     * Full form used by the constants that declare limits or conditions. It assigns every field,
     * so any of the three strings may be null, as the bypass and load watt tags pass for their
     * limits.
     */
    DataTag(DataCategory category, DataType dataType, DataUnit dataUnit,
            boolean needStatistic, String lowLimit, String upLimit,
            String condition) {
        this.category = category;
        this.dataType = dataType;
        this.dataUnit = dataUnit;
        this.needStatistic = needStatistic;
        this.lowLimit = lowLimit;
        this.upLimit = upLimit;
        this.condition = condition;
    }
}
