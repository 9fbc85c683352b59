/*
 * Answers per-tag questions for a numeric device type: category, data type, display unit and which
 * tags are collected for statistics. Only the UPS type is resolved, through the DataTag enum, and
 * other types get null, an empty string or an empty list.
 */
package com.elneza.wp.comms.spec.common.util;

import cn.hutool.core.util.EnumUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class TagUtils {

    public static DataCategory getDataCategory(int deviceType, String tagName) {
        switch (DeviceType.idOf(deviceType)) {
            case UPS:
                // An unknown or null tag name makes this enum lookup throw, and nothing here
                // catches it, so callers must pass a valid DataTag name.
                DataTag dataTag = DataTag.valueOf(tagName);
                return dataTag == null ? null :
                        dataTag.getCategory();
            default:
                return null;
        }
    }

    public static DataType getDataType(int deviceType, String tagName) {
        switch (DeviceType.idOf(deviceType)) {
            case UPS:
                DataTag dataTag = DataTag.valueOf(tagName);
                return dataTag == null ? null :
                        dataTag.getDataType();
            default:
                return null;
        }
    }

    public static String getDisplayUnit(int deviceType, String tagName) {
        String defaultUnit = "";
        int type = deviceType;
        // Type 0 is treated as UPS when the name matches a DataTag. fromStringQuietly returns null
        // instead of throwing, so a name that doesn't match leaves the type as given.
        if (type == 0 && ObjectUtil.isNotNull(EnumUtil.fromStringQuietly(DataTag.class, tagName))){
            type = DeviceType.UPS.getId();
        }
        switch (DeviceType.idOf(type)) {
            case UPS:
                DataTag dataTag = DataTag.valueOf(tagName);
                return dataTag == null ? defaultUnit :
                        dataTag.getDataUnit().getDisplayName();
            default:
                return defaultUnit;
        }
    }

    public static List<String> getStatisticsTagNames(int deviceType) {
        List<String> result = new ArrayList<>();
        switch (DeviceType.idOf(deviceType)) {
            case UPS:
                // Collects, in declaration order, the names of the DataTag constants flagged for
                // statistics.
                for (DataTag tag : DataTag.values()) {
                    if (tag.isNeedStatistic()) {
                        result.add(tag.name());
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    private TagUtils() {
    }
}
