package com.elneza.wp.bean.dto.assetRemoteDevice;

import com.baomidou.mybatisplus.annotation.TableId;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description: Operation information of shutdown devices for common power sources
 */
@Data
public class ShutdownDeviceOfCommonPowerSource {

    /**
     * Primary key ID
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID")
    private String id;

    /**
     * Shutdown type
     */
    @Schema(description = "shutdown type")
    private String shutdownType;

    /**
     * name
     */
    @Schema(description = "name")
    private String name;

    /**
     * Connection status
     */
    @Schema(description = "connectionState")
    private String connectionState;

    /**
     * running state
     */
    @Schema(description = "runStatus")
    private String runState;

    /**
     * Device IP address
     */
    @Schema(description = "IP address")
    private String ip;

    /**
     * Power source device ID
     */
    @Schema(description = "Power source device ID")
    private String powerSourceId;

    /**
     * Power supply load segment 2, 0-master, 1-outlet1, 2-outlet2
     */
    @Schema(description = "Power supply load segment2, 0-master，1-outlet1，2-outlet2")
    private Integer powerSourceOutlet;

}
