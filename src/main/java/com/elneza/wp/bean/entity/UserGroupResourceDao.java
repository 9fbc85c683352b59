/*
 * Maps one link row of t_user_group_resource, tying a user group by its string id to a resource by
 * its numeric id. The primary key uses IdType.AUTO, so the database generates it on insert.
 * Validation on add and update requires a non-blank group id and a non-null resource id; the id
 * field itself has no constraint.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * <p>
 * UserGroup Resource Object
 * </p>
 */
@Data
@TableName("t_user_group_resource")
@Schema(description = "UserGroup Resource Object")
public class UserGroupResourceDao implements Serializable {
	/**
	 * Java serialization compares this constant, so it must change if a field change breaks older
	 * serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * primary key Id
	 */
	@Schema(description = "primary key ID")
	@TableId(value = "ID", type = IdType.AUTO)
	private Long id;

	/**
	 * user Group Id
	 */
	@Schema(description = "user Group Id")
	@NotBlank(message = "user group id can not be null", groups = { AddGroup.class, UpdateGroup.class })
	private String userGroupId;

	/**
	 * resource id
	 */
	@Schema(description = "resource id")
	@NotNull(message = "resource id can not be null", groups = { AddGroup.class, UpdateGroup.class })
	private Long resourceId;

	/**
	 * Last Time
	 */
	@TableField(fill = FieldFill.INSERT_UPDATE)
	@Schema(description = "last time")
	private LocalDateTime lastTimestamp;
}
