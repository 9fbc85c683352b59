/*
 * Extends the asset device entity with display data: the composite group name, contact details,
 * warranty end time and status, and the area name. Equality is delegated to a shared comparison
 * utility.
 */
package com.elneza.wp.bean.vo.assetdevice;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.Data;

@Schema(description = "资产设备视图对象")
@Data
public class AssetDeviceVo extends AssetDeviceDao {
    @Schema(description = "The composite group name to which the device belongs")
    private String compositeName;

    @Schema(description = "Contact name")
    private String contactName;

    @Schema(description = "Contact E-mail")
    private String contactEmail;

    @Schema(description = "Contact phone number")
    private String contactPhone;

    @Schema(description = "Warranty End Time")
    private LocalDateTime warrantyEndTime;

    @Schema(description = "Warranty Status:1-Normal, 2-ExpiresSoon, 3-Expired")
    private Integer warrantyStatus;

    @Schema(description = "Area name")
    private String areaName;

    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, so objects with a null id, or the same id, share a bucket
        // whatever their other fields hold.
        return Objects.hash(getId());
    }
}
