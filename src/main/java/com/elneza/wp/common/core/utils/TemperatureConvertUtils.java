/*
 * Converts Kelvin to Celsius, rounded to one decimal.
 */
package com.elneza.wp.common.core.utils;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 温度转换
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TemperatureConvertUtils {

    public static float  kelvinToCelsius(float kValue) {
        // Example: 300 K gives 26.85; round(268.5) is 269, which is returned as 26.9.
        double c= kValue - 273.15;
        // 保留一位小数
        return (float) (Math.round(c * 10.0) / 10.0);
    }
}
