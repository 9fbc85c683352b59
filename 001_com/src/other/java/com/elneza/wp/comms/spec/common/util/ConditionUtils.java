/*
 * Decides whether a textual condition holds for a device's current data. The string is split on
 * '|' into alternatives, and the first alternative that holds returns true. Each alternative has
 * the form 'tag,operator,value': the tag is looked up in DataTag, its current value is read
 * through DataUtils.getData, and the typed checkCondition overloads compare the two. Every failure
 * along the way, including exceptions, yields false instead of propagating.
 */
package com.elneza.wp.comms.spec.common.util;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.util.DataUtils;

public class ConditionUtils {

    /**
     * 给信号点的判断，判断是否有效
     *  多个条件以 | 分隔，任一满足即可
     *
     * @param condition 判断条件
     * @return Boolean
     */
    public static boolean isConditionSatisfied(String condition,
                                               DeviceData deviceData) {
        try {
            // A null condition throws here and the catch returns false. For example,
            // "TAG1,gt,5|TAG2,eq,null" gives two alternatives, which are tried in order.
            String[] conditions = condition.split("[|]");
            if (conditions.length < 1) {
                return false;
            }
            for (String single : conditions) {
                if (isSingleConditionSatisfied(single, deviceData)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断单个条件是否满足
     *
     * @param condition [tag,operator,value]
     * @return 是否满足
     */
    private static boolean isSingleConditionSatisfied(String condition,
                                                      DeviceData deviceData) {
        try {
            String[] items = condition.split("[,]");
            if (items.length != 3) {
                return false;
            }
            // An unknown tag name makes this enum lookup throw, and the catch turns that into
            // false.
            DataTag tag = DataTag.valueOf(items[0]);
            if (!ObjectUtil.isNotNull(tag)){
                return false;
            }
            Object currentValue = DataUtils.getData(tag.name(), tag.getDataType(), tag.getCategory(),
                    deviceData);
            return checkCondition(tag, currentValue, items[1], items[2]);
        } catch (Exception e) {
            return false;
        }
    }


    private static boolean checkCondition(DataTag tag,
    Object currentValue,
    String operator, String conditionValue) {
        try {
            // The literal value "null" only tests that the tag currently has no value, whatever
            // the operator.
            if (conditionValue.equals("null")){
                return ObjectUtil.isNull(currentValue);
            }
            // Only INTEGER and FLOAT tags can be compared; if the stored value is null or of
            // another type, the unboxing or cast throws and false is returned. Example: with a
            // current value of 12, "ge,10" parses 10 and gives 12 >= 10, which is true.
            switch (tag.getDataType()) {
                case INTEGER:
                    Integer iValue = Integer.parseInt(conditionValue);
                    return checkCondition(operator, (Integer) currentValue, iValue);
                case FLOAT:
                    Float fValue = Float.parseFloat(conditionValue);
                    return checkCondition(operator, (Float) currentValue, fValue);
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    private static boolean checkCondition(String operation, Float source, Float target) {
        switch (operation) {
            case "lt":
                return source < target;
            case "le":
                return source <= target;
            case "gt":
                return source > target;
            case "ge":
                return source >= target;
            case "eq":
                // eq uses Float.equals, which compares bit patterns, so NaN equals NaN while 0.0
                // and -0.0 differ.
                return source.equals(target);
            default:
                return false;
        }
    }

    private static boolean checkCondition(String operation, Integer source, Integer target) {
        switch (operation) {
            case "lt":
                return source < target;
            case "le":
                return source <= target;
            case "gt":
                return source > target;
            case "ge":
                return source >= target;
            case "eq":
                return source.equals(target);
            default:
                return false;
        }
    }


    private ConditionUtils() {
    }
}
