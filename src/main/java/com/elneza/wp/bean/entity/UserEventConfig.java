/*
 * Holds one user's notification preferences for one event code, mapped to table
 * T_USER_EVENT_CONFIG. Bean validation groups split the rules: on add the id must be absent
 * (null), while user id and event code must be non-blank on both add and update. The three Boolean
 * switches carry no constraint, so each may be null as well as true or false. Both timestamps are
 * marked for MyBatis-Plus automatic fill, creation time on insert and update time on update, and
 * Jackson writes them as "yyyy-MM-dd HH:mm:ss" strings.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Null;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * <p>
 * UserEventConfig Object
 * </p>
 */
@Data
@TableName("T_USER_EVENT_CONFIG")
@Schema(description = "UserEventConfig Object")
public class UserEventConfig implements Serializable {
	/**
	 * Java serialization compares this constant, so it must change if a field change makes older
	 * serialized instances incompatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * primary key Id
	 */
	@Schema(description = "primary key ID")
	@TableId("ID")
	@Null(message = "id must be null", groups = { AddGroup.class })
	private String id;

	/**
	 * User ID
	 */
	@Schema(description = "User ID")
	@NotBlank(message = "user id can not be null", groups = { AddGroup.class, UpdateGroup.class })
	private String userId;

	/**
	 * Event Code
	 */
	@Schema(description = "Event Code")
	@NotBlank(message = "event Code can not be null", groups = { AddGroup.class, UpdateGroup.class })
	private String eventCode;

	/**
	 * is Email Notify
	 */
	@Schema(description = "is Email Notify")
	private Boolean isEmailNotify;

	/**
	 * is sms notify
	 */
	@Schema(description = "is sms notify")
	private Boolean isSmsNotify;

	/**
	 * is beep sound
	 */
	@Schema(description = "is beep sound")
	private Boolean isBeepSound;

	/**
	 * Created time
	 */
	@Schema(description = "Created time")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@TableField(fill = FieldFill.INSERT)
	private LocalDateTime createTime;

	/**
	 * Updated time
	 */
	@Schema(description = "Updated time")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@TableField(fill = FieldFill.UPDATE)
	private LocalDateTime updateTime;
}
