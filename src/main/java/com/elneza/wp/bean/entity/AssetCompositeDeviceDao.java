/*
 * Holds one row of the composite device table, each device tied to an area by its id. Unknown JSON
 * properties are skipped on reading rather than failing, and the area name is a non-column field.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * <p>
 * 组合设备表
 * </p>
 *
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("t_asset_composite_device")
public class AssetCompositeDeviceDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    @TableId("ID")
    private String id;

    /**
     * 名称
     */
    private String name;

    /**
     * 设备种类
     */
    private String category;

    /**
     * 所属区域ID
     */
    private String areaId;
    @TableField(exist = false)
    private String areaName;

    /**
     * Creation time and user use the INSERT fill strategy, so they are filled on insert only and
     * later updates keep them. Times are written to JSON as strings in this pattern.
     */
    @TableField(fill = FieldFill.INSERT)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime createTime;

    @TableField(fill = FieldFill.INSERT)
    private String createUserId;

    /**
     * Update time and user use INSERT_UPDATE, so they are filled on both insert and update.
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime updateTime;

    @TableField(fill = FieldFill.INSERT_UPDATE)
    private String updateUserId;

}
