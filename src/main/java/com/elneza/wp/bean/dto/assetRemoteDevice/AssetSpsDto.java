/*
 * Carries an id, ip, hostname, and a shutdown delay and duration in seconds. The id is checked
 * with no group given, while delay and duration are checked only under UpdateGroup.
 */
package com.elneza.wp.bean.dto.assetRemoteDevice;

import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.group.UpdateGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Schema(description = "AssetSpsDto")
@Data
public class AssetSpsDto {

    @Schema(description = "sps id")
    @NotBlank
    private String id;

    @Schema(description = "ip")
    private String ip;

    @Schema(description = "hostName")
    private String hostname;

    /**
     * The NotBlank rule is applied to an Integer here, so its result depends on how that project
     * validator treats non-string values.
     */
    @Schema(description = "shutDownDelay,seconds")
    @NotBlank(message = "shutDownDelay can not be null", groups = {UpdateGroup.class})
    private Integer shutDownDelay;

    @Schema(description = "shutDownDuration,seconds")
    @NotBlank(message = "shutDownDuration can not be null", groups = {UpdateGroup.class})
    private Integer shutDownDuration;

}
