/*
 * Reads and writes four per-module values (Exist, SOH, CommLost, NeedReplacement) for battery
 * modules at addresses 1 through 9 of a DeviceData. Each setter switches on the address to pick
 * that module's DataTag and hands the string value unchanged to DataUtils.saveData.
 * removeLithiumBatModule deletes those same four tags for one address from the realtime map. Any
 * address outside 1 to 9 does nothing in every method, with no error.
 */
package com.elneza.wp.comms.spec.qprotocol.util;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.util.DataUtils;

import java.util.Map;

public class LithiumBatteryUtils {

	/**
	 * Calls remove on the map returned by getRealtime, so the DeviceData loses these entries only
	 * if that map is the one it holds. Removing a key that is absent is a no-op, so calling this
	 * twice or for a module never set is harmless.
	 */
	public static void removeLithiumBatModule(int address, DeviceData data){
		Map<String, String>  realtimes = data.getRealtime();

		// Each case clears exactly the four tags the setters below write for that address, so a
		// module's entries are dropped together.
		switch (address) {

			case 1:
				realtimes.remove(DataTag.bat1Exist.name());
				realtimes.remove(DataTag.bat1SOH.name());
				realtimes.remove(DataTag.bat1CommLost.name());
				realtimes.remove(DataTag.bat1NeedReplacement.name());
				break;

			case 2:
				realtimes.remove(DataTag.bat2Exist.name());
				realtimes.remove(DataTag.bat2SOH.name());
				realtimes.remove(DataTag.bat2CommLost.name());
				realtimes.remove(DataTag.bat2NeedReplacement.name());
				break;

			case 3:
				realtimes.remove(DataTag.bat3Exist.name());
				realtimes.remove(DataTag.bat3SOH.name());
				realtimes.remove(DataTag.bat3CommLost.name());
				realtimes.remove(DataTag.bat3NeedReplacement.name());
				break;

			case 4:
				realtimes.remove(DataTag.bat4Exist.name());
				realtimes.remove(DataTag.bat4SOH.name());
				realtimes.remove(DataTag.bat4CommLost.name());
				realtimes.remove(DataTag.bat4NeedReplacement.name());
				break;

			case 5:
				realtimes.remove(DataTag.bat5Exist.name());
				realtimes.remove(DataTag.bat5SOH.name());
				realtimes.remove(DataTag.bat5CommLost.name());
				realtimes.remove(DataTag.bat5NeedReplacement.name());
				break;

			case 6:
				realtimes.remove(DataTag.bat6Exist.name());
				realtimes.remove(DataTag.bat6SOH.name());
				realtimes.remove(DataTag.bat6CommLost.name());
				realtimes.remove(DataTag.bat6NeedReplacement.name());
				break;

			case 7:
				realtimes.remove(DataTag.bat7Exist.name());
				realtimes.remove(DataTag.bat7SOH.name());
				realtimes.remove(DataTag.bat7CommLost.name());
				realtimes.remove(DataTag.bat7NeedReplacement.name());
				break;

			case 8:
				realtimes.remove(DataTag.bat8Exist.name());
				realtimes.remove(DataTag.bat8SOH.name());
				realtimes.remove(DataTag.bat8CommLost.name());
				realtimes.remove(DataTag.bat8NeedReplacement.name());
				break;

			case 9:
				realtimes.remove(DataTag.bat9Exist.name());
				realtimes.remove(DataTag.bat9SOH.name());
				realtimes.remove(DataTag.bat9CommLost.name());
				realtimes.remove(DataTag.bat9NeedReplacement.name());
				break;

			// Addresses such as 0 or 10 fall here and leave the map untouched.
			default:
				break;
		}
	}
	/**
	 * Example: address 3 with sValue "1" saves "1" under bat3Exist. No check is made on sValue; it
	 * is passed through as is.
	 */
	public static void setBatModuleExist(int address, String sValue, DeviceData data) {

		switch (address) {

			case 1:
				DataUtils.saveData(DataTag.bat1Exist, sValue, data);
				break;

			case 2:
				DataUtils.saveData(DataTag.bat2Exist, sValue, data);
				break;

			case 3:
				DataUtils.saveData(DataTag.bat3Exist, sValue, data);
				break;

			case 4:
				DataUtils.saveData(DataTag.bat4Exist, sValue, data);
				break;

			case 5:
				DataUtils.saveData(DataTag.bat5Exist, sValue, data);
				break;

			case 6:
				DataUtils.saveData(DataTag.bat6Exist, sValue, data);
				break;

			case 7:
				DataUtils.saveData(DataTag.bat7Exist, sValue, data);
				break;

			case 8:
				DataUtils.saveData(DataTag.bat8Exist, sValue, data);
				break;

			case 9:
				DataUtils.saveData(DataTag.bat9Exist, sValue, data);
				break;

			default:
				break;
		}
	}

	/**
	 * Same address-to-tag pattern as setBatModuleExist, writing the SOH tag for the module.
	 */
	public static void setBatModuleSOH(int address, String sValue, DeviceData data) {

		switch (address) {

		case 1:
			DataUtils.saveData(DataTag.bat1SOH, sValue, data);
			break;

		case 2:
			DataUtils.saveData(DataTag.bat2SOH, sValue, data);
			break;

		case 3:
			DataUtils.saveData(DataTag.bat3SOH, sValue, data);
			break;

		case 4:
			DataUtils.saveData(DataTag.bat4SOH, sValue, data);
			break;

		case 5:
			DataUtils.saveData(DataTag.bat5SOH, sValue, data);
			break;

		case 6:
			DataUtils.saveData(DataTag.bat6SOH, sValue, data);
			break;

		case 7:
			DataUtils.saveData(DataTag.bat7SOH, sValue, data);
			break;

		case 8:
			DataUtils.saveData(DataTag.bat8SOH, sValue, data);
			break;

		case 9:
			DataUtils.saveData(DataTag.bat9SOH, sValue, data);
			break;

		// Out-of-range addresses skip the save silently, so no SOH value is recorded.
		default:
			break;
	}
		
	}

	/**
	 * Writes the CommLost tag for the addressed module; addresses 1 to 9 map one-to-one onto
	 * bat1CommLost through bat9CommLost.
	 */
	public static void setBatModuleCommLost(int address, String sValue, DeviceData data) {

		switch (address) {

		case 1:
			DataUtils.saveData(DataTag.bat1CommLost, sValue, data);
			break;

		case 2:
			DataUtils.saveData(DataTag.bat2CommLost, sValue, data);
			break;

		case 3:
			DataUtils.saveData(DataTag.bat3CommLost, sValue, data);
			break;

		case 4:
			DataUtils.saveData(DataTag.bat4CommLost, sValue, data);
			break;

		case 5:
			DataUtils.saveData(DataTag.bat5CommLost, sValue, data);
			break;

		case 6:
			DataUtils.saveData(DataTag.bat6CommLost, sValue, data);
			break;

		case 7:
			DataUtils.saveData(DataTag.bat7CommLost, sValue, data);
			break;

		case 8:
			DataUtils.saveData(DataTag.bat8CommLost, sValue, data);
			break;

		case 9:
			DataUtils.saveData(DataTag.bat9CommLost, sValue, data);
			break;

		default:
			break;
	}
		
	}

	/**
	 * Writes the NeedReplacement tag for the addressed module, again only for addresses 1 to 9.
	 */
	public static void setBatModuleNeedReplacement(int address, String sValue, DeviceData data) {
				
		switch (address) {

		case 1:
			DataUtils.saveData(DataTag.bat1NeedReplacement, sValue, data);
			break;

		case 2:
			DataUtils.saveData(DataTag.bat2NeedReplacement, sValue, data);
			break;

		case 3:
			DataUtils.saveData(DataTag.bat3NeedReplacement, sValue, data);
			break;

		case 4:
			DataUtils.saveData(DataTag.bat4NeedReplacement, sValue, data);
			break;

		case 5:
			DataUtils.saveData(DataTag.bat5NeedReplacement, sValue, data);
			break;

		case 6:
			DataUtils.saveData(DataTag.bat6NeedReplacement, sValue, data);
			break;

		case 7:
			DataUtils.saveData(DataTag.bat7NeedReplacement, sValue, data);
			break;

		case 8:
			DataUtils.saveData(DataTag.bat8NeedReplacement, sValue, data);
			break;

		case 9:
			DataUtils.saveData(DataTag.bat9NeedReplacement, sValue, data);
			break;

		default:
			break;
	}
		
	}
	/**
	 * Private so the class serves only as a holder of static helpers.
	 */
	private LithiumBatteryUtils(){

    }
}
