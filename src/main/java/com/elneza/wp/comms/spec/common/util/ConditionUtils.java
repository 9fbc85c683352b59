/*
 * Decides whether a device reading meets a collection condition. isConditionSatisfied splits the
 * condition into "|" alternatives and returns true at the first one that holds. Each alternative
 * is split into a data tag, an operator and a value. The tag's current value comes from DataUtils
 * and is compared according to the tag's data type. Every failure, such as bad syntax, an unknown
 * tag, an unparsable number, a type mismatch or a null reading, is swallowed and yields false, so
 * callers only ever see true or false.
 */
package com.elneza.wp.comms.spec.common.util;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.util.DataUtils;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 数据采集条件判断工具库
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ConditionUtils {


    /**
     * 数据采集条件判断, 注意! 目前只支持UPS判断条件的数据来源于UPS的固件
     *
     * @param condition  条件
     * @param deviceData UPSData
     * @return 是否满足条件
     */
    public static boolean isConditionSatisfied(String condition, DeviceData deviceData) {
        try {
            // "|" is a regex metacharacter, so it is wrapped in a character class. Example:
            // "a,ge,10|a,eq,5" becomes two alternatives, OR-ed together.
            String[] conditions = condition.split("[|]");
            if (conditions.length < 1) {
                return false;
            }

            // Short-circuits: the later alternatives are not evaluated once one holds.
            for (String c : conditions) {
                if (isSingleConditionSatisfied(c, deviceData)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * 单项条件判断
     *
     * @param condition  条件
     * @param deviceData UPSData
     * @return 是否满足
     */
    private static boolean isSingleConditionSatisfied(String condition, DeviceData deviceData) {
        try {
            // The expected shape is "tag,operator,value". Anything with more or fewer than three
            // comma fields is rejected, so the value itself cannot contain a comma.
            String[] items = condition.split("[,]");
            if (items.length != 3) {
                return false;
            }


            // The name must match a DataTag constant exactly. An unknown name throws
            // IllegalArgumentException, which the catch below turns into false.
            DataTag tag = DataTag.valueOf(items[0]);
            if (!ObjectUtil.isNotNull(tag)) {
                return false;
            }


            // Looks up the live reading for the tag, using its name, type and category, from the
            // given device data.
            Object currentValue = DataUtils.getData(tag.name(), tag.getDataType(), tag.getCategory(), deviceData);
            // items[1] is the operator (eq, gt, ge, lt, le) and items[2] is the literal to compare
            // against.
            return checkCondition(tag, currentValue, items[1], items[2]);
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * 按标签数据类型比较当前值与条件值
     *
     * @param tag
     * @param currentValue
     * @param operator
     * @param conditionValue
     * @return
     */
    private static boolean checkCondition(DataTag tag, Object currentValue, String operator, String conditionValue) {

        try {
            // The literal "null" tests only whether the reading is absent, whatever the operator.
            // Example: "x,eq,null" is true exactly when the reading is null.
            if (conditionValue.equals("null")) {
                return ObjectUtil.isNull(currentValue);
            }

            // Only FLOAT and INTEGER tags can be compared. Any other data type falls through to
            // false.
            switch (tag.getDataType()) {
                case FLOAT:
                    Float fValue = Float.parseFloat(conditionValue);
                    // The cast throws ClassCastException if the reading is not a Float. A null
                    // reading makes the comparison throw NullPointerException. Both are caught
                    // here and give false.
                    return checkCondition(operator, (Float) currentValue, fValue);
                case INTEGER:
                    Integer iValue = Integer.parseInt(conditionValue);
                    return checkCondition(operator, (Integer) currentValue, iValue);
            }
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * float检测
     *
     * @param operation
     * @param source
     * @param target
     * @return
     */
    private static boolean checkCondition(String operation, Float source, Float target) {

        // The operators are case-sensitive. An unrecognised one, such as "ne", returns false
        // rather than throwing.
        switch (operation) {
            case "eq":
                // This compares the boxed values with equals. With floats, 12.3 read from a device
                // must match the parsed literal bit for bit.
                return source.equals(target);
            case "gt":
                return source > target;
            case "ge":
                return source >= target;
            case "lt":
                return source < target;
            case "le":
                return source <= target;
        }

        return false;
    }


    /**
     * int检测
     *
     * @param operation
     * @param source
     * @param target
     * @return
     */
    private static boolean checkCondition(String operation, Integer source, Integer target) {

        switch (operation) {
            case "eq":
                // Integer values compare by value. Example: a reading of 12 with "ge,10" takes the
                // ge branch and returns true.
                return source.equals(target);
            case "gt":
                return source > target;
            case "ge":
                return source >= target;
            case "lt":
                return source < target;
            case "le":
                return source <= target;
        }

        return false;
    }

}
