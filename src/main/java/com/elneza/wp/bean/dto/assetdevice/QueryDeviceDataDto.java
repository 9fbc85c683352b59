/*
 * Adds a list of area ids to the device data query, so one object carries every filter the
 * combined device data listing uses. equals and hashCode follow the same reflective pattern as its
 * parent.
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

@Schema(description = "整合后的设备数据列表查询条件")
@Getter
@Setter
@ToString
public class QueryDeviceDataDto extends QueryDeviceDataApiDto {

    @Schema(description = "true means exclude sub area, false or null will include sub area")
    private List<String> areaIds;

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
