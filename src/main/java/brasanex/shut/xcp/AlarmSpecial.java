package brasanex.shut.xcp;

import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XcpConstAlarm;
import brasanex.serial.xcp.XcpConstError;
import brasanex.serial.xcp.XcpConstInt;
import brasanex.shut.parser.HIDData;

//this class handles the "special" XCPGet items
//  (UPS status get code with option1 172 or 173),
//which need special code to discover them

public class AlarmSpecial implements XcpConstError, XcpConstInt, XcpConstAlarm {

    private AlarmSpecial(){}
    
    //option1 range: 172-173
    public static boolean isSpecialItem(int getCode, int option1){
        if(getCode != 1)  return false;
        if ((option1 != 172) && (option1 != 173)) {
            return false;
        }
        return true;
    }


    /**
     * Returns 0 with data.boolValue taken from the alarm item, forced false when the UPS on/off
     * state does not match. Otherwise it returns the first nonzero code, or 32 for any other
     * option1 or when the alarm lookup throws.
     */
    public static int getSpecialAlarm(XcpShutDevice device, int option1, XcpDataItem item, HIDData hdata, XCPData data){
        int rcode = 32;
        //option1 range: 172-173
        if ((option1 == 172) || (option1 == 173)) {
            // The UPS-off flag must be read and saved before getInt, because getInt writes its
            // result into the same data object.
            rcode = device.getBooleanValue(18, 0, 0, 0, data);
            if (rcode != 0) return rcode;
            
            try {
                boolean upsOff = data.getBooleanValue();
                //get the alarm event
                rcode = device.getInt(item, hdata, data);
                if (rcode == 0) {
                    if (option1 == 172) {
                        //only reported while the ups is off
                        if (!upsOff) data.boolValue = false;
                        return rcode;
                    } else {
                        //only reported while the ups is on
                        if (upsOff) data.boolValue = false;
                        return rcode;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                rcode = 32;
            }
        }
        return rcode;
    }

}
