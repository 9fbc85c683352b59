/*
 * Evaluates an arithmetic expression string with Hutool's Calculator and returns the result as a
 * double.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.math.Calculator;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 四则运算表达式计算工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExpressionCalcUtils {

    /**
     * 计算表达式，支持 + - * / % 及括号，如 (230-10)/2 得到 110
     */
    public static double calculate(String expression) {
        return Calculator.conversion(expression);
    }
}
