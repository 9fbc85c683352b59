/*
 * Defines four criticality levels, each pairing a value string, such as "Non-critical" for
 * UNCRITICAL, with a Chinese description.
 */
package com.elneza.wp.common.core.enums.shutdown;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum Criticality {
    CRITICAL("Critical", "关键的"),
    UNCRITICAL("Non-critical", "非关键的"),
    INFRA_WP("Infra(wp)", "自动侦测的基础设施-winpower所在的虚拟机"),
    INFRA_V_CENTER("Infra(vCenter)", "自动侦测的基础设施-vCenter所在的虚拟机"),
    ;

    private final String value;
    private final String name;
}
