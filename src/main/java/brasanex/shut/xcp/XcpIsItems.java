/*
 * Answers a status question by code, either by reading one alarm item through the device or, for
 * code 2, by checking several AC-failure alarms. Codes without a branch return the device's
 * not-supported result.
 */
package brasanex.shut.xcp;

import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XcpConstAlarm;
import brasanex.serial.xcp.XcpConstInt;

public class XcpIsItems implements XcpConstInt, XcpConstAlarm{


  //alarm items that signal an AC failure
  private static final int[] acFails = {6, 7, 8, 57};

    public static int i_IS(int isCode, XCPData data, XcpShutDevice commDevice)
    {
        // This default is what any code without a branch returns, including a code 2 lookup when
        // acFails is empty.
        int rcode = commDevice.getNotSupport(1);
        if(isCode == 2) {
            // true if any of the AC failure alarms is active
            try {
                for (int i=0; i < acFails.length; i++){
                    rcode = commDevice.getValue(1, acFails[i], 0, 0, data);
                    if ( (rcode == 0) && data.getBooleanValue()){
                        return rcode;
                    }
                }
            } catch (Exception ex) {
                rcode = 10;
            }
            // Reached when no AC-failure alarm reads true. data is forced to false, and the result
            // is that of the last alarm query, or 10 if a query threw.
            data.varType = XCPData.PW_BOOL_TYPE;
            data.boolValue = false;
            return rcode;            
        } else if(isCode == 7) {
            rcode = commDevice.getValue(1, 56, 0, 0, data);
            return rcode;
        }
        else if(isCode == 9) {
            rcode = commDevice.getValue(1, 143, 0, 0, data);
            return rcode;
        }
        else if(isCode == 11) {
            rcode = commDevice.getValue(1, 25, 0, 0, data);
            return rcode;
        }
        else if(isCode == 18) {
            rcode = commDevice.getValue(1, 500, 0, 0, data);
        }
        return rcode;
    }

}
