/*
 * Turns the realtime map of the first entry in DataBuffer into battery pack display data: on/off
 * flags, a state text, a name and an SOH value. getTag is the base check; a tag counts as set only
 * when its value is the string "1". The state, chemistry and visibility methods are built from
 * repeated getTag calls. Each getTag call rereads the buffer.
 */
package monitor1;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.data.DataBuffer;

import gui.GUITools;
import gui.language.I18nKeys;

import java.util.Map;

public class BattaryPack implements I18nKeys {
	/**
	 * Replaced on every getTag or getBatteryPackSOH call by the realtime map of the first buffered
	 * entry, so it only ever holds the map from the latest read.
	 */
	Map<String, String> realtime;

	/**
	 * get data from DataBuffer
	 * 
	 * @param tag
	 */
	public Boolean getTag(String tag) {
		// With nothing buffered, every tag reads as not set, so all callers see false.
		if (DataBuffer.getAll().size() >= 1) {
			realtime = DataBuffer.getAll().get(0).getRealtime();
			// A missing key and any value other than exactly "1" (for example "0" or "true") both
			// give false.
			if (realtime.get(tag) != null && realtime.get(tag).equals("1")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public String getBatterPackName(int address) {

		// Address 1 is the internal battery; other addresses become BMS with the number one lower,
		// e.g. 3 gives "BMS2" and 0 gives "BMS-1".
		if (address == 1) {
			return GUITools.getResourceMsg("batterypackinternalbattery");
		} else {
			return "BMS".concat(Integer.toString(address - 1));
		}

	}

	public String getBatteryState(String tagCommLost, String tagNeedReplace) {
		// The four branches cover every combination of the two flags; when neither is set, the
		// healthy text is returned.
		if (getTag(tagCommLost) && getTag(tagNeedReplace)) {
			return GUITools.getResourceMsg("batterypacklostandreplace");
		} else if (getTag(tagCommLost) && !getTag(tagNeedReplace)) {
			return GUITools.getResourceMsg("batterypackcommunicationlost");
		} else if (!getTag(tagCommLost) && getTag(tagNeedReplace)) {
			return GUITools.getResourceMsg("batterypackneedreplace");
		} else
			return GUITools.getResourceMsg("batterypackstatehealth");
	}

	/**
	 * get battery pack soh
	 * 
	 * @param tagSOH
	 */
	public String getBatteryPackSOH(String tagSOH) {
		// Returns null both when nothing is buffered and when the tag is absent from the map.
		if (DataBuffer.getAll().size() < 1) {
			return null;
		}
		realtime = DataBuffer.getAll().get(0).getRealtime();
		return realtime.get(tagSOH);
	}

	/**
	 * get current bat chemistry
	 */
	public Boolean isLiBattery() {
		if (getTag(DataTag.batteryChemistryType.name())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * decide show battery pack or not
	 */
	public Boolean showBatteryPack() {
		if (isLiBattery()) {
			// Shown only for the lithium chemistry flag and only when at least one of the nine
			// pack-exist flags is "1".
			if (!getTag(DataTag.bat1Exist.name()) &&
				!getTag(DataTag.bat2Exist.name()) &&
				!getTag(DataTag.bat3Exist.name()) &&
				!getTag(DataTag.bat4Exist.name()) &&
				!getTag(DataTag.bat5Exist.name()) &&
				!getTag(DataTag.bat6Exist.name()) &&
				!getTag(DataTag.bat7Exist.name()) &&
				!getTag(DataTag.bat8Exist.name()) &&
				!getTag(DataTag.bat9Exist.name())) {
				return false;
			}
			return true;
		} else {
			return false;
		}

	}

}
