/*
 * Static helpers that turn raw numeric codes, held as decimal strings or ints, into display text.
 * Most of that text comes from GUITools.getResourceMsg; a few tables return fixed English strings.
 * The class also checks user-entered setting strings with regular expressions, and it reads the
 * configured protocol, connection type and device data from UPSConfigData. Event and fault reports
 * are cut into fixed-width records, turned into "time,message" lines and written to text files
 * through writeTxt. generateCodes hashes a serial and a hex secret into a six-digit code. The
 * class keeps no state of its own; every method is static and reads shared state only from
 * UPSConfigData and DataBuffer.
 */
package monitor1;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.comms.data.DataBuffer;

import data.AlarmMap;
import data.DataType;
import data.UPSConfigData;
import data.UPSType;

import gui.GUITools;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementing DataType and UPSType lets the methods use their constants unqualified, such as
 * FloatType and DoubleType in valueIsLegal.
 */
public class Tools implements DataType, UPSType {

    /**
     * Splits a whole number of seconds into hours, minutes and seconds and leaves out leading zero
     * units. For example, 3725 gives 1h2m5s, 125 gives 2m5s and 9 gives 9s.
     */
    public static String secondsToTime(String seconds) {

        // Null or empty input gives an empty string instead of a parse error. Any other text that
        // is not an int makes Integer.valueOf throw NumberFormatException.
        if (seconds == null || seconds.isEmpty()) {
            return "";
        }
        int secondsInt = Integer.valueOf(seconds);
        int h = secondsInt / 3600;
        int m = (secondsInt % 3600) / 60;
        // Once an hour is shown, the minutes are always written even when zero: 3605 gives 1h0m5s.
        int s = (secondsInt % 3600) % 60;
        if (h > 0) {
            seconds = h + "h" + m + "m" + s + "s";
        } else if (m > 0) {
            seconds = m + "m" + s + "s";
        } else {
            seconds = s + "s";
        }
        return seconds;
    }

    /**
     * Only the Brasanex mode table is used for the string form. Null or empty gives "".
     */
    public static String transferMode(String workmode) {
        if(workmode==null||workmode.isEmpty()){
	        return "";
        }
        // Text that is not a number throws NumberFormatException here.
        int workmodeInt = Integer.valueOf(workmode);
        return transferModeHIDBrasanex(workmodeInt);
    }
    
    /**
     * Codes 4 and 5 share one message, and any unlisted number keeps the "-" placeholder. Null
     * also gives "-", but non-numeric text throws from Integer.valueOf.
     */
    public static String transferChargerStatus(String chargerStatus) {
        if(chargerStatus == null) {
            return "-";
        }
	   String chargerStatusStr = "-";
	    int chargerStatusInt = Integer.valueOf(chargerStatus);
	    switch(chargerStatusInt) {
	        case 1:
	        chargerStatusStr = GUITools.getResourceMsg("batterycharging");
	        break;
	        case 2:
	        chargerStatusStr = GUITools.getResourceMsg("batterydischarging");
	        break;
	        case 3: 
	        chargerStatusStr = GUITools.getResourceMsg("batteryfloating");
	        break;
            case 4:
	        case 5:    
	        chargerStatusStr = GUITools.getResourceMsg("batterynotcharging");
	        break;
	    }
	    return chargerStatusStr;
	}

    public static String getConfigCurrent(int index){
        String configCurrent;
        switch(index){
            case 0 : configCurrent = "20";break;
            case 1 : configCurrent = "40";break;
            case 2 : configCurrent = "60";break;
            case 3 : configCurrent = "80";break;
            default: configCurrent = "0";
        }
        return configCurrent;
    }

    public static boolean isInteger(String str){
        BigDecimal x = new BigDecimal(str);
        if(x.stripTrailingZeros().scale()<=0){
            return true;
        }
        return false;
    }
    
    /**
     * Unlike transferChargerStatus, an unlisted code gives the prompterror resource text rather
     * than "-", and code 5 is unlisted here, so it gets that error text.
     */
    public static String transferChargerStatusCalibration(String chargerStatus) {
        if(chargerStatus == null) {
            return "";
        }
        
        String chargerStatusStr = GUITools.getResourceMsg("prompterror");
        
	    int chargerStatusInt = Integer.valueOf(chargerStatus);
	    switch(chargerStatusInt) {
	        case 1:
	        chargerStatusStr = GUITools.getResourceMsg("batterycharging");
	        break;
	        case 2:
	        chargerStatusStr = GUITools.getResourceMsg("batterydischarging");
	        break;
	        case 3:
	        chargerStatusStr = GUITools.getResourceMsg("batteryfloating");
	        break;    
	        case 4:
	        chargerStatusStr = GUITools.getResourceMsg("batterynotcharging");
	        break;
	    }
	    return chargerStatusStr;
	}
	
	/**
	 * Gives fixed English text, not resource strings. Null and unlisted codes give "-".
	 */
	public static String transferBatteryStatus(String batteryStatus) {
        if(batteryStatus == null) {
            return "-";
        }
	    String batteryStatusStr = "-";
	    int batteryStatusInt = Integer.valueOf(batteryStatus);
	    switch(batteryStatusInt) {
	        case 1:batteryStatusStr = "Unknown";break;
	        case 2:batteryStatusStr = "Battery Normal";break;
	        case 3:batteryStatusStr = "Battery Low";break;
	        case 4:batteryStatusStr = "Battery Depleted";break;
	        case 5:batteryStatusStr = "Battery Discharging";break;
            case 6:batteryStatusStr = "Battery Failure";break;
	    }
	    return batteryStatusStr;
	}
	
	/**
	 * Maps an event id to its localized message. Known ids are 0, odd numbers from 1 to 221, and
	 * 501; 0 and any unknown id give an empty string, so callers can test for isEmpty.
	 */
	public static String transferAlarms(long eventid){
		String alarms = "";
		// The cast keeps only the low 32 bits, so a long beyond int range lands on whatever int
		// those bits form before the switch.
		int eventidint = (int)eventid;

		switch (eventidint) {
		case 0:
			alarms = "";
			break;
		case 1:
			alarms = GUITools.getResourceMsg("eventupsfail");
			break;
		case 3:
			alarms = GUITools.getResourceMsg("eventmodulefail");
			break;
		case 11:
			alarms = GUITools.getResourceMsg("eventcommunicationlos");
			break;
		case 13:
			alarms = GUITools.getResourceMsg("eventbatterylow");
			break;
		case 17:
			alarms = GUITools.getResourceMsg("eventoverload");
			break;
		case 19:
			alarms = GUITools.getResourceMsg("eventshortcircuit");
			break;
		case 21:
			alarms = GUITools.getResourceMsg("eventoutputoff");
			break;
		case 23:
			alarms = GUITools.getResourceMsg("eventtestfail");
			break;
		case 25:
			alarms = GUITools.getResourceMsg("eventbatteryneedtoreplace");
			break;
		case 27:
			alarms = GUITools.getResourceMsg("eventfanlock");
			break;
		case 29:
			alarms = GUITools.getResourceMsg("eventovercharge");
			break;
		case 31:
			alarms = GUITools.getResourceMsg("eventchargerfail");
			break;
		case 33:
			alarms = GUITools.getResourceMsg("eventbatteryreverse");
			break;
		case 35:
			alarms =GUITools.getResourceMsg("eventbatterynotengaed");
			break;
		case 37:
			alarms = GUITools.getResourceMsg("eventbypassabnormal");
			break;
		case 39:
			alarms = GUITools.getResourceMsg("eventrectifierfail");
			break;
		case 41:
			alarms = GUITools.getResourceMsg("eventinverterfail");
			break;
		case 101:
			alarms = GUITools.getResourceMsg("eventacfail");
			break;
		case 103:
			alarms = GUITools.getResourceMsg("eventonbypass");
			break;
		case 105:
			alarms = GUITools.getResourceMsg("eventbypassnooutput");
			break;
		case 107:
			alarms = GUITools.getResourceMsg("eventinverterovervolt");
			break;
		case 109:
			alarms = GUITools.getResourceMsg("eventinverterundervolt");
			break;
		case 111:
			alarms = GUITools.getResourceMsg("eventtemperaturelow");
			break;
		case 113:
			alarms =GUITools.getResourceMsg("eventtemperaturehigh");
			break;
		case 115:
			alarms = GUITools.getResourceMsg("eventupsovertemperature");
			break;
		case 117:
			alarms = GUITools.getResourceMsg("eventepoactive");
			break;
		case 119:
			alarms = GUITools.getResourceMsg("eventloadhigh");
			break;
		case 123:
			alarms =GUITools.getResourceMsg("eventbypassphasewrong");
			break;
		case 125:
			alarms = GUITools.getResourceMsg("eventinputwiringbad");
			break;
		case 127:
			alarms = GUITools.getResourceMsg("eventinternalwarn");
			break;
		case 129:
			alarms =GUITools.getResourceMsg("eventcoveropen");
			break;
		case 131:
			alarms = GUITools.getResourceMsg("eventmoduleunlock");
			break;
		case 133:
			alarms =GUITools.getResourceMsg("eventinputneturalloss");
			break;
		case 135:
			alarms = GUITools.getResourceMsg("eventerrorlocation");
			break;
		case 137:
			alarms = GUITools.getResourceMsg("eventturnonabnormal");
			break;
		case 139:
			alarms = GUITools.getResourceMsg("eventmoduleplugincomp");
			break;
		case 141:
			alarms = GUITools.getResourceMsg("eventsystemovercapacity");
			break;
		case 143:
			alarms =GUITools.getResourceMsg("eventredundantloss");
			break;
		case 145:
			alarms =GUITools.getResourceMsg("eventbatterymaintenance");
			break;
		case 147:
			alarms = GUITools.getResourceMsg("eventbuscapmaintenance");
			break;
		case 149:
			alarms = GUITools.getResourceMsg("eventguaranteeinfom");
			break;
		case 151:
			alarms = GUITools.getResourceMsg("eventinspectioninform");
			break;
		case 153:
			alarms = GUITools.getResourceMsg("eventfanmaintenance");
			break;
		case 167:
			alarms = GUITools.getResourceMsg("eventloadoverlimit");
			break;
		case 169:
			alarms =GUITools.getResourceMsg("eventtemperatureoverlimit");
			break;
		case 171:
			alarms = GUITools.getResourceMsg("eventtestinhibited");
			break;
		case 173:
			alarms =GUITools.getResourceMsg("eventnomoduleexist");
			break;
		case 175:
			alarms =GUITools.getResourceMsg("eventcurrentoverlimit");
			break;
		case 177:
			alarms =GUITools.getResourceMsg("eventoverloadprealarm");
			break;
		case 179:
			alarms =GUITools.getResourceMsg("eventinputphaserotationerror");
			break;
		case 181:
			alarms =GUITools.getResourceMsg("eventchargervoltagehigh");
			break;
		case 183:
			alarms =GUITools.getResourceMsg("eventchargervoltagelow");
			break;
		case 185:
			alarms =GUITools.getResourceMsg("eventdcbusunbalanced");
			break;
	    case 187:
			alarms =GUITools.getResourceMsg("eventonbattery");
			break;
		case 189:
			alarms =GUITools.getResourceMsg("eventcardcommunicationlostwithUPS");
			break;
		case 191:
			alarms =GUITools.getResourceMsg("eventupsgoingshutdown");
			break;
		case 193:
			alarms =GUITools.getResourceMsg("eventbatterytimebelowsetting");
			break;
		case 195:
			alarms =GUITools.getResourceMsg("eventbatterycapacitybelowset");
			break;
		case 197:
			alarms =GUITools.getResourceMsg("eventls1shutdown");
			break;
		case 199:
			alarms = GUITools.getResourceMsg("eventls2shutdown");
			break;
		case 201:
			alarms =GUITools.getResourceMsg("eventls1off");
			break;
		case 203:
			alarms =GUITools.getResourceMsg("eventls2off");
			break;
		case 205:
			alarms =GUITools.getResourceMsg("eventbatteryvoltbelowsetting");
			break;
		case 207:
			alarms =GUITools.getResourceMsg("eventinputvoltexceedsetting");
			break;
		case 209:
			alarms =GUITools.getResourceMsg("eventbatteryreplacealert");
			break;
		case 211:
			alarms =GUITools.getResourceMsg("eventdcbushigh");
			break;
		case 213:
			alarms =GUITools.getResourceMsg("eventdcbuslow");
			break;
		case 215:
			alarms =GUITools.getResourceMsg("eventbmscommunicationlost");
			break;
		case 217:
			alarms =GUITools.getResourceMsg("eventrectifiershortcircuit");
			break;
		case 219:
			alarms =GUITools.getResourceMsg("eventinputunbalance");
			break;
		case 221:
			alarms =GUITools.getResourceMsg("eventbmsinternalfailure");
			break;
		case 501:
			alarms =GUITools.getResourceMsg("eventbatterytestinprogress");
			break;
		default:
			break;
		}
		return alarms;
	}
    
        /**
         * Maps a test-result code from 1 to 7 to localized text. Code 0, unlisted codes, null and
         * empty input all give an empty string.
         */
        public static String transferTestResult(String result){
        if(result==null||result.isEmpty()){
            return "";
        }
	   int resultInt= Integer.valueOf(result);
           String resultStr = "";
	   switch(resultInt){
		case 0:resultStr="";break;
		case 1:resultStr=GUITools.getResourceMsg("teststauspass");break;
		case 2:resultStr=GUITools.getResourceMsg("testdonewarning");break;
		case 3:resultStr=GUITools.getResourceMsg("testdoneerror");break;
		case 4:resultStr=GUITools.getResourceMsg("testabort");break;
		case 5:resultStr=GUITools.getResourceMsg("testinprogress");break;
		case 6:resultStr=GUITools.getResourceMsg("testnotimitated");break;
		case 7:resultStr=GUITools.getResourceMsg("testschedule");break;
	   }
	   return resultStr;
	}

	/**
	 * This mode table differs from the one in transferModeHIDBrasanex: codes 5, 6, 8 and 10 to 12
	 * all show as bypass, and an unknown code gives an empty string. It is package-private, so
	 * only classes in monitor1 can call it.
	 */
	static String transferModeHIDEaton(int workmode) {
			String modeStr="";

			switch (workmode) {
            case 0:modeStr= GUITools.getResourceMsg("workmodestandby");break;
            case 1:modeStr=GUITools.getResourceMsg("workmodeline");break;
            case 2:modeStr=GUITools.getResourceMsg("workmodebattery");break;
            case 3:modeStr=GUITools.getResourceMsg("workmodebuck");break;
            case 4:modeStr=GUITools.getResourceMsg("workmodeboost");break;
            case 5:modeStr=GUITools.getResourceMsg("workmodebypass");break;
            case 6:modeStr=GUITools.getResourceMsg("workmodebypass");break;
            case 7:modeStr=GUITools.getResourceMsg("workmodeeco");break;
            case 8:modeStr=GUITools.getResourceMsg("workmodebypass");break;
            case 9:modeStr=GUITools.getResourceMsg("workmodelineinteractive");
                    break;
            case 10:modeStr=GUITools.getResourceMsg("workmodebypass");break;
            case 11:modeStr=GUITools.getResourceMsg("workmodebypass");break;
            case 12:modeStr=GUITools.getResourceMsg("workmodebypass");break;
            case 13:modeStr=GUITools.getResourceMsg("workmodeess");break;
			}

			return modeStr;
	}

    /**
     * Maps a dry-contact output index from 0 to 9 to fixed English text; any other index gives an
     * empty string.
     */
    public static String getDryout(int dryOut){
        String dryOutStr = "";
        switch(dryOut){
            case 0: dryOutStr = "On Battery";break;
            case 1: dryOutStr = "Low Battery";break;
            case 2: dryOutStr = "Battery Fault";break;
            case 3: dryOutStr = "On Bypass";break;
            case 4: dryOutStr = "UPS OK";break;
            case 5: dryOutStr = "Load Protected";break;
            case 6: dryOutStr = "Load Powered";break;
            case 7: dryOutStr = "General Alarm";break;
            case 8: dryOutStr = "Over Load";break;
            case 9: dryOutStr = "Battery Disconnected";break;
        }

        return dryOutStr;
    }

    /**
     * Called by transferMode, so it sets the text for every string work mode. Codes 0 to 13 each
     * have their own resource key, and anything else gives an empty string.
     */
    public static String transferModeHIDBrasanex(int workmode) {
        String modeStr = "";
        switch (workmode) {
            case 0:
                modeStr = GUITools.getResourceMsg("workmodepoweron");
                break;
            case 1:
                modeStr = GUITools.getResourceMsg("workmodestandby");
                break;
            case 2:
                modeStr = GUITools.getResourceMsg("workmodebypass");
                break;
            case 3:
                modeStr = GUITools.getResourceMsg("workmodeline");
                break;
            case 4:
                modeStr = GUITools.getResourceMsg("workmodebattery");
                break;
            case 5:
                modeStr =  GUITools.getResourceMsg("workmodebatterytest");
                break;
            case 6:
                modeStr = GUITools.getResourceMsg("workmodefault");
                break;
            case 7:
                modeStr = GUITools.getResourceMsg("workmodeconverter");
                break;
            case 8:
                modeStr = GUITools.getResourceMsg("workmodeeco");
                break;
            case 9:
                modeStr = GUITools.getResourceMsg("workmodeshutdown");
                break;
            case 10:
                modeStr = GUITools.getResourceMsg("workmodeboost");
                break;
            case 11:
                modeStr = GUITools.getResourceMsg("workmodebuck");
                break;
            case 12:
                modeStr = GUITools.getResourceMsg("workmodeecoplus");
                break;
            case 13:
                modeStr = GUITools.getResourceMsg("workmodeess");
                break;
        }
        return modeStr;
    }
        
    public static boolean isDouble(String str){
	    // Accepts digits with no fraction or with exactly two decimal places: "12" and "12.34"
	    // match, while "12.3" and ".50" do not.
	    Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]{2})?$");         	
	    Matcher match=pattern.matcher(str);    	    
	    return match.matches();
    }

    public static boolean isQCommand(String str){
	    // The * also accepts the empty string. Only ASCII letters, digits, '?' and '.' are
	    // allowed, so a space makes it fail.
	    Pattern pattern = Pattern.compile("[a-zA-Z0-9?.]*");  	
	    Matcher match=pattern.matcher(str);    	    
	    return match.matches();
    }
             
    public static boolean isInt(String str){// 是正负整数返回true，不是正负整数返回false 
        if(str == null || str.isEmpty()) {
            return false;
        }
        // The digit part is *, so a lone "-" or "+" also counts as an int here. The value is never
        // parsed, so a long digit string passes even if it is too big for int.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");         	
        Matcher match=pattern.matcher(str);    	    
        return match.matches();
    }

    /**
     * Only the single-character strings 2, 4, 6 and 8 pass. isInt runs first, so null or empty
     * input returns false before equals is reached.
     */
    public static boolean isConfigCurrent(String str){
        if(!isInt(str)){
            return false;
        }  else if(!str.equals("2") && !str.equals("4") && !str.equals("6") && !str.equals("8")){
            return false;
        }
        return true;
    }
        
    public static boolean isFloat(String str){
	    // Same as isDouble but with at most one decimal digit: "7" and "7.5" match, "7.55" does
	    // not.
	    Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]{1})?$");
	    Matcher match=pattern.matcher(str);    	    
	    return match.matches();
    }

    public static boolean isIntOrOneDecimal(String str){
        // String.matches must match the whole string, and the null check comes first, so null
        // gives false instead of throwing.
        if(str != null && str.matches("\\d+(\\.\\d)?")) {
            return true;
        }
        return false;
    }

    public static int floatToInt(String str){
        // Removes every dot and parses what is left. With one decimal digit this gives tenths
        // ("12.5" gives 125), but "12" gives 12, so the caller has to know the scale. Text that is
        // still not an int throws NumberFormatException.
        return Integer.parseInt(str.replace(".", ""));
    }

    /**
     * Input without a dot is always rejected. FloatType needs exactly one decimal digit and
     * DoubleType exactly two, so "3.5" passes as FloatType but not as DoubleType. Any other type
     * gives false.
     */
    public static boolean valueIsLegal(String str, int type){
        if(!str.contains(".")){
            return false;
        }else{
            if(type == FloatType){
                return isFloat(str);
            }else if(type == DoubleType){
                return isDouble(str);
            }else{
                return false;
            }
        }
    }

    public static boolean valueIs99999(String str){
        if(str!=null && str.equals("99999")){
            return true;
        }
        return false;
    }

    public static boolean isInRangeLS(String str){
        
       // Accepts unsigned digit strings from 0 to 65536 inclusive, plus the special value "-1". A
       // digit string too long for int makes parseInt throw NumberFormatException rather than
       // return false.
       if(str.matches("[0-9]+")&&(Integer.parseInt(str)>=0&&Integer.parseInt(str)<=65536)){
            return true;
       }else if(str.equals("-1")){
           return true;
       }
       return false;
    }

    public static boolean isDragon(){
        // True for ProtocolID.PROTOCOL_DRAGON or for the raw protocol id 33.
        if(UPSConfigData.getProtocolID() == ProtocolID.PROTOCOL_DRAGON || UPSConfigData.getProtocolID() == 33){
            return true;
        }
        return false;
    }

    /**
     * True for the two serial connection types and for hid. isQUPS is the same test without hid.
     */
    public static boolean isQHIDUPS(){
        if(UPSConfigData.getConnecterType().equals("serial") || UPSConfigData.getConnecterType().equals("usbSerial")
                || UPSConfigData.getConnecterType().equals("hid")){
            return true;
        }
        return false;
    }

    public static boolean isQUPS(){
        if(UPSConfigData.getConnecterType().equals("serial") || UPSConfigData.getConnecterType().equals("usbSerial")){
            return true;
        }
        return false;
    }

    public static boolean isShut(){
        // The match is exact and case-sensitive, so only the string shutSerial counts.
        if(UPSConfigData.getConnecterType().equals("shutSerial")){
            return true;
        }
        return false;
    }

    public static boolean isHID(){
        if(UPSConfigData.getConnecterType().equals("hid")){
            return true;
        }
        return false;
    }

    public static boolean isSupportTestDuration(){
        // With no device data loaded yet, the feature counts as unsupported. Once data exists, the
        // answer comes from its control-support flags.
        DeviceData deviceData = UPSConfigData.getDeviceData();
        if(deviceData != null){
            return deviceData.getControlSupported().getSupportTestDuration();
        }
        return false;
    }

    public static boolean isInRangeTestDuration(String str){
        // Accepts unsigned whole numbers from 0 to 99. A sign, a decimal point or an empty string
        // fails the digit regex before parsing.
        if(str.matches("[0-9]+")&&(Integer.parseInt(str)>=0&&Integer.parseInt(str)<=99)){
            return true;
        }
        return false;
    }
        
    /**
     * Builds one line per 14-character record: time, a comma and the AlarmMap text, ending in
     * CRLF. It always rewrites EventsLog.txt, even with empty content when the report is too short
     * to hold records.
     */
    public static void transferEvents(String report){				
        ArrayList<String> lines = cutEventString(report);
        String event = "";
        if(lines!=null && lines.size()>0){
                for(int i=0;i<lines.size();i++){
                        String str = lines.get(i);
                        // The first 8 characters are a timestamp field. They go through
                        // MathTools.reverseString before formatDate turns them into local
                        // date-time text.
                        String time = formatDate(MathTools.reverseString(str.substring(0, 8)));
                        // Characters 8 to 11 are the event code, reversed the same way before
                        // lookup. Characters 12 and 13 are passed as the status argument of
                        // AlarmMap.get.
                        String message = str.substring(8, 12);
                        String status = str.substring(12, 14);
                        event += time+","
                                +AlarmMap.get(MathTools.reverseString(message), status)+"\r\n";
                }
        }
        writeTxt("EventsLog.txt", event);
    }
    
    /**
     * Drops an 18-character header and cuts the rest into 14-character records. Input shorter than
     * 18 characters gives null rather than an empty list.
     */
    public static ArrayList<String> cutEventString(String report){
        if(report.length()<18)return null;
        report = report.substring(18);
        ArrayList<String> lines = new ArrayList<String>();
        int i = 0;
        int reportLength = report.length();
        // When more than 498 characters follow the header, the 8 characters at offsets 490 to 497
        // are cut out. 490 is 35 records of 14, so this removes an 8-character gap after the 35th
        // record. For example, 520 characters become 512, which gives 36 records with 8 left over.
        if(reportLength > 498){
            String report1 = "";
            String report2 = "";
            report1 = report.substring(0, 490);
            report2 = report.substring(490).substring(8);
            report = report1+report2;
            reportLength = report.length();
        }
        // Only whole records are kept, and a tail shorter than 14 characters is dropped.
        while(reportLength>=i+14){
            lines.add(report.substring(i,i+14));		
            i+=14;
        }	
        return lines;
    }
        
	
	/**
	 * Works like transferEvents but on 16-character fault records. Only the time and code fields
	 * are read, the status is always "01", and the result always rewrites FaultsLog.txt.
	 */
	public static void transferFaults(String report){		
        ArrayList<String> lines = cutFaultString(report);
	    String fault = "";
	    if(lines!=null&&lines.size()>0){
		    for(int i=0;i<lines.size();i++){		    	
			    String str = lines.get(i);
			    String time = formatDate(MathTools.reverseString(str.substring(0, 8)));
			    String message = str.substring(8, 12);
			    fault += time+","
					    +AlarmMap.get(MathTools.reverseString(message), "01")+"\r\n";			    	
		    }	    	
	    }	   
	    writeTxt("FaultsLog.txt", fault); 
	}
	
	public static ArrayList<String> cutFaultString(String report){		
		// Spaces are removed first, so the fixed offsets count only non-space characters. Then
		// every trailing '0' character is stripped before the length check and the 18-character
		// header cut.
		report = report.replaceAll(" ", "");
		report = report.replaceAll("(0)+$", "");
		if(report.length()<18)return null;		
		report = report.substring(18);
		// The trimmed record data is also printed to standard output on each call.
		System.out.println(report);
		ArrayList<String> lines = new ArrayList<String>();
		int i = 0;
		int reportLength = report.length();
		// Cuts the data into 16-character records and drops any shorter tail.
		while(reportLength>=i+16){
			lines.add(report.substring(i,i+16));		
			i+=16;
		}		
		return lines;
	}
        
    public static boolean isSalicru() {
        return false;
    }

	
    /**
     * MathTools.transfer16to10 must give seconds since the Unix epoch, since they are multiplied
     * by 1000 for Date. The text uses the JVM's default time zone.
     */
    public static String formatDate(String timeLong){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(MathTools.transfer16to10(timeLong)*1000L));
    }
	

    public static String getCurrentTime(){    
        // Uses the local time zone with millisecond precision, for example 2000-01-01
        // 12:00:00.123.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//设置日期格式     
        return df.format(System.currentTimeMillis());
    }
        
    public static long getUnixTime(){
        Date date = new Date();
        // Integer division truncates, so this is whole seconds since the Unix epoch.
        return date.getTime()/1000;
    }
	
	/**
	 * Writes content to a path relative to the working directory unless the path is absolute. A
	 * FileOutputStream opened without append replaces any earlier content. Bytes use the platform
	 * default charset. Failures are only printed and never reach the caller, and the stream is
	 * closed in the finally block whenever it was opened.
	 */
	public static void writeTxt(String txtPath,String content) {  
	    FileOutputStream fileOutputStream = null;   
	    File file = new File(txtPath);    
	    try {    
	        if (file.exists()) {     
	            file.createNewFile();    
	        }   
	        fileOutputStream = new FileOutputStream(file);    
	        fileOutputStream.write(content.getBytes());     
	        fileOutputStream.flush();    
	    } catch (Exception e) {    
	        e.printStackTrace();   
	    } finally {
	        if (fileOutputStream != null) {
	            try {
	                fileOutputStream.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }  
	}
        
	/**
	 * generate order
	 *
	 * @param sn serial number of hardware, max 32 bytes, longer input is cut to 32 bytes.
	 * @param secrect the secrect as 32 bytes in HEX format separated by single characters,
	 * e.g. 0xNN 0xNN 0xNN ...
	 * @return order
	 * @throws IllegalArgumentException if sn is null or secrect is null or malformed
	 */
	public static String generateCodes(String sn, String secrect)
	{
		// 64 bytes are hashed: bytes 0 to 31 hold the serial and bytes 32 to 63 the secret.
		byte[] bytes = new byte[32 * 2];

		if (sn != null) {
			// Padding with 0x20 (space) means a short serial hashes the same as one padded with
			// trailing spaces up to 32 characters.
			Arrays.fill(bytes, (byte) 0x20);
			int n = Math.min(32, sn.length());
			for (int i = 0; i < n; ++i) {
				// Each char is narrowed to its low 8 bits, so characters outside Latin-1 lose
				// their high bits.
				bytes[i] = (byte) sn.charAt(i);
			}
		} else {
			throw new IllegalArgumentException("Invalid sn: null");
		}

		// 159 characters is exactly 32 four-character "0xNN" tokens plus 31 single separators. The
		// length check comes before any regex work.
		if (secrect != null && secrect.length() == 4 * 32 + 31) {
			Pattern pattern = Pattern.compile("0x([0-9A-Z]{2})", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(secrect);
			int t = 0;
			// Each match fills the next secret byte in order. t counts the matches, and any count
			// other than exactly 32 is rejected after the loop.
			for (int i = 0; matcher.find(); ++t, ++i) {
				bytes[32 + i] = (byte) Integer.parseInt(matcher.group(1), 16);
			}
			if (t != 32) {
				throw new IllegalArgumentException("Invalid secrect pattern matches:" + t);
			}
		} else {
			throw new IllegalArgumentException("Invalid secrect");
		}

		byte[] tmp;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			tmp = digest.digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("SHA-256 is not supported", e);
		}

		StringBuilder buf = new StringBuilder(6);
		// Each of the first six digest bytes, read as 0 to 255, gives one decimal digit through %
		// 10. For example, a byte of 0xF3 is 243 and gives digit 3, so the result is always six
		// digits.
		for (int i = 0; i < 6; ++i) {
			// java's byte is signed.
			int j = (int) tmp[i] & 0xFF;
			buf.append(String.valueOf(j % 10));
		}
		return buf.toString();
	}

    /**
     * True for standby, bypass or shutdown mode ids from WorkMode; shutdown is grouped with
     * standby here and in onStandby.
     */
    public static boolean onStandbyOrBypass(int mode) {
        if(mode == WorkMode.StandbyMode.getId() || mode == WorkMode.BypassMode.getId() || mode == WorkMode.ShutdownMode.getId()){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean onStandby(int mode) {
        if(mode == WorkMode.StandbyMode.getId() || mode == WorkMode.ShutdownMode.getId()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Unlike onStandbyOrBypass, this test matches the bypass id only.
     */
    public static boolean onBypass(int mode) {
        if(mode == WorkMode.BypassMode.getId()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Reads only the first entry in DataBuffer. An empty buffer or a missing tag gives an empty
     * string, so the result is never null.
     */
    public static String getRealTimeValue(String tag) {
        if(DataBuffer.getAll().size()>=1){
            Map<String, String> realtime = DataBuffer.getAll().get(0).getRealtime();
            if(realtime.get(tag) != null) {
                return realtime.get(tag);
            }
        }
        return "";
    }

    public static int getScreenScale() {
       Toolkit toolkit = Toolkit.getDefaultToolkit();
       // Scale is screen dots per inch relative to 96. For example, 144 dpi gives 1.5, and that
       // becomes 150 after the percent conversion below.
       double scalingFactor = toolkit.getScreenResolution()/96.0;
       scalingFactor=scalingFactor*100;
       // The cast truncates, so 120 dpi gives 125 and a fractional percentage is dropped, never
       // rounded.
       return (int)scalingFactor;
    }

    public static void main(String[] args) throws Exception {
        
    }

}
