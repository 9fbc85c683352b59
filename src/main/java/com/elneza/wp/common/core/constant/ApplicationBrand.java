/*
 * Enumerates the application brands. Each constant pairs a lowercase value string with a
 * description. Lombok generates the constructor and getters, and implementing SensitizeColumn lets
 * these constants be passed wherever that interface is expected.
 */
package com.elneza.wp.common.core.constant;

import com.elneza.wp.common.core.enums.SensitizeColumn;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * This enum shows all application brands.
 *
 */
@Getter
@AllArgsConstructor
public enum ApplicationBrand implements SensitizeColumn {
    NEUTRAL("neutral", "common version"),
    BRASANEX("brasanex", "brasanex version"),
    BLUEWALKER("bluewalker", "bluewalker version"),
    PCL("pcl", "pcl version"),
    EATON("eaton", "eaton version");

    /**
     * application brand
     */
    private final String value;

    /**
     * application brand description
     */
    private final String desc;
}
