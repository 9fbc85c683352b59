/*
 * Maps one MQTT client login log row in T_MQTT_CLIENT_LOGIN_LOG to a Lombok bean, with Swagger
 * descriptions on its fields. Every field is an object type, so any of them may be null.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@TableName("T_MQTT_CLIENT_LOGIN_LOG")
@Schema(description = "MqttClientLoginLogDao")
public class MqttClientLoginLogDao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "Primary key ID")
    @TableId(value = "ID",type = IdType.AUTO)
    private Long id;

    @Schema(description = "log event")
    private String logEvent;

    @Schema(description = "client type")
    private String clientType;

    @Schema(description = "client id")
    private String clientId;

    @Schema(description = "client ip")
    private String clientIp;

    @Schema(description = "client name")
    private String clientName;

    @Schema(description = "reason")
    private String reason;

    @Schema(description = "remarks")
    private String remarks;

    /**
     * Unlike the other fields, createTimekey has no Schema description, and it is a Long rather
     * than a date-time type.
     */
    private Long createTimekey;

}
