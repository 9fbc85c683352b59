/*
 * Holds one segment's protection limits: its id and name, protection status, and the protection,
 * recovery and delay time limits at segment and strategy level.
 */
package com.elneza.wp.common.sps.message.protectionlimits;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString.
 */
@Data
public class ProtectionLimit {
    /**
     * 段id
     */
    private Integer segId;
    /**
     * 段名
     */
    private String segName;
    /**
     * 保护状态
     */
    private String protectStatus;
    /**
     * 段保护时限
     */
    private Integer segDurationMax;
    /**
     * 段恢复时限
     */
    private Integer segDurationMin;
    /**
     * 策略保护时限
     */
    private Integer spsDurationMax;
    /**
     * 段保护时延限制
     */
    private Integer segDelayDurationMax;
    /**
     * 段恢复时延限制
     */
    private Integer segDelayDurationMin;
    /**
     * 策略时延限制
     */
    private Integer spsDelayDurationMax;
}
