/*
 * Stores the fields of one battery-module reply into DeviceData through LithiumBatteryUtils. Each
 * field is matched by position to the profile's reply item at the same index, and that item's tag
 * name decides what is done with it. The method returns true after a full pass and false on any
 * exception.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.spec.qprotocol.util.LithiumBatteryUtils;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BQMSCommandParser extends QProtocolCommandParser {

	@Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
        	// The address stays -1 for any SOH or status field that comes before moduleAddress in
        	// the reply, so those values are stored under address -1.
        	int address = -1;
        	int value = -1;
            for (int i = 0; i < items.length; i++) {
                // A reply with more fields than the profile's reply data fails at this lookup and
                // ends in the catch.
                QDataItem qDataItem = profile.getReplyData().get(i);
                switch (qDataItem.getTag().name())
                {
                	case "moduleAddress":
                		address = Integer.parseInt(items[i]); 
                		LithiumBatteryUtils.setBatModuleExist(address, "1", deviceData);
                		break;
                	case "bat1SOH":
                		// Parsing and re-formatting drop leading zeros, so "085" is stored as
                		// "85". A non-numeric field throws here and the method returns false.
                		LithiumBatteryUtils.setBatModuleSOH(address,String.valueOf(Integer.parseInt(items[i])), deviceData);
                		break;
                	case "bat1CommLost":
                		// For example, 5 (binary 101) sets comm lost through Bit0 and need
                		// replacement through Bit2, while 2 gives comm OK but need replacement.
                		value = Integer.parseInt(items[i]);
	                	// Bit0 = Communication Status
                		if ((value & 0x1) == 0)
                			LithiumBatteryUtils.setBatModuleCommLost(address,"0", deviceData); // 0=OK
                		else
                			LithiumBatteryUtils.setBatModuleCommLost(address,"1", deviceData); // 1=Comm Lost

	                	// Bit1 or Bit2 set = Need Replacement
                		if (((value & 0x2) == 0) && ((value & 0x4) == 0))
                			LithiumBatteryUtils.setBatModuleNeedReplacement(address,"0", deviceData); // 0=OK
                		else
                			LithiumBatteryUtils.setBatModuleNeedReplacement(address,"1", deviceData); // 1=Need Replacement
                		break;
                	default:
                		break;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
