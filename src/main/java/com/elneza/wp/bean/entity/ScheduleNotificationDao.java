/*
 * A MyBatis-Plus entity for T_SCHEDULE_NOTIFICATION that describes when and how a notification is
 * sent: the period, the day and time, an active window, the content, and the email or SMS target.
 * Column names are not given here and come from the field names through MyBatis-Plus mapping.
 * jobId ties the record to its job. Dates go to JSON as "yyyy-MM-dd HH:mm:ss" and notifyTime as
 * "HH:mm:ss".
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
import java.time.LocalTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A scheduled mail/SMS notification; runs as the job customNotifyJob.
 */
@Data
@NoArgsConstructor
@TableName("T_SCHEDULE_NOTIFICATION")
@Schema(description = "notification schedule table")
public class ScheduleNotificationDao implements Serializable {

    /**
     * Serializable, and this fixed version keeps serialized instances readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills a null id on insert with a UUID string that has no
     * dashes.
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * Only the codes listed here are described; code 2 is not among them.
     */
    @Schema(description = "Period type, 1-once, 3-weekly, 4-Per month, 5-Per 3 months, 6-Per 6 months")
    private Integer periodType;

    /**
     * Its description ties this to the once schedule, and the weekly and monthly periods are
     * described by the day fields below.
     */
    @Schema(description = "Start date and time for once schedule")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime dateTimeOfOnce;

    /**
     * Starts the week on Sunday, so Sunday is 1 and Saturday is 7; java.time.DayOfWeek uses 1 for
     * Monday, so the two numberings are offset.
     */
    @Schema(description = "Day of week: 1-7 (Sunday to Saturday)")
    private Integer dayOfWeek;

    /**
     * Capped at 28 because every month, February included, has a 28th day.
     */
    @Schema(description = "Day of month: 1-28")
    private Integer dayOfMonth;

    /**
     * A time of day with no date, for example "08:30:00".
     */
    @Schema(description = "notification time, format : HH:mm:ss")
    @JsonFormat(pattern = "HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalTime notifyTime;

    @Schema(description = "Start time, format : yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime startTime;

    @Schema(description = "End time, format : yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime endTime;

    @Schema(description = "notification content")
    private String content;

    @Schema(description = "email title")
    private String title;

    /**
     * The email and SMS flags are separate, so one schedule can use either channel, both, or
     * neither.
     */
    @Schema(description = "is Email Notify")
    private Boolean isEmail;

    @Schema(description = "is sms notify")
    private Boolean isSms;

    @Schema(description = "email")
    private String email;

    @Schema(description = "phone")
    private String phone;

    /**
     * FieldFill.INSERT makes MyBatis-Plus's fill handler set this only when the row is inserted,
     * and it is left alone on update.
     */
    @Schema(description = "Create time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    /**
     * Filled on insert in the same way as createTime.
     */
    @Schema(description = "Creator's user name")
    @TableField(fill = FieldFill.INSERT)
    private String createUser;

    /**
     * The job this schedule runs as; it is a plain column with no foreign key declared here.
     */
    @Schema(description = "Job ID")
    private String jobId;
}
