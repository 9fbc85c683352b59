/*
 * Measurement units, each paired with its display text, which can differ from the constant name,
 * as KVA shows kVA.
 */
package com.elneza.wp.common.core.constant.ups.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DataUnit {
    V("V"),
    Hz("Hz"),
    A("A"),
    VA("VA"),
    KVA("kVA"),
    W("W"),
    KW("kW"),
    KWH("kWh"),
    PERCENT("%"),
    CELSIUS("°C"),
    SECOND("S"),
    DAY("Day"),
    MPS("m/s"),
    FTPS("ft/s"),
    NONE("");

    private String displayName;
}
