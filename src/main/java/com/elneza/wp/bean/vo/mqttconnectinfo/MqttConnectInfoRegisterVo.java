/*
 * Registration payload for an MQTT connection with a client id, connect key and connect secret,
 * each marked required in the generated API schema only.
 */
package com.elneza.wp.bean.vo.mqttconnectinfo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class MqttConnectInfoRegisterVo {
    @Schema(description = "client id", requiredMode = Schema.RequiredMode.REQUIRED)
    private String clientId;

    @Schema(description = "connect key", requiredMode = Schema.RequiredMode.REQUIRED)
    private String connectKey;

    @Schema(description = "device name", requiredMode = Schema.RequiredMode.REQUIRED)
    private String connectSecret;
}
