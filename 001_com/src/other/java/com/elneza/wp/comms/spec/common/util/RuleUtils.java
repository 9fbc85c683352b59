/*
 * Converts a raw signal value by a configured rule. An empty rule leaves the value unchanged,
 * "faultCode" delegates to DataConvertUtils, and "int|from-to,from-to" remaps integer codes
 * through a lookup map. Any failure returns the original value.
 */
package com.elneza.wp.comms.spec.common.util;

import com.elneza.wp.bean.model.DeviceData;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class RuleUtils {

    /**
     * 适用于自定义信号数据处理规则 如故障码转换
     *
     *
     * @param value     原始值
     * @param rule      配置的规则
     * @param deviceData 设备数据
     * @return 转换后的值
     */
    public static Object convertByRule(Object value, String rule, DeviceData deviceData) {
        try {
            Object result = value;
            if (ObjectUtils.isEmpty(rule)) {
                return result;
            }
            if ("faultCode".equals(rule)) {
                return DataConvertUtils.convertFaultCode((String) value);
            }

            // Example: "int|1-10,2-20" with value "2" parses the key 2 and returns Integer 20.
            // With value "3" no entry matches, so the original string "3" is returned unchanged.
            String[] ruleParts = rule.split("[|]");
            if (ruleParts.length != 2) {
                return result;
            }
            if ("int".equals(ruleParts[0])) {
                // 整数类型的转换
                String[] ruleItems = ruleParts[1].split(",");
                Map<Integer, Integer> intMap = new HashMap<>();
                for (String ruleItem : ruleItems) {
                    // Because '-' separates the key from the result, negative numbers can't be
                    // written; such an entry fails to parse, and the whole conversion falls back
                    // to the original value.
                    String[] intItems = ruleItem.split("-");
                    intMap.put(Integer.parseInt(intItems[0]), Integer.parseInt(intItems[1]));
                }
                Integer iValue;
                if (value instanceof String) {
                    iValue = Integer.parseInt((String) value);
                } else {
                    iValue = (Integer) value;
                }
                if (intMap.get(iValue) != null) {
                    result = intMap.get(iValue);
                }
            }
            return result;
        } catch (Exception e) {
            return value;
        }
    }


    private RuleUtils() {
    }
}
