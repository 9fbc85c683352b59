/*
 * Holds query criteria for the device list API. It inherits the asset device entity's fields as
 * filters and adds sub-area, warranty-status and device-type options. equals and hashCode are
 * written by hand on top of reflective field helpers, and the other query DTOs in this package
 * repeat the same pair.
 */
package com.elneza.wp.bean.dto.assetdevice;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Schema(description = "资产设备数据列表的条件查询API传输对象")
@Getter
@Setter
@ToString
public class QueryDeviceApiDto extends AssetDeviceDao {

    @Schema(description = "false means exclude sub area, true means include sub area. Must work together with areaId")
    private Boolean includeSubArea;

    @Schema(description = "Warranty Status:0-StartTimeNotSet, 1-Normal, 2-ExpiresSoon, 3-Expired")
    private List<Integer> warrantyStatus;

    @Schema(description = "Device type. 1 - UPS, 2 - Air Conditioner, 3 - PDU")
    private Integer deviceType;

    @Override
    public boolean equals(Object obj) {
        try {
            // Any exception raised while comparing fields makes the objects count as unequal
            // instead of propagating.
            return EqualsUtils.fieldsEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the single map in an array, giving 31 plus the map's hash; objects
        // that fieldsEqual reports equal must yield equal maps for hash-based collections to
        // behave.
        return Objects.hash(BeanCopyUtil2.toFieldMap(this));
    }
}
