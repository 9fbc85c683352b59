package com.elneza.wp.common.core.constant.ups.data;

import static com.elneza.wp.common.core.constant.ups.data.DataType.FLOAT;
import static com.elneza.wp.common.core.constant.ups.data.DataType.INTEGER;
import static com.elneza.wp.common.core.constant.ups.data.DataType.STRING;
import static com.elneza.wp.common.core.constant.ups.data.DataType.TABLE;
import static com.elneza.wp.common.core.constant.ups.data.DataUnit.A;
import static com.elneza.wp.common.core.constant.ups.data.DataUnit.CELSIUS;
import static com.elneza.wp.common.core.constant.ups.data.DataUnit.KWH;
import static com.elneza.wp.common.core.constant.ups.data.DataUnit.NONE;
import static com.elneza.wp.common.core.constant.ups.data.DataUnit.PERCENT;
import static com.elneza.wp.common.core.constant.ups.data.DataUnit.SECOND;
import static com.elneza.wp.common.core.constant.ups.data.DataUnit.V;
import static com.elneza.wp.common.core.constant.ups.data.DataUnit.W;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok generates a private constructor taking all seven fields in declaration order (category,
 * dataType, dataUnit, needStatistic, lowLimit, upLimit, condition). Entries with limits or a
 * condition use it. The getter for needStatistic comes out as isNeedStatistic().
 */
@AllArgsConstructor
@Getter
public enum DataTag
{
	/** 标识数据：产品名称UPS-modelName，仅 "InSightPower SLC UPS  " 和 "UPS" 时使用此标识符 */
	iProduct(DataCategory.identifier, STRING, NONE),
	/** model - 型号.*/
	model(DataCategory.identifier, STRING, NONE),
	/* serial number UPS出厂序列号.*/
	serialNumber(DataCategory.identifier, STRING, NONE),
	/* real ups Firmware version 主机固件版本（需解析）.*/
	firmwareVersion(DataCategory.identifier, STRING, NONE),
	//---------- identifier category end ----------

	//---------- UPS Data category start ----------
	/* UPS Working status UPS 工作状态 */
	status(DataCategory.realtime, INTEGER, NONE),

	/* the 1th Input Volt 第一相输入电压有效值*/
	inputVolt1(DataCategory.realtime, FLOAT, DataUnit.V, true, "0", "1000", null),
	/* the 2th Input Volt 第二相输入电压有效值*/
	inputVolt2(DataCategory.realtime, FLOAT, DataUnit.V, false, "0", "1000", "config,inputPhaseNumber,2|3|null"),
	/* the 3th Input Volt 第三相输入电压有效值*/
	inputVolt3(DataCategory.realtime, FLOAT, DataUnit.V, false, "0", "1000", "config,inputPhaseNumber,3|null"),
	/* Input Voltage fre 输入频率*/
	inputFreq(DataCategory.realtime, FLOAT, DataUnit.Hz, false, "0", "100", null),

	/* the 1th Output Volt 第一相输出电压有效值*/
	outputVolt1(DataCategory.realtime, FLOAT, DataUnit.V, true, "0", "1000", null),
	/* the 2th Output Volt 第二相输出电压有效值*/
	outputVolt2(DataCategory.realtime, FLOAT, DataUnit.V, false, "0", "1000", "config,outputPhaseNumber,2|3|null"),
	/* the 3th Output Volt 第三相输出电压有效值*/
	outputVolt3(DataCategory.realtime, FLOAT, DataUnit.V, false, "0", "1000", "config,outputPhaseNumber,3|null"),
	/**
	 * Has the same 0 to 100 range as inputFreq and, like it, no phase condition, so it applies
	 * whatever the phase count.
	 */
	outputFreq(DataCategory.realtime, FLOAT, DataUnit.Hz, false, "0", "100", null),
	/* the 1th Output Current 第一相输出电流 */
	outputCurrent1(DataCategory.realtime, FLOAT, DataUnit.A, false, "0", "1000", null),
	/* the 2th Output Current 第二相输出电流 */
	outputCurrent2(DataCategory.realtime, FLOAT, DataUnit.A, false, "0", "1000", "config,outputPhaseNumber,2|3|null"),
	/* the 3th Output Current 第三相输出电流 */
	outputCurrent3(DataCategory.realtime, FLOAT, DataUnit.A, false, "0", "1000", "config,outputPhaseNumber,3|null"),
	/* the Output Load 输出负载百分比 */
	loadPercent(DataCategory.realtime, INTEGER, DataUnit.PERCENT, true, "0", "1000", null),
	/* the 1th Output Load % 第一相输出负载百分比 */
	loadPercent1(DataCategory.realtime, INTEGER, DataUnit.PERCENT, false, "0", "1000", null),
	/**
	 * Phase 2 and 3 load entries carry the outputPhaseNumber condition. loadPercent and
	 * loadPercent1 carry none.
	 */
	loadPercent2(DataCategory.realtime, INTEGER, DataUnit.PERCENT, false, "0", "1000", "config,outputPhaseNumber,2|3|null"),
	loadPercent3(DataCategory.realtime, INTEGER, DataUnit.PERCENT, false, "0", "1000", "config,outputPhaseNumber,3|null"),
	/* the 1th Output Watts 第一相输出有功功率*/
	loadWatt1(DataCategory.realtime, INTEGER, DataUnit.W),
	/**
	 * Null limits with a condition leave lowLimit and upLimit null and set only condition. The
	 * 3-argument constructor cannot express this, so the full form is needed.
	 */
	loadWatt2(DataCategory.realtime, INTEGER, DataUnit.W, false, null, null, "config,outputPhaseNumber,2|3|null"),
	loadWatt3(DataCategory.realtime, INTEGER, DataUnit.W, false, null, null, "config,outputPhaseNumber,3|null"),
	/* the 1th Output Volt-Amps 第一相输出视在功率*/
	loadVa1(DataCategory.realtime, INTEGER, DataUnit.VA),
	/**
	 * Same pattern as loadWatt2 and loadWatt3: phase 1 uses the short constructor, and phases 2
	 * and 3 add only the outputPhaseNumber condition.
	 */
	loadVa2(DataCategory.realtime, INTEGER, DataUnit.VA, false, null, null, "config,outputPhaseNumber,2|3|null"),
	loadVa3(DataCategory.realtime, INTEGER, DataUnit.VA, false, null, null, "config,outputPhaseNumber,3|null"),
	/* the Output total Watts 输出总有功功率*/
	loadTotalWatt(DataCategory.realtime, INTEGER, DataUnit.W),
	/* the output total Volt-Amps 输出总视在功率*/
	loadTotalVa(DataCategory.realtime, INTEGER, DataUnit.VA),
	/* the Bus-P Voltage P Bus正电压*/
	batVoltP(DataCategory.realtime, FLOAT, DataUnit.V, true, "0", "1000", null),
	/* the Bus-N Voltage N Bus负电压*/
	batVoltN(DataCategory.realtime, FLOAT, DataUnit.V, false, "0", "1000", null),
	/* the DC Bus Voltage P and N, read by the desktop tool */
	DCBUSVoltP(DataCategory.realtime, FLOAT, DataUnit.V, false, "0", "1000", null),
	DCBUSVoltN(DataCategory.realtime, FLOAT, DataUnit.V, false, "0", "1000", null),
	/* the UPS Temperature UPS内部温度*/
	upsTemperature(DataCategory.realtime, FLOAT, DataUnit.CELSIUS, true, "-1000", "1000", null),
	/* 电池连接在温度sensor1，温度采样板温度，无电池仅有UPS内部温度 */
	batTemperature(DataCategory.realtime, FLOAT, DataUnit.CELSIUS, false, "-1000", "1000", null),
	/* Battery capacity 电池容量（电量）*/
	batCapacity(DataCategory.realtime, INTEGER, DataUnit.PERCENT, false, "0", "1000", null),
	/* Battery remainder time 电池剩余运行时间*/
	batRemainTime(DataCategory.realtime, INTEGER, DataUnit.SECOND, false),
	/* Battery Status 电池状态*/
	batteryStatus(DataCategory.realtime, INTEGER, NONE),
	/* Battery leadAcid SLA或lithium电池*/
	batteryChemistryType(DataCategory.realtime, INTEGER, NONE),
	/* 电池模组数量*/
	batteryCount(DataCategory.realtime, INTEGER, NONE),
	/**
	 * Battery modules are numbered 1 to 9 in each of the SOH, Exist, CommLost and NeedReplacement
	 * groups. Adding a tenth module means adding an entry to all four groups.
	 */
	bat1SOH(DataCategory.realtime, INTEGER, PERCENT),
	bat2SOH(DataCategory.realtime, INTEGER, PERCENT),
	bat3SOH(DataCategory.realtime, INTEGER, PERCENT),
	bat4SOH(DataCategory.realtime, INTEGER, PERCENT),
	bat5SOH(DataCategory.realtime, INTEGER, PERCENT),
	bat6SOH(DataCategory.realtime, INTEGER, PERCENT),
	bat7SOH(DataCategory.realtime, INTEGER, PERCENT),
	bat8SOH(DataCategory.realtime, INTEGER, PERCENT),
	bat9SOH(DataCategory.realtime, INTEGER, PERCENT),
	/**
	 * Exist, CommLost and NeedReplacement are INTEGER with unit NONE, while the SOH entries above
	 * are in PERCENT.
	 */
	bat1Exist(DataCategory.realtime, INTEGER, NONE),
	bat2Exist(DataCategory.realtime, INTEGER, NONE),
	bat3Exist(DataCategory.realtime, INTEGER, NONE),
	bat4Exist(DataCategory.realtime, INTEGER, NONE),
	bat5Exist(DataCategory.realtime, INTEGER, NONE),
	bat6Exist(DataCategory.realtime, INTEGER, NONE),
	bat7Exist(DataCategory.realtime, INTEGER, NONE),
	bat8Exist(DataCategory.realtime, INTEGER, NONE),
	bat9Exist(DataCategory.realtime, INTEGER, NONE),
	bat1CommLost(DataCategory.realtime, INTEGER, NONE),
	bat2CommLost(DataCategory.realtime, INTEGER, NONE),
	bat3CommLost(DataCategory.realtime, INTEGER, NONE),
	bat4CommLost(DataCategory.realtime, INTEGER, NONE),
	bat5CommLost(DataCategory.realtime, INTEGER, NONE),
	bat6CommLost(DataCategory.realtime, INTEGER, NONE),
	bat7CommLost(DataCategory.realtime, INTEGER, NONE),
	bat8CommLost(DataCategory.realtime, INTEGER, NONE),
	bat9CommLost(DataCategory.realtime, INTEGER, NONE),
	bat1NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	bat2NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	bat3NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	bat4NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	bat5NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	bat6NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	bat7NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	bat8NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	bat9NeedReplacement(DataCategory.realtime, INTEGER, NONE),
	inputTransformerType(DataCategory.realtime, INTEGER, NONE),
	outputVoltageType(DataCategory.realtime, INTEGER, NONE),
	/* 传感器1名称（真实名称非地址） */
	sensor1Name(DataCategory.sensor, STRING, NONE),
	/* 1通道触点数量 */
	sensor1ContactsNum(DataCategory.sensor, INTEGER, NONE),
	/* 传感器1温度 */
	sensor1Temperature(DataCategory.sensor, FLOAT, CELSIUS),
	/* 传感器1湿度 */
	sensor1Humidity(DataCategory.sensor, INTEGER, PERCENT),
	/* 1通道的传感器触点1名称*/
	sensor1Contact1Name(DataCategory.sensor, STRING, NONE),
	/* 1通道的传感器触点1类型*/
	sensor1Contact1Type(DataCategory.sensor, INTEGER, NONE),
	/* 1通道的传感器触点1状态*/
	sensor1Contact1Status(DataCategory.sensor, INTEGER, NONE),
	/* 1通道的传感器触点2名称*/
	sensor1Contact2Name(DataCategory.sensor, STRING, NONE),
	/* 1通道的传感器触点2类型*/
	sensor1Contact2Type(DataCategory.sensor, INTEGER, NONE),
	/* 1通道的传感器触点2状态*/
	sensor1Contact2Status(DataCategory.sensor, INTEGER, NONE),

	/**
	 * Channels 2 and 3 have the same tag set as channel 1. Only the entry order differs:
	 * Temperature and Humidity come before ContactsNum here.
	 */
	sensor2Name(DataCategory.sensor, STRING, NONE),
	sensor2Temperature(DataCategory.sensor, FLOAT, CELSIUS),
	sensor2Humidity(DataCategory.sensor, INTEGER, PERCENT),
	sensor2ContactsNum(DataCategory.sensor, INTEGER, NONE),
	sensor2Contact1Name(DataCategory.sensor, STRING, NONE),
	sensor2Contact1Type(DataCategory.sensor, INTEGER, NONE),
	sensor2Contact1Status(DataCategory.sensor, INTEGER, NONE),
	sensor2Contact2Name(DataCategory.sensor, STRING, NONE),
	sensor2Contact2Type(DataCategory.sensor, INTEGER, NONE),
	sensor2Contact2Status(DataCategory.sensor, INTEGER, NONE),
	sensor3Name(DataCategory.sensor, STRING, NONE),
	sensor3Temperature(DataCategory.sensor, FLOAT, CELSIUS),
	sensor3Humidity(DataCategory.sensor, INTEGER, PERCENT),
	sensor3ContactsNum(DataCategory.sensor, INTEGER, NONE),
	sensor3Contact1Name(DataCategory.sensor, STRING, NONE),
	sensor3Contact1Type(DataCategory.sensor, INTEGER, NONE),
	sensor3Contact1Status(DataCategory.sensor, INTEGER, NONE),
	sensor3Contact2Name(DataCategory.sensor, STRING, NONE),
	sensor3Contact2Type(DataCategory.sensor, INTEGER, NONE),
	sensor3Contact2Status(DataCategory.sensor, INTEGER, NONE),
	/* the 1th Bypass Volt 第一相旁路输入电压有效值*/
	bypassVolt1(DataCategory.realtime, FLOAT, DataUnit.V),
	/* the 2th Bypass Volt 第二相旁路输入电压有效值*/
	bypassVolt2(DataCategory.realtime, FLOAT, DataUnit.V, false, null, null, "config,outputPhaseNumber,2|3|null"),
	/* the 3th Bypass Volt 第三相旁路输入电压有效值*/
	bypassVolt3(DataCategory.realtime, FLOAT, DataUnit.V, false, null, null, "config,outputPhaseNumber,3|null"),
	/**
	 * Unlike inputFreq and outputFreq, bypassFreq has no range, so lowLimit and upLimit stay null.
	 */
	bypassFreq(DataCategory.realtime, FLOAT, DataUnit.Hz),
	/* UPS产品协议ID */
	protocolId(DataCategory.identifier, INTEGER, NONE),
	q1_status(DataCategory.realtime, INTEGER, NONE),
	q4_status(DataCategory.realtime, INTEGER, NONE),
	q6_mode_and_test_result(DataCategory.realtime, INTEGER, NONE),
	mode(DataCategory.realtime, INTEGER, NONE),
	q6_fault_code(DataCategory.realtime, STRING, NONE),
	q6_warnings(DataCategory.realtime, STRING, NONE),
	q6_phase_type(DataCategory.realtime, INTEGER, NONE),
	/* fault status UPS故障状态 */
	faultCode(DataCategory.realtime, STRING, NONE),
	/* Bat test 电池测试结果（UPS)*/
	z_test_result(DataCategory.realtime, INTEGER, NONE),
	/* Bat abm switch 电池充电器状态（ATS)*/
	abmStatus(DataCategory.realtime, INTEGER, NONE),
	/* charger status*/
	chargerStatus(DataCategory.realtime, INTEGER, NONE),
	/* 是否在充电*/
	isCharging(DataCategory.realtime, INTEGER, NONE),
	/* ups test status ATS test result*/
	testStatus(DataCategory.realtime, INTEGER, NONE),
	/* ATS 弹簧电池状态，20和24位有效数字，用逗号分开*/
	springBatStatus(DataCategory.realtime, STRING, NONE),

	/* modbus_warning */
	modbus_warning(DataCategory.realtime, INTEGER, NONE),
	/* modbus_status */
	modbus_status(DataCategory.realtime, INTEGER, NONE),
	/* 	modbus_warning_salicru */
	modbus_warning_salicru(DataCategory.realtime, INTEGER, NONE),
	/* 	modbus_configuration_salicru */
	modbus_configuration_salicru(DataCategory.realtime, INTEGER, NONE),
	/* 	modbus_mode_salicru */
	modbus_mode_salicru(DataCategory.realtime, INTEGER, NONE),
	/* active alarms 当前报警，字符串，各报警以逗号分割 */
	activeAlarms(DataCategory.realtime, STRING, NONE),
	/* active alarms 当前报警个数 */
	alarmsNumber(DataCategory.realtime, INTEGER, NONE),
	//---------- UPS Data category end ----------

	//---------- Single Sensor category start ----------
	/* Sensor status 传感器连接状态*/
	sensorCommStatus(DataCategory.sensor, INTEGER, NONE),
	/* Sensor name 传感器名称*/
	sensorName(DataCategory.sensor, STRING, NONE),
	/* Sensor model 传感器型号*/
	sensorModel(DataCategory.sensor, STRING, NONE),
	/* Sensor Serial Number 传感器序列号*/
	sensorSerialNumber(DataCategory.sensor, STRING, NONE),
	/* Sensor Temperature 传感器温度*/
	sensorTemperature(DataCategory.sensor, FLOAT, NONE),
	/* Sensor Humidity 传感器湿度*/
	sensorHumidity(DataCategory.sensor, FLOAT, NONE),
	/* Sensor Contact 1 Name 传感器触点1名称*/
	contact1Name(DataCategory.sensor, STRING, NONE),
	/* Sensor Contact 1 State */
	contact1State(DataCategory.sensor, INTEGER, NONE),
	/* Sensor Contact 2 Name */
	contact2Name(DataCategory.sensor, STRING, NONE),
	/* Sensor Contact 2 State */
	contact2State(DataCategory.sensor, INTEGER, NONE),
	//---------- Single Sensor category end ----------

	//---------- Parameters category start ----------
	/* ups type UPS类型，inp后缀表示三相输入UPS，out后缀表示三相输出UPS，outinp表示三相输入输出UPS，默认为0时直接使用单相设置*/
	upsType(DataCategory.configuration, INTEGER, NONE),
	/* Converter（转化器类型） type，0为非转换器，1为转化器*/
	converterType(DataCategory.configuration, INTEGER, NONE),
	/* 输入相位数*/
	inputPhaseNumber(DataCategory.configuration, INTEGER, NONE),
	/* 输出相位数*/
	outputPhaseNumber(DataCategory.configuration, INTEGER, NONE),
	/* rating voltage - 额定电压（V）*/
	ratingVolt(DataCategory.configuration, INTEGER, NONE),
	/* rating current - 额定电流（A）*/
	ratingCurrent(DataCategory.configuration, INTEGER, NONE),
	/* rating batVolt - 额定电池电压（V）*/
	ratingBatVolt(DataCategory.configuration, INTEGER, NONE),
	/* rating frequency - 额定频率（Hz）*/
	ratingFreq(DataCategory.configuration, INTEGER, NONE),
	/* rating VA - 额定视在功率（VA）*/
	ratingVa(DataCategory.configuration, INTEGER, NONE),
	/* tags read and set by the desktop tool */
	ratingW(DataCategory.configuration, INTEGER, NONE),
	designBatteryCapacity(DataCategory.configuration, INTEGER, NONE),
	boostChargeTime(DataCategory.configuration, INTEGER, NONE),
	boostChargeTime6k(DataCategory.configuration, INTEGER, NONE),
	floatingVolt(DataCategory.configuration, INTEGER, NONE),
	deepDischargeBackupVolt(DataCategory.configuration, INTEGER, NONE),
	batteryDeepDischargeProtect(DataCategory.control, INTEGER, NONE),
	rtcTime(DataCategory.configuration, INTEGER, NONE),
	/* battery units 电池组数量*/
	ratingBatUnitNumber(DataCategory.configuration, INTEGER, NONE),
	/* rating battery Volt/Unit 额定电池电压*/
	ratingBatVoltPerUnit(DataCategory.configuration, INTEGER, NONE),
	/* 输入源数量*/
	inputSourceNumber(DataCategory.configuration, INTEGER, NONE),
	/* 输入源数量*/
	source_number(DataCategory.configuration, INTEGER, NONE),
	/* ATS 相数*/
	phase_number(DataCategory.configuration, INTEGER, NONE),
	/* 输出模块数*/
	upsModuleNumber(DataCategory.configuration, INTEGER, NONE),
	/* ups info*/
	ups_info(DataCategory.realtime, STRING, NONE),
	/* module_info*/
	module_info(DataCategory.realtime, STRING, NONE),
	/**
	 * The category comes from the first argument, not from the section banner comments. ups_info,
	 * module_info, cabinetAddress and moduleAddress sit under the Parameters banner but are
	 * realtime.
	 */
	cabinetAddress(DataCategory.realtime, STRING, NONE),
	moduleAddress(DataCategory.realtime, STRING, NONE),
	//---------- Parameters category end ----------

	//---------- Control category start ----------
	/* Enable / Disable Audible 0-调节音响使能指令缺省； 1-激活音响报警，2-静音音响报警；切换：   1/0 ->2；    2/0->1*/
	enableAudible(DataCategory.control, INTEGER, NONE),
	/* enableBatteryModeAudible 控制蜂鸣器//0-默认状态；1-电池模式音频禁用；2-启用；3-电池尽头音频启用 //默认状态2-使能状态 默认-》3*/
	enableBatteryModeAudible(DataCategory.control, INTEGER, NONE),
	/* enableBypassInAllConditions 0-表示缺省 ；1-所有条件下旁路使能激活；2-所有情况下禁用旁路；缺省->2； 1/0->1； 2/0->2*/
	enableBypassInAllConditions(DataCategory.control, INTEGER, NONE),
	/* enableBypassWhenTurnOff 0-表示缺省 ；1-当UPS关闭时旁路使能激活；2-当UPS关闭时禁用旁路；缺省->1； 1/0->1； 2/0->2*/
	enableBypassWhenTurnOff(DataCategory.control, INTEGER, NONE),
	/* enableBypassWhenPowerOn 0-表示缺省 ；1-当UPS激活时旁路使能激活；2-当UPS激活时禁用旁路；缺省->2； 1/0->1； 2/0->2*/
	enableBypassWhenPowerOn(DataCategory.control, INTEGER, NONE),
	/* enableLongTimeDischarged 0-表示缺省 ；1-当UPS长时间放电保护使能激活；2-当UPS无放电保护时禁用旁路；缺省->1； 1/0->1； 2/0->2*/
	enableLongTimeDischarged(DataCategory.control, INTEGER, NONE),
	/* enableAutoRestart 0-表示缺省 ；1-自动重启使能激活；2-自动重启禁用；缺省->1； 1/0->1； 2/0->2*/
	enableAutoRestart(DataCategory.control, INTEGER, NONE),
	/* enableGreenFunction 0-表示缺省 ；1-绿色功能激活；2-绿色功能禁用；缺省->2； 1/0->1； 2/0->2*/
	enableGreenFunction(DataCategory.control, INTEGER, NONE),
	/* enableAutoTest 0-表示缺省 ；1-自检测动激活；2-自检测功能禁用；缺省->2； 1/0->1； 2/0->2*/
	enableAutoTest(DataCategory.control, INTEGER, NONE),
	/* autoTestPeriod 自检测周期*/
	autoTestPeriod(DataCategory.control, INTEGER, NONE),
	/* enableLineReverseAlarm 线路反接报警使能*/
	enableLineReverseAlarm(DataCategory.control, INTEGER, NONE),
	/* enableCloseUnimportantLoad 关闭非重要负载使能*/
	enableCloseUnimportantLoad(DataCategory.control, INTEGER, NONE),
	//ats enable,disable eco mode
	enableEcoMode(DataCategory.control, INTEGER, NONE),
	/* enableConverterMode 转换模式  缺省 ：0，  激活：1，  禁用：2*/
	enableConverterMode(DataCategory.control, INTEGER, NONE),
	/* enableForbidAllBypass 禁用所有旁路，：0- 缺省，1： 激活，2： 禁用*/
	enableForbidAllBypass(DataCategory.control, INTEGER, NONE),
	/* tags read and set by the desktop tool */
	enableBypassTransfer(DataCategory.control, INTEGER, NONE),
	enableBypassAuto(DataCategory.control, INTEGER, NONE),
	enableBUSDCAutoRestore(DataCategory.control, STRING, NONE),
	enableRPO(DataCategory.control, INTEGER, NONE),
	enableROO(DataCategory.control, INTEGER, NONE),
	outputDryContact(DataCategory.control, INTEGER, NONE),
	configCurrent(DataCategory.control, FLOAT, NONE),
	switchOnControl(DataCategory.control, STRING, NONE),
	switchOffControl(DataCategory.control, STRING, NONE),
	/* input Range Type 0-默认; 1-Wide, 2-Narrow*/
	inputRangeType(DataCategory.control, STRING, NONE),
	/* battery module number - 电池模组数量*/
	batteryModuleNumber(DataCategory.control, INTEGER, NONE),
	//---------- Control category end ----------



	/* Delay Shutdown Without Master备份关机倒计时*/
	masterShutdownDelay(DataCategory.realtime, INTEGER, SECOND),
	/* ls1 ShutdownDelay备份关机倒计时*/
	ls1ShutdownDelay(DataCategory.realtime, INTEGER, SECOND),
	/* ls2 ShutdownDelay备份关机倒计时*/
	ls2ShutdownDelay(DataCategory.realtime, INTEGER, SECOND),
	/* Delay Start UPS Without Master备份启机倒计时*/
	masterStartupDelay(DataCategory.realtime, INTEGER, SECOND),
	/* ls1 startupDelay备份启机倒计时*/
	ls1StartupDelay(DataCategory.realtime, INTEGER, SECOND),
	/* ls2 startupDelay备份启机倒计时*/
	ls2StartupDelay(DataCategory.realtime, INTEGER, SECOND),
	/* ls1AutoRestartDelay 0-表示缺省 ； value orders*/
	ls1AutoRestartDelay(DataCategory.control, INTEGER, SECOND),
	/* ls2AutoRestartDelay 0-表示缺省 ； value orders*/
	ls2AutoRestartDelay(DataCategory.control, INTEGER, SECOND),
	/* ls1AutoShutdownDelay 0-表示缺省 ； value orders*/
	ls1AutoShutdownDelay(DataCategory.control, INTEGER, SECOND),
	/* ls2AutoShutdownDelay 0-表示缺省 ；value orders*/
	ls2AutoShutdownDelay(DataCategory.control, INTEGER, SECOND),
	/* ls Status 子机状态*/
	ls1Status(DataCategory.realtime, INTEGER, NONE),
	/* ls2 status 子机状态*/
	ls2Status(DataCategory.realtime, INTEGER, NONE),
	/* master status 主机状态*/
	masterStatus(DataCategory.realtime, INTEGER, NONE),
	/* UPS support HC function*/
	lsSupported(DataCategory.configuration, INTEGER, NONE),
	/* UPS support master function 或用 masterCfgId 表示*/
	masterSupport(DataCategory.configuration, INTEGER, NONE),
	/* UPS support ls1 function 或用 ls1CfgId表示*/
	ls1Support(DataCategory.configuration, INTEGER, NONE),
	/* UPS support ls2 function 或用 ls2CfgId表示*/
	ls2Support(DataCategory.configuration, INTEGER, NONE),
	/* UPS ls Number*/
	lsNumber(DataCategory.configuration, INTEGER, NONE),
	/* inputFrequencyLowLimit （单位赫兹）*/
	inFreqLowLimit(DataCategory.control, FLOAT, DataUnit.Hz),
	/* inputFrequencyHighLimit（单位赫兹）*/
	inFreqHighLimit(DataCategory.control, FLOAT, DataUnit.Hz),
	/* inputFrequencyLowLimit （百分比）*/
	inFreqLowLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* inputFrequencyHighLimit（百分比）*/
	inFreqHighLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* bypass Volt Low Limit（单位V）*/
	bypassVoltLowLimit(DataCategory.control, INTEGER, V),
	/* bypass Volt HighLimit（单位V）*/
	bypassVoltHighLimit(DataCategory.control, INTEGER, V),
	/* bypass Volt Low Limit（百分比）*/
	bypassVoltLowLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* bypass Volt HighLimit（百分比）*/
	bypassVoltHighLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* bypass Freq Low Limit（百分比）*/
	bypassFreqLowLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* bypass Freq HighLimit（百分比）*/
	bypassFreqHighLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* qp_parameters*/
	qp_parameters(DataCategory.control, STRING, NONE),
	/* eco Mode Freq Low Limit（百分比）*/
	ecoFreqLowLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* eco Mode Freq HighLimit（百分比）*/
	ecoFreqHighLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* eco Mode Volt Low Limit（百分比）*/
	ecoVoltLowLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* eco Mode Volt HighLimit（百分比）*/
	ecoVoltHighLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* bypass phaseLockLow Limit（百分比）*/
	phaseLockLowLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* bypass phaseLockHigh Limit（百分比）*/
	phaseLockHighLimitInPercent(DataCategory.control, INTEGER, PERCENT),
	/* func_parameters*/
	func_parameters(DataCategory.control, STRING, NONE),
	/* test */
	test(DataCategory.control, STRING, NONE),
	/* testDuration */
	testDuration(DataCategory.control, STRING, NONE),
	/* shutdown 系统关机 */
	shutdown(DataCategory.control, STRING, NONE),
	/* shutdownThenRestart 系统关机并延迟自动重启 */
	shutdownThenRestart(DataCategory.control, STRING, NONE),
	/* battery test duration time（电池检测延迟） */
	batTestTillLowDuration(DataCategory.realtime, INTEGER, SECOND),
	/* delay shutdown without Master(主机延迟关机时间) */
	nmcMasterShutdownDelay(DataCategory.realtime, INTEGER, SECOND),
	/* ls1 ShutdownDelay(子机1延迟关机时间) */
	nmcLs1ShutdownDelay(DataCategory.realtime, INTEGER, SECOND),
	/* Ls2 ShutdownDelay(子机2延迟关机时间) */
	nmcLs2ShutdownDelay(DataCategory.realtime, INTEGER, SECOND),
	//---------- Inner Data category start ----------
	/* 中间变量，主机 nmc sn，在主机更新到首次更新的cell value时，同步到子机*/
	supplierMasterId(DataCategory.inner, STRING, NONE),
	/* 中间变量，子机1 nmc sn，在主机更新到首次更新的cell value时，同步到子机*/
	supplierLs1Id(DataCategory.inner, STRING, NONE),
	/* 中间变量，子机2 nmc sn，在主机更新到首次更新的cell value时，同步到子机*/
	supplierLs2Id(DataCategory.inner, STRING, NONE),
	//---------- Inner Data category end ----------

	//---------- Network category start ----------
	/* Network Table 网络信息表*/
	sysNetwork(DataCategory.table, TABLE, NONE),
	/* Power Summary Table 电源汇总表*/
	powerSummaryEntry(DataCategory.table, TABLE, NONE),
	/**
	 * These realtime entries follow the Network/table banner. Unlike inputVolt2 and inputVolt3,
	 * inputCurrent2 and inputCurrent3 carry no phase condition and no range.
	 */
	inputCurrent1(DataCategory.realtime, FLOAT, A),
	inputCurrent2(DataCategory.realtime, FLOAT, A),
	inputCurrent3(DataCategory.realtime, FLOAT, A),
	powerOnGap(DataCategory.control, INTEGER, SECOND),
	//输入电流阈值
	inputCurrent1LowLimit(DataCategory.control, FLOAT, A),
	/**
	 * Current thresholds are FLOAT in amperes. The voltage thresholds below are INTEGER in volts.
	 */
	inputCurrent2LowLimit(DataCategory.control, FLOAT, A),
	inputCurrent3LowLimit(DataCategory.control, FLOAT, A),
	inputCurrent1HighLimit(DataCategory.control, FLOAT, A),
	inputCurrent2HighLimit(DataCategory.control, FLOAT, A),
	inputCurrent3HighLimit(DataCategory.control, FLOAT, A),
	//输入电压阈值
	inputVoltage1LowLimit(DataCategory.control, INTEGER, V),
	inputVoltage2LowLimit(DataCategory.control, INTEGER, V),
	inputVoltage3LowLimit(DataCategory.control, INTEGER, V),
	inputVoltage1HighLimit(DataCategory.control, INTEGER, V),
	inputVoltage2HighLimit(DataCategory.control, INTEGER, V),
	inputVoltage3HighLimit(DataCategory.control, INTEGER, V),
	trapDestIP1(DataCategory.control, STRING, NONE),
	trapDestIP2(DataCategory.control, STRING, NONE),
	allOutletsSwitch(DataCategory.control, INTEGER, NONE),
	//power
	ratedPowerWatt1(DataCategory.configuration, INTEGER, W),
	ratedPowerWatt2(DataCategory.configuration, INTEGER, W),
	ratedPowerWatt3(DataCategory.configuration, INTEGER, W),
	/* rated Current */
	ratedCurrent(DataCategory.configuration, INTEGER, A),
	description(DataCategory.control, STRING, NONE),
	pduType(DataCategory.realtime, STRING, NONE),
	//无上限
	powerEnergyKWH(DataCategory.realtime, FLOAT, KWH),
	//负载功率余量
	remainLoadWatt1(DataCategory.realtime, INTEGER, W),
	remainLoadWatt2(DataCategory.realtime, INTEGER, W),
	remainLoadWatt3(DataCategory.realtime, INTEGER, W),
	powerFactor1(DataCategory.realtime, FLOAT, NONE),
	powerFactor2(DataCategory.realtime, FLOAT, NONE),
	powerFactor3(DataCategory.realtime, FLOAT, NONE),
	/**
	 * Table entries pair DataCategory.table with DataType.TABLE, as sysNetwork, powerSummaryEntry,
	 * sensorEntry and powerGroupEntry also do.
	 */
	pduOutlets(DataCategory.table, TABLE, NONE),
	sensorEntry(DataCategory.table, TABLE, NONE),
	outletSeq(DataCategory.realtime, INTEGER, NONE),
	outletNo(DataCategory.realtime, INTEGER, NONE),
	outletCustomDesc(DataCategory.control, STRING, NONE),
	outletStandardDesc(DataCategory.realtime, STRING, NONE),
	outletFuse(DataCategory.realtime, STRING, NONE),
	outletOnOff(DataCategory.control, INTEGER, NONE),
	// 输出口电流，无上限
	outletLoad(DataCategory.realtime, FLOAT, A),
	outletLoadLowLimit(DataCategory.control, FLOAT, A),
	outletLoadHighLimit(DataCategory.control, FLOAT, A),
	//无上限
	outletEnergy(DataCategory.realtime, FLOAT, KWH),
	activePower(DataCategory.realtime, INTEGER, W),
	powerFactor(DataCategory.realtime, FLOAT, NONE),
	outletGroup(DataCategory.control, INTEGER, NONE),
	sensorNo(DataCategory.realtime, INTEGER, NONE),
	sensorType(DataCategory.realtime, STRING, NONE),
	sensorID(DataCategory.realtime, STRING, NONE),
	sensorLocation(DataCategory.control, STRING, NONE),
	sensorValue(DataCategory.realtime, STRING, NONE),
	/**
	 * temperatureValue is INTEGER with unit NONE. The per-channel sensor temperatures above are
	 * FLOAT in CELSIUS.
	 */
	temperatureValue(DataCategory.realtime, INTEGER, NONE),
	temperatureLowLimit(DataCategory.control, INTEGER, NONE),
	temperatureHighLimit(DataCategory.control, INTEGER, NONE),
	humidityValue(DataCategory.realtime, INTEGER, NONE),
	humidityLowLimit(DataCategory.control, INTEGER, NONE),
	humidityHighLimit(DataCategory.control, INTEGER, NONE),
	windValue(DataCategory.realtime, FLOAT, NONE),
	windLowLimit(DataCategory.control, FLOAT, NONE),
	windHighLimit(DataCategory.control, FLOAT, NONE),
	powerGroupEntry(DataCategory.table, TABLE, NONE),
	groupNo(DataCategory.realtime, INTEGER, NONE),
	groupName(DataCategory.control, STRING, NONE),
	groupClear(DataCategory.control, INTEGER, NONE),
	groupOnOff(DataCategory.control, INTEGER, NONE),
	//无上限
	groupTotalLoad(DataCategory.realtime, FLOAT, A),
	//无上限
	groupTotalEnergy(DataCategory.realtime, FLOAT, KWH),
	//---------- Table category end ----------
	ignore(DataCategory.realtime, INTEGER, NONE);

	/**
	 * Only the constructors assign these fields. Lombok adds getters but no setters, so each
	 * constant's values stay as declared.
	 */
	private DataCategory category;
	private DataType dataType;
	private DataUnit dataUnit;
	/**
	 * The initializer is overwritten by both constructors. In the entries shown, only inputVolt1,
	 * outputVolt1, loadPercent, batVoltP and upsTemperature pass true.
	 */
	private boolean needStatistic = false;
	/**
	 * The limits are kept as decimal strings, not numbers. For example, temperatures use "-1000"
	 * to "1000" and voltages use "0" to "1000". A limit is null unless the seven-argument form
	 * supplies it.
	 */
	private String lowLimit = null;
	private String upLimit = null;
	/**
	 * Three comma-separated parts: the word "config", the name of a configuration tag in this
	 * enum, and allowed values split by "|", which include the literal "null". For example,
	 * "config,outputPhaseNumber,3|null" on phase 3 entries and "config,outputPhaseNumber,2|3|null"
	 * on phase 2 entries. Null means the entry has no condition.
	 */
	private String condition = null;

	/**
	 * Delegates with needStatistic false. lowLimit, upLimit and condition keep their null
	 * initializers.
	 */
	DataTag(DataCategory category, DataType dataType, DataUnit dataUnit) {
		this(category, dataType, dataUnit, false);
	}
	/**
	 * Sets only the first four fields, so limits and condition stay null. Among the entries shown,
	 * only batRemainTime calls this form directly, and it passes false.
	 */
	DataTag(DataCategory category, DataType dataType, DataUnit dataUnit, boolean needStatistic) {
		this.category = category;
		this.dataType = dataType;
		this.dataUnit = dataUnit;
		this.needStatistic = needStatistic;
	}
}
