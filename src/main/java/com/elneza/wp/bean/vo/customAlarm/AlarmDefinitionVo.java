/*
 * Extends the alarm definition entity with a device alias, a display name and an integer delta for
 * presentation, and keeps its own control of equality and hashing.
 */
package com.elneza.wp.bean.vo.customAlarm;

import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;

@Data
public class AlarmDefinitionVo extends AlarmDefinitionDao {
    @Schema(description = "Device alias")
    private String deviceAlias;

    private String displayName;

    private Integer delta;

    @Override
    public boolean equals(final Object obj) {
        try {
            return EqualsUtils.equals(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the id feeds the hash, so any two objects that compare equal must share an id; a null
     * id hashes to a fixed value.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.getId());
    }
}
