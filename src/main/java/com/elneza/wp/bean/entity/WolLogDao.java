/*
 * A MyBatis-Plus entity for T_WOL_LOG that stores each Wake-on-LAN attempt: the target MAC, a
 * description, whether it was sent, any error, and when it was made.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * One Wake-on-LAN send and its result.
 */
@Data
@Schema(description = "Wol Log DB Object")
@TableName("T_WOL_LOG")
public class WolLogDao implements Serializable {

    /**
     * Serializable, and this fixed version keeps serialized instances readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves the key to the database's auto-increment, and MyBatis-Plus writes the new
     * value back into this field after insert.
     */
    @Schema(description = "ID")
    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    @Schema(description = "MAC address")
    private String mac;

    @Schema(description = "Description of the woken host")
    private String description;

    /**
     * A Boolean, so null is possible in addition to true and false.
     */
    @Schema(description = "Result, true = sent")
    private Boolean result;

    @Schema(description = "Error message")
    private String errorMessage;

    /**
     * Set by the fill handler on insert only.
     */
    @Schema(description = "Create Time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createTime;
}
