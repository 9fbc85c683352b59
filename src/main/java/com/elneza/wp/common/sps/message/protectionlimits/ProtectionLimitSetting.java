/*
 * Holds the stored limit list that MessageSender reads through SysConfigApi and publishes.
 */
package com.elneza.wp.common.sps.message.protectionlimits;

import java.util.List;

import lombok.Data;

/**
 * 说明: 保护阈值设置, 持久化到sys_config
 *
 */
@Data
public class ProtectionLimitSetting {
    private List<ProtectionLimit> limits;
}
