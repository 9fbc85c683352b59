/*
 * Carries a composite device group request: an id, a name, an area and a list of device ids, on
 * top of the query fields inherited from QueryDeviceApiDto. Validation groups decide which fields
 * are checked for each operation. Adding requires a name, an area and devices, and forbids an id.
 * Update, device removal and device addition require an id and a non-empty device list. Equality
 * and hashing work over the field values.
 */
package com.elneza.wp.bean.dto.assetCompositeDevice;

import com.elneza.wp.bean.dto.assetdevice.QueryDeviceApiDto;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;
import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.group.AddDevicesGroup;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.RemoveDeviceGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Null;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Schema(description = "AssetCompositeDeviceDto")
@Data
public class AssetCompositeDeviceDto extends QueryDeviceApiDto {

    /**
     * Required for every group except AddGroup, where it must be null.
     */
    @Schema(description = "group name")
    @NotBlank(message = "id.not.blank", groups = {UpdateGroup.class,
            RemoveDeviceGroup.class, AddDevicesGroup.class})
    @Null(message = "id must be null", groups = AddGroup.class)
    private String id;

    /**
     * Required only when adding. On update a missing name passes, but any name that is given is
     * still screened for script characters.
     */
    @Schema(description = "group name")
    @NotBlank(message = "name.not.blank", groups = AddGroup.class)
    @Xss(message = "The group name cannot contain script characters.", groups = {
            AddGroup.class, UpdateGroup.class
    })
    private String name;

    @Schema(description = "areaId")
    @NotBlank(message = "areaId.not.blank", groups = AddGroup.class)
    private String areaId;

    @Schema(description = "device id list")
    @NotEmpty(message = "deviceIds.not.empty", groups = {AddGroup.class, UpdateGroup.class,
     RemoveDeviceGroup.class, AddDevicesGroup.class})
    @Valid
    private List<String> deviceIds;

    /**
     * Any exception thrown by the reflective comparison is treated as not equal rather than passed
     * to the caller.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.reflectionEquals(this, obj);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(BeanCopyUtil2.fieldValues(this));
    }
}
