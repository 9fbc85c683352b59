/*
 * convertByRule rewrites a single value according to a rule string. A null rule leaves the value
 * as is. "faultCode" delegates to DataConvertUtils.convertFaultCode. "int|a-b,c-d" maps integer a
 * to b and c to d. Any exception, such as a bad rule, a non-integer value or a non-String value
 * under faultCode, returns the original value unchanged.
 */
package com.elneza.wp.comms.spec.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RuleUtils {

    /**
     * @param value 源
     * @param rule  规则
     * @return
     */
    public static Object convertByRule(Object value, String rule) {
        try {
            Object result = value;

            if (Objects.isNull(rule)) {
                return result;
            }

            if ("faultCode".equals(rule)) {
                return DataConvertUtils.convertFaultCode((String) value);
            }

            String[] ruleParts = rule.split("[|]");
            // Other rule shapes, and int rules without exactly one "|", fall through and return
            // the value untouched.
            if (ruleParts.length == 2 && "int".equals(ruleParts[0])) {
                String[] ruleItems = ruleParts[1].split(",");
                Map<Integer, Integer> intMap = new HashMap<>();

                for (String ruleItem : ruleItems) {
                    // Each pair is split on "-". A negative number therefore cannot appear in a
                    // pair, and trying makes parseInt fail, so the original value is returned.
                    String[] intItems = ruleItem.split("-");
                    intMap.put(Integer.parseInt(intItems[0]), Integer.parseInt(intItems[1]));
                }

                Integer iValue = Integer.valueOf(value.toString());
                // Values missing from the mapping are kept. Example: the rule "int|0-1,1-0" turns
                // 0 into 1, while 5 stays 5.
                if (intMap.get(iValue) != null) {
                    result = intMap.get(iValue);
                }
            }

            return result;

        } catch (Exception e) {
        }

        return value;
    }

}
