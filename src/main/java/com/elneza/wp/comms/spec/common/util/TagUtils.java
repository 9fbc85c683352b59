/*
 * Resolves metadata for a tag name according to device type. AC devices look the name up in ACTag
 * and UPS devices in DataTag. Category, data type, display unit and the list of UPS tags marked
 * for statistics are read from those enum constants. Device types other than AC and UPS give null,
 * an empty unit or an empty list.
 */
package com.elneza.wp.comms.spec.common.util;

import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.data.ACTag;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 标签工具类
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TagUtils {

    /**
     * 获取标签定义类型
     *
     * @param deviceType 设备类型
     * @param tagName    标签
     * @return 类型
     */
    public static DataCategory getDataCategory(int deviceType, String tagName) {
        switch (DeviceType.idOf(deviceType)) {
            case AC:
                // An unknown tag name makes the enum valueOf throw IllegalArgumentException, which
                // propagates to the caller.
                ACTag acTag = ACTag.valueOf(tagName);
                return Objects.isNull(acTag) ? null : acTag.getCategory();
            case UPS:
                DataTag dataTag = DataTag.valueOf(tagName);
                return Objects.isNull(dataTag) ? null : dataTag.getCategory();
        }
        return null;
    }

    /**
     * 获取数据类型
     *
     * @param deviceType 设备类型
     * @param tagName    标签
     * @return 类型
     */
    public static DataType getDataType(int deviceType, String tagName) {
        switch (DeviceType.idOf(deviceType)) {
            case AC:
                ACTag acTag = ACTag.valueOf(tagName);
                return Objects.isNull(acTag) ? null : acTag.getDataType();
            case UPS:
                // As in getDataCategory, a name that does not belong to the chosen enum throws
                // instead of returning null.
                DataTag dataTag = DataTag.valueOf(tagName);
                return Objects.isNull(dataTag) ? null : dataTag.getDataType();
        }
        return null;
    }

    /**
     * 根据设备类型和标签名获取单位
     *
     * @param deviceType 设备类型
     * @param tagName    标签名
     * @return
     */
    public static String getDisplayUnit(int deviceType, String tagName) {
        String defaultUnit = "";

        int type = deviceType;
        // A device type of 0 means unknown, so the type is inferred from the tag name. DataTag is
        // checked first, so a name present in both enums resolves to UPS.
        if (type == 0) {
            if (Arrays.stream(DataTag.values()).anyMatch(tag -> tag.name().equals(tagName))) {
                type = DeviceType.UPS.getId();
            } else if (Arrays.stream(ACTag.values()).anyMatch(tag -> tag.name().equals(tagName))) {
                type = DeviceType.AC.getId();
            }
        }

        switch (DeviceType.idOf(type)) {
            case AC:
                ACTag acTag = ACTag.valueOf(tagName);
                // The unit comes from the tag's DataUnit display name. This call throws for a name
                // not found in the enum for the resolved type.
                return Objects.isNull(acTag) ? defaultUnit : acTag.getDataUnit().getDisplayName();
            case UPS:
                DataTag dataTag = DataTag.valueOf(tagName);
                return Objects.isNull(dataTag) ? defaultUnit : dataTag.getDataUnit().getDisplayName();
        }
        return defaultUnit;
    }


    /**
     * 获取统计标签项
     *
     * @param deviceType
     * @return
     */
    public static List<String> getStatisticsTagNames(int deviceType) {
        List<String> result = new ArrayList<>();
        switch (DeviceType.idOf(deviceType)) {
            case UPS:
                // Names are added in DataTag declaration order. Only tags whose isNeedStatistic
                // flag is set are included.
                for (DataTag tag : DataTag.values()) {
                    if (tag.isNeedStatistic()) {
                        result.add(tag.name());
                    }
                }
            // The UPS case has no break, but falling into default only breaks, so the list is
            // unaffected.
            default:
                break;
        }
        return result;
    }

}
