/*
 * Converts one raw device reading and routes it into a DeviceData by category. Identifiers update
 * the asset device record, realtime, configuration and control values are stored as strings in
 * that category's map, and alarms set or clear an event. The DataTag overload takes the category
 * and type from the tag itself.
 */
package com.elneza.wp.comms.spec.common;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.util.DataUtils;

import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DataParser {

    public static void parseValue(Object value, String tagName, DataCategory category, DataType type, int divisor, DeviceData deviceData) {
        //Convert object value to corresponding data type e.g string, float etc.
        Object v = DataConvertUtils.convertValue(value, type, divisor);

        switch (category) {
            case identifier:
                DataUtils.updateAssetDeviceFieldData(deviceData.getAssetDeviceDao(), tagName, v);
                break;
            case realtime:
            case configuration:
            case control:
                // A null map skips the write, and a null converted value removes the tag instead
                // of storing "null"; otherwise a converted 12.5 is stored as "12.5".
                Map map = deviceData.getDataByCategory(category);
                if (Objects.nonNull(map)) {
                    if (Objects.isNull(v)) {
                        map.remove(tagName);
                    } else {
                        map.put(tagName, String.valueOf(v));
                    }
                }
                break;
            case alarm:
                // This branch tests the raw value, not the converted one: it must be a boxed
                // Integer for the cast, and tagName must name an EventCode constant or valueOf
                // throws; 1 sets the alarm and any other number clears it.
                if ((int)value == 1) {
                    EventHandler.setAlarm(EventCode.valueOf(tagName), deviceData);
                } else {
                    EventHandler.clearAlarm(EventCode.valueOf(tagName), deviceData);
                }
                break;
            default:
                break;
        }
    }

    public static void parseValue(Object value, DataTag tag, int divisor, DeviceData deviceData) {
        parseValue(value, tag.name(), tag.getCategory(), tag.getDataType(), divisor, deviceData);
    }

}
