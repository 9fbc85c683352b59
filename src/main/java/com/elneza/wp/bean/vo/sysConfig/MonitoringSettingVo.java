/*
 * Extends the monitoring settings with a flag telling whether the SNMP trap port is already in
 * use, and replaces the Lombok-generated equality with its own equals and hashCode.
 */
package com.elneza.wp.bean.vo.sysConfig;

import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;

@Data
public class MonitoringSettingVo extends MonitoringSetting {

    @Schema(description = "SNMP trap already in use or not")
    private Boolean isTrapPortInUsed;

    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            // A failure inside the shared comparison helper makes the objects unequal rather than
            // passing the exception on.
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash comes from the toString text, so it changes whenever that text changes.
        return Objects.hash(this.toString());
    }
}
