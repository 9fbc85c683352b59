/*
 * Holds six Boolean switches for which kinds of log records are kept, as a Lombok data bean with
 * getters, setters and both constructors.
 */
package com.elneza.wp.bean.po.sysconfig;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class IsLogSetting {
    @Schema(description = "is event Logged")
    private Boolean isEventLogged = true;
    @Schema(description = "is Data Logged")
    private Boolean isDataLogged = true;
    @Schema(description = "is User Logged")
    private Boolean isUserLogged;
    @Schema(description = "is Notification Logged")
    private Boolean isNotificationLogged;
    @Schema(description = "is Shutdown Logged")
    private Boolean isShutdownLogged;
    @Schema(description = "isWolLogged")
    private Boolean isWolLogged;
}
