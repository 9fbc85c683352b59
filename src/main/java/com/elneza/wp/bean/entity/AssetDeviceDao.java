/*
 * Maps one row of T_ASSET_DEVICE to a MyBatis-Plus entity that also serves as a JSON shape for a
 * device's network, serial-link, product and placement details. Lombok generates the accessors,
 * and copy gives a shallow duplicate.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Null fields are omitted from output JSON, and unknown incoming properties are ignored rather
 * than failing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("T_ASSET_DEVICE")
@Data
public class AssetDeviceDao implements Serializable , Cloneable{
    private static final long serialVersionUID = 1L;

    @TableId("ID")
    private String id;

    private Integer deviceType;

    private String serialNumber;
    private String model;
    /**
     * Hidden from JSON in both directions, so it moves only through the table mapping.
     */
    @JsonIgnore
    private String manufacture;

    private String alias;

    private String ip;

    private Integer port;
    private String mac;

    private Integer protocolId;
    private Integer connectType;

    private String comPort;

    private Integer baudRate;

    private Integer slaveId;

    private Integer productId;

    private Integer vendorId;


    private String areaId;

    private String location;

    private String credentialId;

    private Boolean isActive;

    private String firmwareVersion;

    private LocalDateTime createTime;

    private String compositeId;

    @Schema(description = "Warranty Start Time")
    private LocalDateTime warrantyStartTime;

    private String voiceFileName;

    @Schema(description = "Custom display sort order")
    private Integer sortOrder;

    public AssetDeviceDao copy() {
        try {
            // Object.clone copies field references, so both objects share the same values; this
            // must call super.clone, not clone, which delegates back here.
            return (AssetDeviceDao) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable, so it is raised as an error
            // instead of a checked exception.
            throw new InternalError(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
