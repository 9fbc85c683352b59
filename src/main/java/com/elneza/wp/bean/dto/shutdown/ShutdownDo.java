/*
 * Mutable shutdown record combining the target hostname, its power source and outlet, state, type,
 * reason, timing values, a nested action and the remote device entity; Lombok generates accessors,
 * equality, a builder, and no-args and all-args constructors.
 */
package com.elneza.wp.bean.dto.shutdown;

import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ShutdownDo {

    private String shutdownId;
    private String hostname;
    private String shutdownType;
    private String powerSourceId;
    private Integer powerSourceOutlet;
    private String state;
    private String type;
    private String reason;
    private Integer remainTime;
    private Integer outputShutDownDelay;
    private ShutdownActionDto shutdownActionDto;
    private AssetRemoteDeviceDao assetRemoteDeviceDao;
    private LocalDateTime batteryDischargeTime;
    /**
     * Starts as false under no-args construction.
     */
    private Boolean isTest = false;
}
