package com.elneza.wp.bean.dto.log;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @Description Mqtt client login log request parameters
 */
@Data
@Schema(name = "MqttClientLoginLogDto", description = "MqttClientLoginLogDto")
public class MqttClientLoginLogDto {
    /**
     * client id
     */
    @Schema(description = "client id")
    private String clientId;

    /**
     * ip
     */
    @Schema(description = "ip")
    private String clientIp;

    /**
     * client type
     */
    @Schema(description = "client type")
    private String clientType;

    /**
     * client name
     */
    @Schema(description = "client name")
    private String clientName;

    /**
     * log event
     */
    @Schema(description = "log event")
    private String logEvent;

    /**
     * remarks
     */
    @Schema(description = "remarks")
    private String remarks;
}
