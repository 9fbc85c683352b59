/*
 * Maps one row of T_MQTT_CONNECT_INFO, keyed by the CID column, to a MyBatis-Plus entity. Every
 * field names its column explicitly; lastTimestamp reads LAST_TIMESTAMP and description reads
 * DESCRIPTION. Lombok makes the fields private and generates accessors, equals, hashCode and
 * toString. The Swagger schema annotations describe the same fields for API docs. The two flags
 * are Boolean wrappers rather than primitives, so a NULL column arrives as null rather than false,
 * and callers must handle that.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

/**
 * MQTT CONNECT INFO DB Object.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
@Schema(description = "MQTT CONNECT INFO")
@TableName(value = "T_MQTT_CONNECT_INFO")
public class MqttConnectInfoDao implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * clientId.
     */
    @Schema(description = "clientId")
    @TableId(value = "CID")
    String cid;

    /**
     * connectKey.
     */
    @Schema(description = "connectKey")
    @TableField(value = "CONNECT_KEY")
    String connectKey;

    /**
     * connectSecret.
     */
    @Schema(description = "connectSecret")
    @TableField(value = "CONNECT_SECRET")
    String connectSecret;

    /**
     * is isConnecting, true=connecting, false=disconnected.
     */
    @Schema(description = "is connecting，true=connecting，false=disconnected")
    @TableField(value = "IS_CONNECTING")
    Boolean isConnecting;

    /**
     * is isEnabled, true=enabled, false=disabled.
     */
    @Schema(description = "is enabled，true=enabled，false=disabled")
    @TableField(value = "IS_ENABLED")
    Boolean isEnabled;

    /**
     * createTimestamp.
     */
    @Schema(description = "createTimestamp")
    @TableField(value = "LAST_TIMESTAMP")
    LocalDateTime lastTimestamp;

    /**
     * lastUserId.
     */
    @Schema(description = "lastUserId")
    @TableField(value = "LAST_USER_ID")
    String lastUserId;

    /**
     * remark.
     */
    @Schema(description = "remark")
    @TableField(value = "DESCRIPTION")
    String description;
}
