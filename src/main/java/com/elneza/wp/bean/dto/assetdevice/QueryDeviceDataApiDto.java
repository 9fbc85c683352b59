/*
 * Extends the device list query with a device-status filter for the device data API and keeps the
 * same reflective equals and hashCode.
 */
package com.elneza.wp.bean.dto.assetdevice;

import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Schema(description = "资产设备数据API传输对象")
@Getter
@Setter
@ToString
public class QueryDeviceDataApiDto extends QueryDeviceApiDto {

    @Schema(description = "device status, 1-normal,2-alarm,3-fault,4-communication lost")
    private List<Integer> status;

    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.fieldsEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(BeanCopyUtil2.toFieldMap(this));
    }
}
