/*
 * Wraps a list of ProtectionLimitBody entries, with Lombok @Data generating accessors, equals,
 * hashCode and toString.
 */
package com.elneza.wp.common.sps.message.protectionlimits;

import java.util.List;

import lombok.Data;

@Data
public class ProtectionLimitSetting {
    private List<ProtectionLimitBody> limits;
}
