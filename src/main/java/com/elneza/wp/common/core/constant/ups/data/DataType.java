/*
 * Value kinds for tag data, from scalars to tables and IP.
 */
package com.elneza.wp.common.core.constant.ups.data;

public enum DataType {
    STRING,
    INTEGER,
    LONG,
    FLOAT,
    HEX,
    BIT,
    CONTROL,
    ALARM,
    CUSTOMIZE,
    TABLE,
    IP
}
