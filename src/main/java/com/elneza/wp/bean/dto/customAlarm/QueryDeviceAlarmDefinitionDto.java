/*
 * Extends the query filters with a list of device IDs. Equality uses the same utility as the
 * parent. The hash is built from the described properties of the whole bean, not from a fixed set
 * of fields.
 */
package com.elneza.wp.bean.dto.customAlarm;

import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @description: Device alarm configuration - Device alarm level configuration query DTO
 */
@Schema(description = "Device alarm definition conditional query parameters")
@Getter
@Setter
@ToString
public class QueryDeviceAlarmDefinitionDto extends QueryDeviceAlarmDefinitionApiDto {

    /**
     * Can hold several device IDs at once, and has neither a schema description nor validation.
     */
    private List<String> deviceIds;

    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Objects.hash gets one argument here, the result of describing this bean, so the hash depends
     * on that result's own hashCode.
     */
    @Override
    public int hashCode() {
        return Objects.hash(BeanCopyUtil2.describe(this));
    }
}
