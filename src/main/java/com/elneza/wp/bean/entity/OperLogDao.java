/*
 * Maps one row of T_OPER_LOG keyed by OPER_ID as a MyBatis-Plus entity. Only the key and
 * createTime carry column annotations; all other fields rely on MyBatis-Plus default name mapping.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

/***
 * Operation Log DB Object.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
@Schema(description = "Operation Log DB Object")
@TableName(value = "T_OPER_LOG")
public class OperLogDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key; its column name OPER_ID is given explicitly.
     */
    @TableId(value = "OPER_ID")
    private Long operId;

    private String module;

    private Integer businessType;

    private String method;

    private String requestMethod;

    private String operUser;

    private String operUrl;

    private String operIp;

    private String operLocation;

    private String operParam;

    private String jsonResult;

    private Integer status;

    private String errorMsg;

    /**
     * Auto-filled on insert only and serialized to JSON as a "yyyy-MM-dd HH:mm:ss" string.
     */
    @TableField(fill = FieldFill.INSERT)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime createTime;

    private Long duration;
}
