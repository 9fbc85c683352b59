/*
 * Maps one row of the T_USER table through MyBatis-Plus annotations and also serves as the user's
 * JSON and OpenAPI model. Fields marked exist = false are neither read nor written by the mapper,
 * so other code must fill them, such as the computed password expiry, session limits, permissions
 * and group details. Lombok generates the accessors, a no-arg constructor and equals/hashCode over
 * every field. Two helper methods classify the user by type and by id.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.bean.vo.area.AreaPermissionVo;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <p>
 * User entity class
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("T_USER")
@Schema(description = "")
@NoArgsConstructor
public class UserDao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "primary key ID")
    @TableId("ID")
    private String id;

    @Schema(description = "username")
    @TableField("username")
    private String username;

    @Schema(description = "email")
    @TableField("EMAIL")
    private String email;

    @Schema(description = "phone")
    @TableField("PHONE")
    private String phone;

    @Schema(description = "nick name")
    @TableField("NICK_NAME")
    private String nickName;

    @Schema(description = "usertype")
    @TableField("USER_TYPE")
    private String userType;

    @Schema(description = "validationType")
    @TableField("VALIDATION_TYPE")
    private String validationType;

    /**
     * Jackson skips this field when serializing and deserializing, but it stays mapped to the
     * PASSWORD column, so database reads and writes still include it.
     */
    @Schema(description = "password")
    @JsonIgnore
    @TableField("PASSWORD")
    private String password;

    @Schema(description = "language")
    @TableField("LANGUAGE")
    private String language;

    /**
     * Levels are kept as string codes such as "0" rather than numbers, so callers must compare
     * them as strings.
     */
    @Schema(description = "Email Notification Level,0(NONE),1(All events),2(general alarms),3(critical alarms),默认0不通知")
    @TableField("EMAIL_NOTIFICATION_LEVEL")
    private String emailNotificationLevel;

    @Schema(description = "SMS Notification Level,0(NONE),1(All events),2(general alarms),3(critical alarms),默认0不通知")
    @TableField("SMS_NOTIFICATION_LEVEL")
    private String smsNotificationLevel;

    /**
     * With a Boolean wrapper, Lombok names the accessors getIsEnabled and setIsEnabled, not
     * isEnabled.
     */
    @Schema(description = "Whether the account is enabled, true means enabled, false means unavailable")
    @TableField("IS_ENABLED")
    private Boolean isEnabled;

    @Schema(description = "The password update timestamp, which is used to calculate the password expiration time")
    @TableField("PASSWORD_UPDATED_TIME")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime passwordUpdatedTime;

    /**
     * Not persisted; it stays null unless a caller derives it, for example from
     * passwordUpdatedTime.
     */
    @Schema(description = "Password expiration time")
    @TableField(exist = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime passwordExpiredTime;

    @Schema(description = "Whether it is possible to send periodic email reports")
    @TableField("IS_REPORT_ENABLED")
    private Boolean isReportEnabled;

    @Schema(description = "Report sending period, 0 (monthly), 1 (weekly), 2 (daily), default 0")
    @TableField("REPORT_PERIOD")
    private String reportPeriod;

    @Schema(description = "Report sending time, monthly and weekly report format: dayx hh:mm:ss, daily report format: hh:mm:ss")
    @TableField("REPORT_SEND_TIME")
    private String reportSendTime;

    @Schema(description = "userGroupId")
    @TableField("USER_GROUP_ID")
    private String userGroupId;

    /**
     * With FieldFill.INSERT, MyBatis-Plus sets this only on insert, and only through a registered
     * fill handler; updates leave it alone.
     */
    @Schema(description = "createTimestamp")
    @TableField(value = "CREATE_TIMESTAMP", fill = FieldFill.INSERT)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTimestamp;

    /**
     * No column name is given, so MyBatis-Plus derives it from the field name using its naming
     * strategy.
     */
    @Schema(description = "createUserId")
    @TableField(fill = FieldFill.INSERT)
    private String createUserId;

    @Schema(description = "description")
    @TableField("DESCRIPTION")
    private String description;

    /**
     * This field and the ones below are runtime-only context attached to the user object; the
     * mapper never loads them.
     */
    @Schema(description = "token expire timekey")
    @TableField(exist = false)
    private Long tokenExpireTimekey;

    @Schema(description = "no Action Logout Minutes")
    @TableField(exist = false)
    private Long noActionLogoutMinutes;

    @Schema(description = "permissions")
    @TableField(exist = false)
    private List<AreaPermissionVo> permissions;

    @TableField(exist = false)
    private String userGroupName;

    @TableField(exist = false)
    private UserGroupDao userGroupDao;

    /**
     * Sets only the id and leaves every other field null.
     */
    public UserDao(String id) {
        this.id = id;
    }

    /**
     * Uses an exact, case-sensitive match, so "sysadmin" or a null type returns false. Jackson
     * also treats this as a getter and emits an "admin" property.
     */
    public boolean isAdmin() {
        return "SysAdmin".equals(this.userType);
    }

    /**
     * Decided by id alone, independent of userType, so this can be true even when isAdmin is
     * false. It also appears in JSON as "superAdmin".
     */
    public boolean isSuperAdmin() {
        return "00000000-0000-0000-0000-000000000000".equals(this.id);
    }
}
