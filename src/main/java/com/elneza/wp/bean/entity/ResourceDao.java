/*
 * Maps a row of the t_resource table to a MyBatis-Plus entity, with Lombok-generated accessors,
 * equals, hashCode and toString, and Swagger schema text for the API docs. Only the key and the
 * timestamp carry persistence rules.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * <p>
 * Resource
 * </p>
 */
@Data
@NoArgsConstructor
@TableName("t_resource")
@Schema(description = "Resource Object")
@EqualsAndHashCode
@ToString
public class ResourceDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves the value to the database's auto-increment, so the id stays null until an
     * insert returns the generated key.
     */
    @Schema(description = "primary key ID")
    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    @Schema(description = "resource key")
    private String resourceKey;

    @Schema(description = "resource category")
    private String resourceCategory;

    @Schema(description = "resource name")
    private String resourceName;

    @Schema(description = "resource type")
    private String resourceType;

    @Schema(description = "resource path")
    private String resourcePath;

    @Schema(description = "can access user type")
    private String canAccessUserType;

    @Schema(description = "is log")
    private Boolean isLog;

    /**
     * FieldFill.INSERT_UPDATE asks MyBatis-Plus to fill this column through its configured fill
     * handler on both insert and update, so callers need not set it.
     */
    @TableField(fill= FieldFill.INSERT_UPDATE)
    @Schema(description = "last time")
    private LocalDateTime lastTimestamp = null;
}
