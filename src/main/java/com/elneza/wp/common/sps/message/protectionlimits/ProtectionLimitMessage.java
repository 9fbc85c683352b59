/*
 * Carries an id, a version, a timestamp, an upsBackupFull value and a list of protection limits.
 */
package com.elneza.wp.common.sps.message.protectionlimits;

import cn.hutool.core.annotation.Alias;

import java.util.List;

import lombok.Data;

@Data
public class ProtectionLimitMessage {
    private Long id;

    private String version;

    /**
     * Hutool maps the key t_ms to this field.
     */
    @Alias("t_ms")
    private Long tMs;

    private Long upsBackupFull;

    private List<ProtectionLimit> limits;
}
