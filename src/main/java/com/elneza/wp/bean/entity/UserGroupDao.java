/*
 * Maps one user group row of T_USER_GROUP, with its name, category and data-scope codes, and audit
 * fields that MyBatis-Plus marks for automatic fill on both insert and update. The admin group is
 * recognised only by one fixed id value, so that id decides what isAdminUserGroup returns.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * User Group object
 * </p>
 */
@Data
@NoArgsConstructor
@TableName("T_USER_GROUP")
@Schema(description = "")
public class UserGroupDao implements Serializable {
	/**
	 * Java serialization compares this constant, so it must change if a field change breaks older
	 * serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * primary key Id
	 */
	@Schema(description = "primary key ID")
	@TableId("ID")
	private String id;

	/**
	 * UserDao group name
	 */
	@Schema(description = "UserDao group name")
	private String name;

	/**
	 * Category
	 */
	@Schema(description = "Category,0(Default,cannot be deleted),1(Custom)")
	private Integer category;

	/**
	 * dataScope
	 */
	@Schema(description = "dataScope(1:all data 2:custom data 3:current area&subArea data),default 3")
	private Integer dataScope;

	/**
	 * Last Time
	 */
	@TableField(fill = FieldFill.INSERT_UPDATE)
	@Schema(description = "last time")
	private LocalDateTime lastTimestamp;

	/**
	 * Last UserDao Id
	 */
	@TableField(fill = FieldFill.INSERT_UPDATE)
	@Schema(description = "Creator ID")
	private String lastUserId;

	/**
	 * Remark
	 */
	@Schema(description = "Remark")
	private String description;

	/**
	 * whether this is the admin user group, whose id is "00000000-0000-0000-0000-000000000000"
	 */
	public boolean isAdminUserGroup() {
		// Calling equals on the constant keeps a null id from throwing; a group with no id reports
		// false.
		return "00000000-0000-0000-0000-000000000000".equals(id);
	}

	/**
	 * Builds a group holding only its key; every other field stays null until set.
	 */
	public UserGroupDao(String id) {
		this.id = id;
	}
}
