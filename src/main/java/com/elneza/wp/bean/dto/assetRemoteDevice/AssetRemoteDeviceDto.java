/*
 * Describes one remote device: its address, login credentials, port, shutdown type, area and the
 * power source outlet that feeds it. Adding requires the ip, username, password, shutdown type and
 * area, and forbids an id. Updating requires only the id. The ip and username are screened for
 * script characters in both groups.
 */
package com.elneza.wp.bean.dto.assetRemoteDevice;

import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Null;

import lombok.Data;

@Data
public class AssetRemoteDeviceDto {

    /**
     * Must be null on add and present on update, so this one class serves both operations.
     */
    @NotBlank(message = "id.not.null", groups = UpdateGroup.class)
    @Null(message = "id must be null", groups = AddGroup.class)
    private String id;

    /**
     * ip地址
     */
    @NotBlank(message = "ip.not.null", groups = AddGroup.class)
    @Xss(message = "The ip cannot contain script characters.", groups = {
            AddGroup.class, UpdateGroup.class
    })
    private String ip;

    /**
     * 远程设备 username
     */
    @NotBlank(message = "username.not.null", groups = AddGroup.class)
    @Xss(message = "The username cannot contain script characters.", groups = {
            AddGroup.class, UpdateGroup.class
    })
    private String username;
    /**
     * 远程设备密码
     */
    @NotBlank(message = "password.not.null", groups = AddGroup.class)
    private String password;

    /**
     * 端口
     */
    private Integer port;


    /**
     * 关机类型
     */
    @NotBlank(message = "shutdownType.not.null", groups = AddGroup.class)
    private String shutdownType;

    @Schema(description = "areaId")
    @NotBlank(message = "areaId.not.null", groups = AddGroup.class)
    private String areaId;

    /**
     * Not validated, so a device may be saved without any power source link.
     */
    @Schema(description = "Power source device ID")
    private String powerSourceId;

    /**
     * Outlet index on the power source: 0 for the master segment, and 1 or 2 for the individual
     * outlets. No constraint limits the value.
     */
    @Schema(description = "Power supply load segment2, 0-master，1-outlet1，2-outlet2")
    private Integer powerSourceOutlet;


}
