/*
 * Keeps per-module lithium battery entries in a device's realtime data for module indices 1 to 9,
 * each index mapping to its own set of four DataTag constants: exist, SOH, communication lost and
 * need replacement. The four setters pick the tag for the given index and pass the value to
 * DataUtils.saveData. removeLithiumBatModule deletes that module's four entries from the realtime
 * map directly. An index outside 1 to 9 is ignored by every method, with no exception and no
 * change to the data.
 */
package com.elneza.wp.comms.spec.qprotocol.util;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.util.DataUtils;

import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Lombok makes the only constructor private, so the class cannot be instantiated and is used only
 * through its static methods.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class LithiumBatteryUtils {

    /**
     * Remove lithium battery module
     *
     * @param moduleIndex 1-9
     * @param deviceData  device data
     */
    public static void removeLithiumBatModule(int moduleIndex, DeviceData deviceData) {
        // The realtime map is fetched before the index is checked, so a null deviceData fails here
        // even for an out-of-range index. The map is changed in place and nothing is returned.
        Map<String, String> realtimes = deviceData.getRealtime();
        // Keys are built from each tag's name(), so only entries stored under exactly those
        // strings are cleared. For example, index 3 removes bat3Exist, bat3SOH, bat3CommLost and
        // bat3NeedReplacement and leaves modules 1, 2 and 4 to 9 untouched. Removing a key that is
        // not present leaves the map as it is.
        switch (moduleIndex) {
            case 1 -> {
                realtimes.remove(DataTag.bat1Exist.name());
                realtimes.remove(DataTag.bat1SOH.name());
                realtimes.remove(DataTag.bat1CommLost.name());
                realtimes.remove(DataTag.bat1NeedReplacement.name());
            }
            case 2 -> {
                realtimes.remove(DataTag.bat2Exist.name());
                realtimes.remove(DataTag.bat2SOH.name());
                realtimes.remove(DataTag.bat2CommLost.name());
                realtimes.remove(DataTag.bat2NeedReplacement.name());
            }
            case 3 -> {
                realtimes.remove(DataTag.bat3Exist.name());
                realtimes.remove(DataTag.bat3SOH.name());
                realtimes.remove(DataTag.bat3CommLost.name());
                realtimes.remove(DataTag.bat3NeedReplacement.name());
            }
            case 4 -> {
                realtimes.remove(DataTag.bat4Exist.name());
                realtimes.remove(DataTag.bat4SOH.name());
                realtimes.remove(DataTag.bat4CommLost.name());
                realtimes.remove(DataTag.bat4NeedReplacement.name());
            }
            case 5 -> {
                realtimes.remove(DataTag.bat5Exist.name());
                realtimes.remove(DataTag.bat5SOH.name());
                realtimes.remove(DataTag.bat5CommLost.name());
                realtimes.remove(DataTag.bat5NeedReplacement.name());
            }
            case 6 -> {
                realtimes.remove(DataTag.bat6Exist.name());
                realtimes.remove(DataTag.bat6SOH.name());
                realtimes.remove(DataTag.bat6CommLost.name());
                realtimes.remove(DataTag.bat6NeedReplacement.name());
            }
            case 7 -> {
                realtimes.remove(DataTag.bat7Exist.name());
                realtimes.remove(DataTag.bat7SOH.name());
                realtimes.remove(DataTag.bat7CommLost.name());
                realtimes.remove(DataTag.bat7NeedReplacement.name());
            }
            case 8 -> {
                realtimes.remove(DataTag.bat8Exist.name());
                realtimes.remove(DataTag.bat8SOH.name());
                realtimes.remove(DataTag.bat8CommLost.name());
                realtimes.remove(DataTag.bat8NeedReplacement.name());
            }
            case 9 -> {
                realtimes.remove(DataTag.bat9Exist.name());
                realtimes.remove(DataTag.bat9SOH.name());
                realtimes.remove(DataTag.bat9CommLost.name());
                realtimes.remove(DataTag.bat9NeedReplacement.name());
            }
            // Index 0, negative indices and 10 or above end here, so the map keeps all its
            // entries.
            default -> {
                // do nothing
            }

        }
    }


    /**
     * Set bat module exist
     *
     * @param moduleIndex 1-9
     * @param value       module exist status
     * @param deviceData  device data
     */
    public static void setBatModuleExist(int moduleIndex, String value, DeviceData deviceData) {
        // Only the exist tag for the given index is written. For example, index 5 with value "1"
        // saves "1" under bat5Exist. For an out-of-range index deviceData is never touched, so
        // unlike removeLithiumBatModule a null deviceData does not fail on that path.
        switch (moduleIndex) {
            case 1 -> DataUtils.saveData(DataTag.bat1Exist, value, deviceData);
            case 2 -> DataUtils.saveData(DataTag.bat2Exist, value, deviceData);
            case 3 -> DataUtils.saveData(DataTag.bat3Exist, value, deviceData);
            case 4 -> DataUtils.saveData(DataTag.bat4Exist, value, deviceData);
            case 5 -> DataUtils.saveData(DataTag.bat5Exist, value, deviceData);
            case 6 -> DataUtils.saveData(DataTag.bat6Exist, value, deviceData);
            case 7 -> DataUtils.saveData(DataTag.bat7Exist, value, deviceData);
            case 8 -> DataUtils.saveData(DataTag.bat8Exist, value, deviceData);
            case 9 -> DataUtils.saveData(DataTag.bat9Exist, value, deviceData);
            default -> {
                // do nothing
            }
        }
    }

    /**
     * Set bat module SOH
     *
     * @param moduleIndex 1-9
     * @param value       module SOH
     * @param deviceData  device data
     */
    public static void setBatModuleSOH(int moduleIndex, String value, DeviceData deviceData) {
        // The SOH value is passed through as the given string, with no parsing or range check
        // here. Index 9 writes bat9SOH, and index 10 writes nothing.
        switch (moduleIndex) {
            case 1 -> DataUtils.saveData(DataTag.bat1SOH, value, deviceData);
            case 2 -> DataUtils.saveData(DataTag.bat2SOH, value, deviceData);
            case 3 -> DataUtils.saveData(DataTag.bat3SOH, value, deviceData);
            case 4 -> DataUtils.saveData(DataTag.bat4SOH, value, deviceData);
            case 5 -> DataUtils.saveData(DataTag.bat5SOH, value, deviceData);
            case 6 -> DataUtils.saveData(DataTag.bat6SOH, value, deviceData);
            case 7 -> DataUtils.saveData(DataTag.bat7SOH, value, deviceData);
            case 8 -> DataUtils.saveData(DataTag.bat8SOH, value, deviceData);
            case 9 -> DataUtils.saveData(DataTag.bat9SOH, value, deviceData);
            default -> {
                // do nothing
            }
        }
    }

    /**
     * Set bat module communication lost status
     *
     * @param moduleIndex 1-9
     * @param value       module communication lost status
     * @param deviceData  device data
     */
    public static void setBatModuleCommLost(int moduleIndex, String value, DeviceData deviceData) {
        // Same dispatch as the other setters, targeting the communication-lost tag. It writes only
        // that one entry and leaves the module's exist, SOH and replacement entries as they are.
        switch (moduleIndex) {
            case 1 -> DataUtils.saveData(DataTag.bat1CommLost, value, deviceData);
            case 2 -> DataUtils.saveData(DataTag.bat2CommLost, value, deviceData);
            case 3 -> DataUtils.saveData(DataTag.bat3CommLost, value, deviceData);
            case 4 -> DataUtils.saveData(DataTag.bat4CommLost, value, deviceData);
            case 5 -> DataUtils.saveData(DataTag.bat5CommLost, value, deviceData);
            case 6 -> DataUtils.saveData(DataTag.bat6CommLost, value, deviceData);
            case 7 -> DataUtils.saveData(DataTag.bat7CommLost, value, deviceData);
            case 8 -> DataUtils.saveData(DataTag.bat8CommLost, value, deviceData);
            case 9 -> DataUtils.saveData(DataTag.bat9CommLost, value, deviceData);
            default -> {
                // do nothing
            }
        }
    }

    /**
     * Set bat module need replacement status
     *
     * @param moduleIndex 1-9
     * @param value       module need replacement status
     * @param deviceData  device data
     */
    public static void setBatModuleNeedReplacement(int moduleIndex, String value, DeviceData deviceData) {
        // Writes only the need-replacement tag for the index. A module's four entries are set one
        // call at a time, while removeLithiumBatModule clears all four in a single call.
        switch (moduleIndex) {
            case 1 -> DataUtils.saveData(DataTag.bat1NeedReplacement, value, deviceData);
            case 2 -> DataUtils.saveData(DataTag.bat2NeedReplacement, value, deviceData);
            case 3 -> DataUtils.saveData(DataTag.bat3NeedReplacement, value, deviceData);
            case 4 -> DataUtils.saveData(DataTag.bat4NeedReplacement, value, deviceData);
            case 5 -> DataUtils.saveData(DataTag.bat5NeedReplacement, value, deviceData);
            case 6 -> DataUtils.saveData(DataTag.bat6NeedReplacement, value, deviceData);
            case 7 -> DataUtils.saveData(DataTag.bat7NeedReplacement, value, deviceData);
            case 8 -> DataUtils.saveData(DataTag.bat8NeedReplacement, value, deviceData);
            case 9 -> DataUtils.saveData(DataTag.bat9NeedReplacement, value, deviceData);
            default -> {
                // do nothing
            }
        }
    }

}
