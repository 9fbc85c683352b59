/*
 * Plain constants without fields; name() yields the lowercase identifiers exactly.
 */
package com.elneza.wp.common.core.enums;

/**
 * 功能描述:系统应用：如winpower,sps等
 */
public enum ApplicationEnum {
    winpower,
    sps;
}
