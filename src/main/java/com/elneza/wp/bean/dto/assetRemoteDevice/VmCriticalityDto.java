package com.elneza.wp.bean.dto.assetRemoteDevice;

import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description: VM criticality update object DTO
 */
@Data
public class VmCriticalityDto {

    /**
     * Vm ID
     */
    @NotBlank(message = "id.not.null", groups = {UpdateGroup.class})
    private String id;

    /**
     * criticality
     */
    @NotBlank(message = "criticality can not be null", groups = {UpdateGroup.class})
    @Schema(description = "criticality")
    @Xss(message = "The criticality cannot contain script characters.", groups = {AddGroup.class, UpdateGroup.class})
    private String criticality;
}
