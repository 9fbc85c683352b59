/*
 * Holds one row of the area table as a MyBatis-Plus entity, with Lombok generating accessors,
 * equals/hashCode and a no-arg constructor beside the id-only one. The parent name, child areas
 * and related permissions are marked exist=false, so they are not columns; callers fill them to
 * build an area tree with its user-group permissions. Both lists start empty rather than null, so
 * callers can append without a null check.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.common.core.validator.annotion.EmailFormat;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 区域表
 */
@Data
@NoArgsConstructor
@TableName(value = "T_AREA")
public class AreaDao implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Builds an entity carrying only its key, leaving every other field null and both lists empty.
     */
    public AreaDao(String areaId) {
        this.areaId = areaId;
    }

    /**
     * 根区域ID为全零UUID
     */
    public boolean isRootArea() {
        // Calling equals on the constant keeps this null-safe, so an area with no id yet returns
        // false instead of throwing.
        return "00000000-0000-0000-0000-000000000000".equals(this.areaId);
    }

    /**
     * 区域ID
     */
    @TableId(value = "AREA_ID")
    private String areaId;

    /**
     * 区域名称
     */
    private String areaName;

    /**
     * 区域等级
     */
    private Integer areaLevel;

    /**
     * 父级区域ID
     */
    private String parentId;

    /**
     * 联系人名称
     */
    private String contactName;

    /**
     * 联系人电话
     */
    private String contactPhone;

    /**
     * 联系人邮箱
     */
    @EmailFormat
    private String contactEmail;

    /**
     * 父级区域名称
     */
    @TableField(exist = false)
    private String parentName;

    /**
     * 语音播报文件名称
     */
    private String voiceFileName;

    /**
     * 最后更新时间戳
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime lastTimestamp;

    /**
     * 最后更新用户ID
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private String lastUserId;

    /**
     * 区域描述
     */
    private String description;

    /**
     * 下级区域
     */
    @TableField(exist = false)
    private List<AreaDao> children = new ArrayList<>();

    /**
     * 区域对应的权限列表
     */
    @TableField(exist = false)
    private List<AreaPermissionDao> relatedUserGroupPeimissions = new ArrayList<>();


}
