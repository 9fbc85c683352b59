package com.elneza.wp.comms.constant;

/**
 * Kind of value check applied to a settings entry.
 */
public enum RangeType {
    BOOLEAN,// 处理BooleanEntry
    OPTION, // 处理OptionEntry
    RANGE,  // 处理ResisterEntry， min-max
    SIZE,   // 处理ResisterEntry， 长度
    IP,     // 处理ResisterEntry， IP
}
