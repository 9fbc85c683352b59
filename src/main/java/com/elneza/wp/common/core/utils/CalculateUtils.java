/*
 * Two small numeric helpers: rounding a float to a number of decimals, and averaging ints.
 */
package com.elneza.wp.common.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 计算工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CalculateUtils {

    /**
     * 保留给定位数的小数，四舍五入，如 (1, 12.35f) 得到 12.4f
     */
    public static float floatFormat(int scale, float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        // Float.toString gives the shortest decimal text, so 12.35f rounds as 12.35 to 12.4 rather
        // than from its binary value.
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 平均值，四舍五入取整
     */
    public static int getAverage(int[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        // A long sum cannot overflow for an int array; Math.round sends halves up, so {1, 2}
        // averages to 2.
        long sum = 0;
        for (int value : values) {
            sum += value;
        }
        return (int) Math.round((double) sum / values.length);
    }
}
