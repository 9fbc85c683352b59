/*
 * Lists the four brand values, referenced by their lowercase constant names.
 */
package com.elneza.wp.common.core.constant;

public enum ApplicationBrand {
    neutral,
    brasanex,
    bluewalker,
    pcl;
}
