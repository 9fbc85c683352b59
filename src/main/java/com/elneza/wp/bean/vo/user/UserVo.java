/*
 * Carries a user account to and from the API: identity, contact details, notification levels, lock
 * and password-expiry state, periodic report settings and creation data. Lombok's @Data supplies
 * the accessors, equals, hashCode and toString. Because of @JsonIgnore, the password field is
 * neither written to JSON nor read from it.
 */
package com.elneza.wp.bean.vo.user;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Lombok builds equals and hashCode from every field here, the password included, even though JSON
 * never shows it.
 */
@Data
@Schema(description = "用户视图对象")
public class UserVo {
    private static final long serialVersionUID = 1L;
    //主键ID
    @Schema(description = "主键ID")
    private String id;
    /**
     * 用户名
     */
    @Schema(description = "用户名")
    private String username;
    /**
     * 用户邮箱
     */
    @Schema(description = "用户邮箱")
    private String email;
    /**
     * 用户手机号
     */
    @Schema(description = "用户手机号")
    private String phone;
    /**
     * 登录密码
     */
    @Schema(description = "登录密码")
    @JsonIgnore
    private String password;
    /**
     * 语言
     */
    @Schema(description = "语言")
    private String language;
    /**
     * 通知级别,0(NONE),1(All events),2(general alarms),3(critical alarms),默认0不通知
     */
    @Schema(description = "通知级别,0(NONE),1(All events),2(general alarms),3(critical alarms),默认0不通知")
    private String emailNotificationLevel;
    /**
     * 通知级别,0(NONE),1(All events),2(general alarms),3(critical alarms),默认0不通知
     */
    @Schema(description = "通知级别,0(NONE),1(All events),2(general alarms),3(critical alarms),默认0不通知")
    private String smsNotificationLevel;
    /**
     * 帐号是否使能，true表示启用，false表示不可用
     */
    @Schema(description = "帐号是否使能，true表示启用，false表示不可用")
    private Boolean isEnabled;
    /**
     * 帐号是否锁住，true表示锁住，false表示正常
     */
    @Schema(description = "帐号是否锁住，true表示锁住，false表示正常")
    private Boolean isLock;
    /**
     * 帐号被锁的时间戳
     */
    @Schema(description = "帐号被锁的时间戳")
    private LocalDateTime lockedTime;
    /**
     * 帐号被锁时的到期的时间戳
     */
    @Schema(description = "帐号被锁时的到期的时间戳")
    private LocalDateTime lockedExpiredTime;

    /**
     * true表示登录时需要修改密码
     */
    @Schema(description = "true表示登录时需要修改密码")
    private Boolean isChangePasswordNeeded;
    /**
     * 密码更新时间戳，用于计算密码到期时间
     */
    @Schema(description = "密码更新时间戳，用于计算密码到期时间")
    private LocalDateTime passwordUpdatedTime;
    /**
     * 是否是能发送定期邮件报表
     */
    @Schema(description = "是否是能发送定期邮件报表")
    private Boolean isReportEnabled;
    /**
     * 报表发送周期,0(monthly),1(weekly),2(daily),默认0
     */
    @Schema(description = "报表发送周期,0(monthly),1(weekly),2(daily),默认0")
    private String reportPeriod;
    /**
     * Stored as plain text with no parsing here, so its layout must follow reportPeriod: monthly
     * and weekly values add a day part before the time, while daily values hold only hh:mm:ss.
     */
    @Schema(description = "报表发送时间，月报和周报格式：dayx hh:mm:ss，日报格式：hh:mm:ss")
    private String reportSendTime;
    /**
     * 用户组ID
     */
    @Schema(description = "用户组ID")
    private String userGroupId;

    /**
     * The pattern drops the ISO 'T' separator and fractional seconds, and Jackson uses it for both
     * output and input; the other timestamps keep the mapper's default format.
     */
    @Schema(description = "创建的时间戳")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTimestamp;

    /**
     * Plain string with no link to another field checked in this class.
     */
    @Schema(description = "创建人ID")
    private String createUserId;

    /**
     * Free-text remark that this class copies through without checking.
     */
    @Schema(description = "备注")
    private String description;
}
