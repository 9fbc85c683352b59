/*
 * Maps T_SYS_CONFIG as a name/content store in which the configuration name itself is the primary
 * key.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * SysConfig Object
 * </p>
 *
 */
@Data
@TableName("T_SYS_CONFIG")
@Schema(description = "SysConfig Object")
public class SysConfigDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_ID, inserting a row whose name is null makes MyBatis-Plus generate a string key
     * instead of failing.
     */
    @Schema(description = "Configuration name")
    @TableId(value = "config_name", type = IdType.ASSIGN_ID)
    private String configName;

    @Schema(description = "Configuration content")
    @TableField("config_content")
    private String configContent;
}
