/*
 * Defines three configuration kinds, each pairing a lowercase value string with a Chinese display
 * label.
 */
package com.elneza.wp.common.core.enums.shutdown;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ConfigType {
    DAS("das", "HA高可用配置"),
    DRS("drs", "自动化设置"),
    AUTO_START_CONFIG("auto_start_config", "随主机自动开关机设置")
    ;

    private final String value;
    private final String name;
}
