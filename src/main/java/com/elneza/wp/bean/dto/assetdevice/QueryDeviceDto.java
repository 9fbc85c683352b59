/*
 * Holds the combined asset device list criteria: the API query plus area ids, explicit device ids
 * and an uploaded-file flag. Lombok accessors sit on each field rather than on the class. equals
 * and hashCode again delegate to the shared field helpers.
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

@Schema(description = "整合后的资产设备列表查询条件")
@ToString
public class QueryDeviceDto extends QueryDeviceApiDto {

    @Schema(description = "true means exclude sub area, false or null will include sub area")
    @Getter
    @Setter
    private List<String> areaIds;

    @Getter
    @Setter
    private List<String> deviceIds;

    @Getter
    @Setter
    private Boolean isUploadedFile;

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
