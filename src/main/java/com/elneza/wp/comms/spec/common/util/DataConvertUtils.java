/*
 * Static helpers that turn raw device strings into typed, scaled values and normalise values for
 * output. getValue applies a multiplier and maps negative readings to null, except for the
 * shutdown-delay tags named in notFilterToNullTag. convertValue and convertFloat divide an
 * already-typed value instead. convertFaultCode and zeroPaddingPrefix reshape strings.
 */
package com.elneza.wp.comms.spec.common.util;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.utils.CalculateUtils;
import com.elneza.wp.common.core.utils.StrUtils;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * 数据转换
 *
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DataConvertUtils {

    /**
     * 告警编号转换
     *
     * @param src 源
     * @return 转换后
     */
    public static String convertFaultCode(String src) {
        // The pieces come from StrUtils.stringToStringArray with argument 2. Each piece equal to
        // "00" is dropped and the rest are joined with single spaces. Example: pieces
        // "00","1A","00","3C" give "1A 3C". If no piece survives, the result is empty.
        StringBuffer faultCodes = new StringBuffer();
        String[] codeArray = StrUtils.stringToStringArray(src, 2);
        // A null piece array gives an empty string rather than null.
        if (Objects.isNull(codeArray)) {
            return "";
        }
        for (String code : codeArray) {
            if (!"00".equals(code)) {
                if (faultCodes.length() != 0) {
                    faultCodes.append(" ");
                }
                faultCodes.append(code);
            }
        }
        return faultCodes.toString();
    }

    /**
     * 前置补齐
     *
     * @param value  源字符串
     * @param length 目标长度
     * @return 补齐后字符串
     */
    public static String zeroPaddingPrefix(String value, int length) {
        String prefix = "";
        // Prepends one "0" per missing character. Example: ("7", 3) gives "007". A value already
        // at or over the length is returned unchanged, and a null value throws
        // NullPointerException.
        for (int i = value.length(); i < length; i++) {
            prefix = "0" + prefix;
        }
        return prefix + value;
    }

    /**
     * 根据类型获取实际数据
     *
     * @param tag
     * @param sValue
     * @param type
     * @param multiple
     * @return
     */
    public static Object getValue(DataTag tag, String sValue, DataType type, Float multiple) {
        try {
            switch (type) {
                case STRING:
                    return sValue;
                case FLOAT:
                    // Negative float readings are reported as null, not as values.
                    if (Float.parseFloat(sValue) < 0) {
                        return null;
                    } else {
                        // The multiplier is unboxed here, so a null multiple throws
                        // NullPointerException. A multiplier of exactly 0.01f gets precision
                        // argument 2 in floatFormat, and every other multiplier gets 1.
                        if (multiple == 0.01f) {
                            return CalculateUtils.floatFormat(2, Float.parseFloat(sValue) * multiple);
                        }
                        return CalculateUtils.floatFormat(1, Float.parseFloat(sValue) * multiple);
                    }
                case INTEGER:
                    // Negative integers become null unless the tag is one of the shutdown-delay
                    // tags, which keep their sign.
                    if (Integer.parseInt(sValue) < 0) {
                        if (!notFilterToNullTag(tag)) {//过滤负数 不能过滤倒计时时间
                            return null;
                        }
                    }
                    // The product is truncated toward zero. Example: "123" with multiple 0.1 gives
                    // 12.3, which becomes 12.
                    return (int) (Integer.parseInt(sValue) * multiple);
            }
        } catch (Exception e) {
            // Parse failures are not absorbed. NumberFormatException reaches the caller.
            throw e;
        }
        // Reached only for data types other than STRING, FLOAT and INTEGER, which are returned as
        // the raw string.
        return sValue;
    }

    public static boolean notFilterToNullTag(DataTag tag) {
        if (tag == null) {
            return false;
        }
        // Only these three delay tags are exempt from the negative-to-null filter in getValue. The
        // result is false for every other tag and for null.
        switch (tag) {
            case masterShutdownDelay:
            case ls1ShutdownDelay:
            case ls2ShutdownDelay:
                return true;
        }

        return false;
    }

    /**
     * 转换到键值
     *
     * @param value
     * @param type
     * @param divisor
     * @return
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
                    // Integer division truncates. Example: "125" with divisor 10 gives 12. A
                    // divisor of 0 throws ArithmeticException, which the NumberFormatException
                    // handler below does not catch.
                    return Integer.parseInt(value.toString()) / divisor;
                case FLOAT:
                    // The float path divides before formatting with precision argument 1. Example:
                    // "125" with divisor 10 gives 12.5 before formatting. A zero divisor yields
                    // infinity rather than an exception.
                    return CalculateUtils.floatFormat(1, Float.parseFloat(value.toString()) / divisor);
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            log.error("convert data error:" + e.toString());
        }
        return null;
    }

    /**
     * 转换到键值
     *
     * @param value
     * @param divisor
     * @return
     */
    public static Object convertFloat(Object value, double divisor) {
        if (Objects.isNull(value)) {
            return null;
        }
        try {
            // The division is done in double and narrowed to float before formatting. Non-numeric
            // input is logged and gives null.
            return CalculateUtils.floatFormat(1, (float) (Float.parseFloat(value.toString()) / divisor));
        } catch (NumberFormatException e) {
            log.error("convert Float data error:" + e.toString());
        }
        return null;
    }
}
