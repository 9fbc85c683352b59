/*
 * Turns raw device readings into display or typed values: it joins fault codes, left-pads strings
 * with zeros, and scales numbers by a multiplier or a divisor. getValue asks notFilterToNullTag
 * whether a negative integer is kept. The convert methods log parse failures and return null,
 * whereas getValue lets them propagate. Every method is static and keeps no state.
 */
package com.elneza.wp.comms.spec.common.util;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.utils.CalculateUtils;
import com.elneza.wp.common.core.utils.StrUtils;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataConvertUtils {

    private static final Logger log = LoggerFactory.getLogger(DataConvertUtils.class);

    /**
     * 故障代码
     */
    public static String convertFaultCode(String src) {
        StringBuffer faultCodes = new StringBuffer();

        String[] codeArray = StrUtils.stringToStringArray(src, 2);
        // A null array from StrUtils yields an empty string rather than null.
        if (Objects.isNull(codeArray)) {
            return "";
        }
        for (String code : codeArray) {
            // "00" entries are skipped and the rest joined by single spaces, e.g.
            // ["00","1A","00","2B"] gives "1A 2B".
            if ("00".equals(code)) {
                continue;
            }
            // The separator goes only before a second or later kept code, so there is no leading
            // space.
            if (faultCodes.length() != 0) {
                faultCodes.append(" ");
            }
            faultCodes.append(code);
        }
        return faultCodes.toString();
    }

    /**
     * 向左补0
     *
     * @param value  待处理的字符串
     * @param length 目标长度
     */
    public static String zeroPaddingPrefix(String value, int length) {
        String prefix = "";
        // Prepends length minus value.length() zeros, e.g. "7" with 3 gives "007"; an already long
        // enough value is returned unchanged.
        for (int i = value.length(); i < length; i++) {
            prefix = "0" + prefix;
        }
        return prefix + value;
    }

    /**
     * 类型转换，and 放大倍数
     *
     * @param tag      data tag, decides whether negative integers are kept
     * @param sValue   value
     * @param type     target type
     * @param multiple source multiple
     */
    public static Object getValue(DataTag tag, String sValue, DataType type, Float multiple) {
        try {
            switch (type) {
                case INTEGER:
                    // Negative integers become null unless the tag is one of the three shutdown
                    // delays.
                    if (Integer.parseInt(sValue) < 0) {
                        if (notFilterToNullTag(tag)) {
                        } else {
                            return null;
                        }

                    }
                    // The product is truncated toward zero, e.g. "-5" with multiple 0.5 gives -2.
                    return (int) (Integer.parseInt(sValue) * multiple);
                case FLOAT:
                    // Negative floats become null regardless of tag.
                    if (Float.parseFloat(sValue) < 0) {
                        return null;
                    } else {
                        // Exact float equality: only a multiple of exactly 0.01f keeps two
                        // decimals; any other multiple keeps one.
                        if (multiple == 0.01f) {
                            return CalculateUtils.floatFormat(2, Float.parseFloat(sValue) * multiple);
                        } else {
                            return CalculateUtils.floatFormat(1, Float.parseFloat(sValue) * multiple);
                        }
                    }
                default:
                    return sValue;
            }
        } catch (Exception e) {
            // Rethrows, so parse errors reach the caller, unlike in convertValue.
            throw e;
        }

    }

    public static boolean notFilterToNullTag(DataTag tag) {
        // A null tag counts as filtered, so its negatives become null.
        if (tag == null) {
            return false;
        }
        switch (tag) {
            case masterShutdownDelay:
            case ls1ShutdownDelay:
            case ls2ShutdownDelay:
                return true;
            default:
                return false;
        }
    }

    /**
     * 将从inside读取的数据转换为对应的数据类型
     *
     * @param value   source data
     * @param type    target type
     * @param divisor 相除int值
     */
    public static Object convertValue(Object value, DataType type, int divisor) {
        try {
            if (Objects.isNull(value)) {
                return null;
            }
            switch (type) {
                case STRING:
                    return String.valueOf(value);
                case INTEGER:
                    // Integer division truncates, e.g. "7" with divisor 2 gives 3; a zero divisor
                    // throws ArithmeticException, which this catch does not handle.
                    return Integer.parseInt(value.toString()) / divisor;
                case FLOAT:
                    return CalculateUtils.floatFormat(1, Float.parseFloat(value.toString()) / divisor);
                default:
                    // Unlisted types fall through to the final null.
                    break;
            }
        } catch (NumberFormatException e) {
            log.error("convert data error:" + e.toString());
        }
        return null;
    }

    public static Object convertFloat(Object value, double divisor) {
        if (Objects.isNull(value)) {
            return null;
        }
        try {
            // The division is done in double, then narrowed to float before one-decimal
            // formatting.
            return CalculateUtils.floatFormat(1, (float) (Float.parseFloat(value.toString()) / divisor));
        } catch (NumberFormatException e) {
            log.error("convert Float data error:" + e.toString());
        }
        return null;
    }

    private DataConvertUtils() {}
}
