/*
 * Holds one row of the area-permission table, linking a user group to an area at a permission
 * level. User group, area and level must be present under both the add and the update validation
 * groups, while the key itself is not checked. Area and group names are not columns and are filled
 * in by callers.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.common.core.validator.annotion.IntegerNotNull;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 区域权限表
 */
@Data
@NoArgsConstructor
@TableName(value = "T_AREA_PERMISSION")
public class AreaPermissionDao implements Serializable {
    private static final long serialVersionUID = 1L;

    public AreaPermissionDao(String id) {
        this.id = id;
    }

    /**
     * 管理员区域权限ID为全零UUID
     */
    public boolean isAdminAreaPermission() {
        // Null-safe comparison against a fixed key: a permission whose id is still null is never
        // the admin one.
        return "00000000-0000-0000-0000-000000000000".equals(this.id);
    }

    /**
     * 主键
     */
    @TableId(value = "ID")
    private String id;

    /**
     * 用户组ID
     */
    @NotBlank(groups = {AddGroup.class, UpdateGroup.class}, message = "user group id can not be null")
    private String userGroupId;

    /**
     * 区域ID
     */
    @NotBlank(groups = {AddGroup.class, UpdateGroup.class}, message = "area id can not be null")
    private String areaId;

    /**
     * 权限等级
     */
    @IntegerNotNull(groups = {AddGroup.class, UpdateGroup.class}, message = "permission level can not be null")
    private Integer permissionLevel;

    /**
     * 区域名称
     */
    @TableField(exist = false)
    private String areaName;

    /**
     * 用户组名称
     */
    @TableField(exist = false)
    private String userGroupName;

    /**
     * Unlike the two name fields, this and noPer carry no exist=false marker, so MyBatis-Plus maps
     * both to table columns.
     */
    private Boolean manage;

    private Boolean noPer;

}
