/*
 * Maps one user action log row of T_USER_LOG and doubles as the row model for Excel export. Six
 * fields become sheet columns, placed by their explicit index from 0 to 5 rather than by
 * declaration order, with headers given as placeholder keys and custom converters on the message,
 * operation name, time and status columns. The message, operation name and status also carry
 * Translation markers for their output, while the id, nickname, browser and OS fields are excluded
 * from the sheet. Creation time is marked for MyBatis-Plus fill on insert and serialized by
 * Jackson as a formatted string.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.excel.converter.CreateTimeConverter;
import com.elneza.wp.excel.converter.I18nColumnConverter;
import com.elneza.wp.excel.converter.StatusConverter;
import com.elneza.wp.common.translation.annotation.Translation;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

import cn.idev.excel.annotation.ExcelIgnore;
import cn.idev.excel.annotation.ExcelProperty;

/**
 * Lombok generates accessors, equals, hashCode and toString over every field listed below.
 */
@Data
@TableName("T_USER_LOG")
@Schema(description = "User Log DB Object")
public class UserLogDao implements Serializable {
	/**
	 * Java serialization compares this constant, so it must change if a field change breaks older
	 * serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * primary key Id
	 */
	@ExcelIgnore
	@TableId("id")
	private Long id;

	/**
	 * user account name
	 */
	@ExcelProperty(value = "${userLog.username}", index = 0)
	private String username;

	/**
	 * actions
	 */
	@ExcelProperty(value = "${userLog.msg}", index = 1, converter = I18nColumnConverter.class)
	@Translation(type = "column_to_i18n")
	private String msg;

	/**
	 * the name of the operation
	 */
	@ExcelProperty(value = "${userLog.operName}", index = 2, converter = I18nColumnConverter.class)
	@Translation(type = "column_to_i18n")
	private String operName;

	/**
	 * the Ip of operation
	 */
	@ExcelProperty(value = "${userLog.operIp}", index = 3)
	private String operIp;

	/**
	 * Date and time of operation
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
	@TableField(fill = FieldFill.INSERT)
	@ExcelProperty(value = "${userLog.createTime}", index = 4, converter = CreateTimeConverter.class)
	private LocalDateTime createTime;

	/**
	 * status
	 */
	@Translation(type = "user_log_status")
	@ExcelProperty(value = "${userLog.status}", index = 5, converter = StatusConverter.class)
	private Integer status;

	/**
	 * User nick name
	 */
	@ExcelIgnore
	private String userNickName;

	/**
	 * Browser
	 */
	@ExcelIgnore
	private String browser;

	/**
	 * Operating system
	 */
	@ExcelIgnore
	private String os;
}
