/*
 * Holds regex patterns for MAC addresses, integers, decimals, hex strings and numbered {n} message
 * placeholders.
 */
package com.elneza.wp.common.core.constant;

/**
 * 静态正则表达式常量
 */
public interface RegularExpressionConstants {
    String I18N_PARAMATERS = "(\\s)?\\{[0-9]+\\}";
    //MAC地址
    String MAC_ADDRESS = "^([0-9a-fA-F]{2}(:|-)){5}[0-9a-fA-F]{2}$";
    // 整数匹配
    String Q_INTEGER = "^[0-9\\-]+$";
    // 浮点数匹配
    String Q_FLOAT = "^[0-9\\-]+\\.[0-9\\-]+$";
    //十六进制，即任意0~9，a~f,A~F
    String Q_HEX = "^[0-9a-fA-F]+$";
}
