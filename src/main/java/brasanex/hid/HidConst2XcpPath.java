/*
 * Maps HID constant codes to XCP path key strings through a static HashMap that the static block
 * fills once, when the class is initialized, so getXcpPathKey can be called without setup. Lookups
 * box the code into an Integer, which matches by value. Several codes share one key, and codes
 * with no entry, such as 31, 32, 40 or 42, yield null.
 */
package brasanex.hid;

import java.util.HashMap;
import java.util.Map;

import brasanex.shut.xcp.ConstXcpPath;

public class HidConst2XcpPath
  implements HidConstInt, ConstXcpPath
{
  /**
   * Raw map from Integer code to String key; written only by the private addPathItem in the static
   * block and read by getXcpPathKey.
   */
  private static Map pathData;

  /**
   * Returns the key added for the code; a caller passing a code that was never added receives
   * null.
   */
  public static String getXcpPathKey(int hidConst)
  {
    return (String)pathData
      .get(new Integer(hidConst));
  }

  /**
   * A second call for the same code would replace the earlier key, since HashMap.put overwrites;
   * the codes added below are all distinct, so no entry is lost.
   */
  private static void addPathItem(int hidConst, String xcpPath)
  {
    pathData.put(new Integer(hidConst), xcpPath);
  }

  static
  {
    // Created before any addPathItem call, which would otherwise hit a null map.
    pathData = new HashMap();
    // Codes 1 to 8 cover battery and charger keys; 237 is placed here beside the charger entries,
    // out of numeric order, which has no effect on lookups.
    addPathItem(1, "XCPHID_BATTERIES_DISCONNECTED");
    addPathItem(2, "XCPHID_BATTERY_DCOVERVOLTAGE");
    addPathItem(3, "XCPHID_BATTERY_TEST");
    addPathItem(4, "XCPHID_BATTERYTESTPERIOD_MGE");
    addPathItem(5, "XCPHID_ABMSTATUS_MGE");
    addPathItem(237, "XCPHID_CHARGER_STATUS_MGE");
    addPathItem(6, "XCPHID_CHARGER_FLOATING_MGE");
    addPathItem(7, "XCPHID_CHARGER_FAILURE");
    addPathItem(8, "XCPHID_BATTERY_NEEDS_SERVICE");
    addPathItem(9, "XCPHID_NOM_FREQUENCY");
    addPathItem(10, "XCPHID_NOM_INPUT_VOLTAGE2");
    addPathItem(11, "XCPHID_NOM_WATTS");
    addPathItem(12, "XCPHID_NOM_VA");
    addPathItem(13, "XCPHID_NOM_OUTPUT_FREQUENCY");
    addPathItem(14, "XCPMGE_CONFIGPERCENTLOAD");
    addPathItem(15, "XCPHID_NOM_OUTPUT_VOLTAGE2");
    // Outlet codes follow a fixed stride: outlet n uses 16 + 5*(n-1) plus an offset of 0 to 4 for
    // DLYBFSHUTDOWN, DLYBFSTARTUP, SWITCHONOFF, SHUTDOWNTIMER and STARTUPTIMER; for example outlet
    // 2 SWITCHONOFF is 16 + 5 + 2 = 23.
    addPathItem(16, "XCPMGE_OUTLET1_DLYBFSHUTDOWN");
    addPathItem(17, "XCPMGE_OUTLET1_DLYBFSTARTUP");
    addPathItem(18, "XCPMGE_OUTLET1_SWITCHONOFF");
    addPathItem(19, "XCPMGE_OUTLET1_SHUTDOWNTIMER");
    addPathItem(20, "XCPMGE_OUTLET1_STARTUPTIMER");
    addPathItem(21, "XCPMGE_OUTLET2_DLYBFSHUTDOWN");
    addPathItem(22, "XCPMGE_OUTLET2_DLYBFSTARTUP");
    addPathItem(23, "XCPMGE_OUTLET2_SWITCHONOFF");
    addPathItem(24, "XCPMGE_OUTLET2_SHUTDOWNTIMER");
    addPathItem(25, "XCPMGE_OUTLET2_STARTUPTIMER");
    addPathItem(26, "XCPMGE_OUTLETCOUNT");

    addPathItem(27, "XCPHID_INPUTFREQUENCY");
    addPathItem(28, "XCPHID_BOOST_MODE");
    addPathItem(29, "XCPHID_BUCK_MODE");
    addPathItem(30, "XCPHID_INPUT_UNDEROROVERFREQ");

    addPathItem(33, "XCPHID_UTILITY_FAIL");
    addPathItem(34, "XCPHID_INPUT_ACOVERVOLTAGE");
    addPathItem(35, "XCPHID_INPUT_ACUNDERVOLTAGE");
    addPathItem(36, "XCPHID_SITE_WIRING_FAULT");
    // 37 maps to the same XCPHID_PHASEA_INPUTVOLTS key as 95 below, so both codes read one path.
    addPathItem(37, "XCPHID_PHASEA_INPUTVOLTS");
    addPathItem(38, "XCPHID_WIRINGFAULTDETECTION");
    addPathItem(39, "XCPHID_ENERGYSAVING");
    addPathItem(
      41, 
      "XCPMGE_STARTONBATTERY");

    addPathItem(43, "XCPHID_INVERTER_ACOVERVOLTAGE");
    addPathItem(44, "XCPHID_INVERTER_ACUNDERVOLTAGE");
    addPathItem(45, "XCPHID_OUTPUTWATTS");
    addPathItem(46, "XCPHID_OUTPUTVA");

    addPathItem(48, "XCPHID_OUTPUTFREQUENCY");
    addPathItem(49, "XCPHID_BUCKVOLTAGE");
    addPathItem(50, "XCPHID_MAXIMUMINPUTVOLTAGE");
    addPathItem(51, "XCPHID_BOOSTVOLTAGE");
    addPathItem(52, "XCPHID_MINIMUMINPUTVOLTAGE");
    addPathItem(53, "XCPHID_OUTPUT_OVERLOAD");
    addPathItem(54, "XCPHID_OUTPUT_SHORTCIRCUIT");
    addPathItem(55, "XCPHID_PHASEA_OUTPUTVOLTS");
    addPathItem(56, "XCPHID_HORN_MODE");
    addPathItem(57, "XCPHID_NOM_BATT_VOLTAGE1");
    addPathItem(58, "XCPHID_DELAYBEFORESHUTDOWN");
    addPathItem(59, "XCPHID_DELAYBEFORESTARTUP");
    // Codes 60 to 63, and 135 further down, also have numeric XCP constants in HidConst2XcpConst;
    // here they resolve to key strings instead.
    addPathItem(60, "XCPHID_IMANUFACTURER");
    addPathItem(61, "XCPHID_IPRODUCT");
    addPathItem(62, "XCPHID_ISERIALNUMBER");
    addPathItem(63, "XCPHID_IVERSION_MGE");
    addPathItem(64, "XCPHID_PHASEA_PERCENTLOAD");

    addPathItem(65, "XCPHID_AC_PRESENT");
    addPathItem(66, "XCPHID_AID_BATTERY_LOW1");
    addPathItem(67, "XCPHID_CHARGING");
    addPathItem(68, "XCPHID_INTERNAL_COMM_FAILURE");

    addPathItem(70, "XCPHID_UPS_ON_BATTERY1");
    addPathItem(71, "XCPHID_REMOTE_EMERGENCYPOWEROFF");
    addPathItem(72, "XCPHID_CHECK_FAN");
    addPathItem(73, "XCPHID_UPS_OFF");
    addPathItem(74, "XCPHID_SYSTEM_ALARM_ACTIVE");
    addPathItem(75, "XCPHID_BATTERY_TEST_FAILED");
    addPathItem(76, "XCPHID_L1_OVERLOAD_EXTREME_LEVEL");
    addPathItem(77, "XCPHID_HEATSINK_OVERTEMP");
    addPathItem(78, "XCPHID_SHUTDOWN_IMMINENT");

    addPathItem(79, "XCPHID_PERCENTBATTERYLEFT");
    addPathItem(80, "XCPHID_BATTTIMEREMAINING");
    addPathItem(81, "XCPHID_AMBIENTTEMPERATURE");
    addPathItem(82, "XCPHID_BATTERYVOLTAGE");
    // 197 sits beside 82, out of numeric order; insertion order does not matter for lookups.
    addPathItem(197, "XCPHID_BATTERYVOLTAGE_NEG");
    addPathItem(
      83,
      "XCPHID_CONVERTERTYPE_MGE");
    addPathItem(
      84, 
      "XCPMGE_AUTOMATICRESTART");
    addPathItem(
      85, 
      "XCPMGE_INPUTMODE");
    addPathItem(
      86, 
      "XCPMGE_TESTSWITCHABLE");
    addPathItem(
      87, 
      "XCPMGE_WORKINGMODE");
    addPathItem(
      88, 
      "XCPMGE_PROTOCOL");

    addPathItem(89, "XCPHID_FREQCONVERTERMODE");
    addPathItem(90, "XCPHID_BYPASS_MODE");
    addPathItem(91, "XCPHID_BYPASS_OVERLOAD");
    addPathItem(92, "XCPHID_BYPASS_SOURCE_OUTOF_TOLERANCE");
    addPathItem(93, "XCPHID_HIEFFICIENCY_MODE");
    addPathItem(94, "XCPHID_LOSS_OF_REDUNDANCY");
    // Three-phase values come in A, B, C triples: 95-97 input volts, 99-101 bypass volts, 104-106
    // load current, 107-109 output volts, 110-112 watts, 113-115 VA, and later 243-245 percent
    // load.
    addPathItem(95, "XCPHID_PHASEA_INPUTVOLTS");
    addPathItem(96, "XCPHID_PHASEB_INPUTVOLTS");
    addPathItem(97, "XCPHID_PHASEC_INPUTVOLTS");
    // 98 and 99 both give XCPHID_PHASEA_BYPASSVOLTS, and 103 and 104 both give
    // XCPHID_PHASEA_LOADCURRENT, so phase A has two codes in each case.
    addPathItem(98, "XCPHID_PHASEA_BYPASSVOLTS");
    addPathItem(99, "XCPHID_PHASEA_BYPASSVOLTS");
    addPathItem(100, "XCPHID_PHASEB_BYPASSVOLTS");
    addPathItem(101, "XCPHID_PHASEC_BYPASSVOLTS");
    addPathItem(102, "XCPHID_BYPASSFREQUENCY");
    addPathItem(103, "XCPHID_PHASEA_LOADCURRENT");

    addPathItem(104, "XCPHID_PHASEA_LOADCURRENT");
    addPathItem(105, "XCPHID_PHASEB_LOADCURRENT");
    addPathItem(106, "XCPHID_PHASEC_LOADCURRENT");
    // 107 repeats the key of 55, and 243 below repeats the key of 64.
    addPathItem(107, "XCPHID_PHASEA_OUTPUTVOLTS");
    addPathItem(108, "XCPHID_PHASEB_OUTPUTVOLTS");
    addPathItem(109, "XCPHID_PHASEC_OUTPUTVOLTS");
    addPathItem(110, "XCPHID_PHASEA_OUTPUTWATTS");
    addPathItem(111, "XCPHID_PHASEB_OUTPUTWATTS");
    addPathItem(112, "XCPHID_PHASEC_OUTPUTWATTS");
    addPathItem(113, "XCPHID_PHASEA_VA");
    addPathItem(114, "XCPHID_PHASEB_VA");
    addPathItem(115, "XCPHID_PHASEC_VA");
    addPathItem(116, "XCPHID_BATTERY_AUDIBLEALARMCONTROL");
    addPathItem(117, "XCPHID_OUTPUT_LOWVOLTAGEBYPASSTRANSFER");
    addPathItem(118, "XCPHID_OUTPUT_HIGHVOLTAGEBYPASSTRANSFER");
    addPathItem(119, "XCPHID_OUTPUT_LOWFREQUENCYBYPASSTRANSFER");
    addPathItem(120, "XCPHID_OUTPUT_HIGHFREQUENCYBYPASSTRANSFER");
    addPathItem(121, "XCPHID_OUTPUT_LOWVOLTAGEECOTRANSFER");
    addPathItem(122, "XCPHID_OUTPUT_HIGHVOLTAGEECOTRANSFER");
    addPathItem(123, "XCPHID_OUTPUT_LOWFREQUENCYECOTRANSFER");
    addPathItem(124, "XCPHID_OUTPUT_HIGHFREQUENCYECOTRANSFER");
    addPathItem(
      125, 
      "XCPHID_INPUT5_SWITCHABLE");
    addPathItem(
      126, 
      "XCPHID_INPUT2_SWITCHABLE");
    addPathItem(
      127, 
      "XCPHID_INPUT2_CONTROLSTANDBY");
    addPathItem(
      128, 
      "XCPHID_FREQUENCYCONVERTERMODESETTING");

    // 131 and 136 to 139 have no entry and return null.
    addPathItem(129, "XCPHID_INPUT2_FLOWID");
    addPathItem(130, "XCPHID_TYPE_MGE");

    addPathItem(132, "XCPHID_INV_L1_CURRENT_LIMIT");
    addPathItem(133, "XCPHID_L1_OVERLOAD");
    addPathItem(134, "XCPHID_L1_OVERLOAD_HIGH_LEVEL");

    addPathItem(135, "XCPHID_IMODEL_MGE");

    addPathItem(
      140, 
      "XCPHID_CHECK_RECTIFIER");
    addPathItem(
      141, 
      "XCPHID_DC_LINKOVERVOLTAGE");
    addPathItem(
      142, 
      "XCPHID_DC_LINKUNDERVOLTAGE");
    addPathItem(
      143, 
      "XCPHID_CURRENT_BALANCE_FAILURE");

    // Codes 151 to 196 are not added and return null.
    addPathItem(
      150, 
      "XCPHID_INVERTER_FAULT");

    addPathItem(
      199, 
      "XCPHID_BATTERY_COMMUNICATIONLOST");
    addPathItem(
      198, 
      "XCPHID_BATTERY_INTERNALFAILURE");
    addPathItem(
      200, 
      "XCPHID_BATTERYCOUNT_MGE");
    addPathItem(
      201, 
      "XCPHID_BATTERY_TECHNOLOGY");
    // Battery modules follow a stride of six: battery n uses 202 + 6*(n-1) plus an offset of 0 to
    // 5 for SOH, PRESENT, COMMUNICATIONLOST, NEEDREPLACEMENT, STATUS and REMAININGCAPACITY; for
    // example battery 3 STATUS is 202 + 12 + 4 = 218.
    addPathItem(
      202, 
      "XCPHID_BATTERY1_SOH");
    addPathItem(
      203, 
      "XCPHID_BATTERY1_PRESENT");
    addPathItem(
      204, 
      "XCPHID_BATTERY1_COMMUNICATIONLOST");
    addPathItem(
      205, 
      "XCPHID_BATTERY1_NEEDREPLACEMENT");
    addPathItem(
      206, 
      "XCPHID_BATTERY1_STATUS");
    addPathItem(
      207, 
      "XCPHID_BATTERY1_REMAININGCAPACITY");
    addPathItem(208, "XCPHID_BATTERY2_SOH");
    addPathItem(209, "XCPHID_BATTERY2_PRESENT");
    addPathItem(210, "XCPHID_BATTERY2_COMMUNICATIONLOST");
    addPathItem(211, "XCPHID_BATTERY2_NEEDREPLACEMENT");
    addPathItem(212, "XCPHID_BATTERY2_STATUS");
    addPathItem(213, "XCPHID_BATTERY2_REMAININGCAPACITY");
    addPathItem(214, "XCPHID_BATTERY3_SOH");
    addPathItem(215, "XCPHID_BATTERY3_PRESENT");
    addPathItem(216, "XCPHID_BATTERY3_COMMUNICATIONLOST");
    addPathItem(217, "XCPHID_BATTERY3_NEEDREPLACEMENT");
    addPathItem(218, "XCPHID_BATTERY3_STATUS");
    addPathItem(219, "XCPHID_BATTERY3_REMAININGCAPACITY");
    addPathItem(220, "XCPHID_BATTERY4_SOH");
    addPathItem(221, "XCPHID_BATTERY4_PRESENT");
    addPathItem(222, "XCPHID_BATTERY4_COMMUNICATIONLOST");
    addPathItem(223, "XCPHID_BATTERY4_NEEDREPLACEMENT");
    addPathItem(224, "XCPHID_BATTERY4_STATUS");
    addPathItem(225, "XCPHID_BATTERY4_REMAININGCAPACITY");
    addPathItem(226, "XCPHID_BATTERY5_SOH");
    addPathItem(227, "XCPHID_BATTERY5_PRESENT");
    addPathItem(228, "XCPHID_BATTERY5_COMMUNICATIONLOST");
    addPathItem(229, "XCPHID_BATTERY5_NEEDREPLACEMENT");
    addPathItem(230, "XCPHID_BATTERY5_STATUS");
    addPathItem(231, "XCPHID_BATTERY5_REMAININGCAPACITY");

    addPathItem(232, "XCPHID_RECTIFIER_SHORTCIRCUIT");
    addPathItem(233, "XCPHID_INPUT_ROTATIONFAULT");
    addPathItem(234, "XCPHID_INPUT_UNBALANCED");
    addPathItem(235, "XCPHID_OUTPUT_ROTATIONFAULT");
    addPathItem(236, "XCPHID_OUTPUT_UNBALANCED");

    addPathItem(238, "XCPHID_BATTERY_DESIGN_CAPACITY");
    addPathItem(239, "XCPHID_FORCEDXFERENABLE");
    addPathItem(240, "XCPHID_INPUT2_SWITCHOFF");
    addPathItem(241, "XCPHID_INPUT2_SWITCHON");

    // 246 is added before 242, out of numeric order, which the map ignores.
    addPathItem(246, "XCPHID_BATTERY_SYSTEM_BATTERY_DEEP_DISCHARGE_PROTECTION");
    addPathItem(
      242, 
      "XCPHID_UPS_COPIBridge");

    addPathItem(243, "XCPHID_PHASEA_PERCENTLOAD");
    addPathItem(244, "XCPHID_PHASEB_PERCENTLOAD");
    addPathItem(245, "XCPHID_PHASEC_PERCENTLOAD");

    addPathItem(247, "XCPHID_TIME");
    addPathItem(248, "XCPHID_POSITIVEDCLINKRAILVOLTAGE");
    addPathItem(249, "XCPHID_NEGATIVEDCLINKRAILVOLTAGE");

    // 253 is the highest code mapped; any larger code returns null.
    addPathItem(250, "XCPHID_SYSTEM_CONNECTOR_INPUT2_CODE");
    addPathItem(251, "XCPHID_SYSTEM_CONNECTOR_INPUT4_CODE");
    addPathItem(252, "XCPHID_SYSTEM_CONNECTOR_OUTPUT1_CODE");
    addPathItem(253, "XCPHID_BATTERY_SYSTEM_CHARGER_CONFIGCURRENT");
  }
}
