/*
 * Maps one scheduled device shutdown/restart record to the T_SCHEDULE_SHUTDOWN table through
 * MyBatis-Plus, and serves as the JSON request and response body. Date-times use the yyyy-MM-dd
 * HH:mm:ss text form and times use HH:mm:ss. Constraints without a group always run. Constraints
 * in the nested Once, Daily and Weekly groups run only when the group sequence supplied by
 * ScheduleShutdownValidateProvider includes them. The class-level end-time check is bound to
 * OnceGroup.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.bean.validation.annotion.EndTimeNotEarlierThanStartTime;
import com.elneza.wp.bean.validation.group.sequence.ScheduleShutdownValidateProvider;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.mybatis.handler.StringListTypeHandler;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Future;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

import lombok.Data;

import org.hibernate.validator.constraints.Range;
import org.hibernate.validator.group.GroupSequenceProvider;

/**
 * T_SCHEDULE_SHUTDOWN
 *
 */
@Data
@TableName(value = "T_SCHEDULE_SHUTDOWN",autoResultMap = true)
@Schema(description = "")
@GroupSequenceProvider(ScheduleShutdownValidateProvider.class)
@EndTimeNotEarlierThanStartTime(message = "the restartDatetime can not be earlier than the shutdownDatetime"
    , groups = ScheduleShutdownDao.OnceGroup.class)
public class ScheduleShutdownDao implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * MyBatis-Plus fills this with a UUID string on insert, so creation may omit it; the non-empty
	 * rule applies only under UpdateGroup.
	 */
	@Schema(description = "Primary key ID")
	@TableId(value = "ID",type = IdType.ASSIGN_UUID)
	@NotEmpty(message = "id cannot be empty", groups = UpdateGroup.class)
	private String id;

	/**
	 * These rules carry no group, so they sit in the Default group; Range lets null pass, which is
	 * why NotNull is also needed.
	 */
	@Schema(description = "Period，1-once，2-daily, 3-weekly")
	@NotNull(message = "periodType cannot be null")
	@Range(min = 1, max = 3,message = "periodType is out of range(1-3)")
	private Integer periodType;

	/**
	 * Required and checked with Future only under OnceGroup. Future compares the value with the
	 * clock at validation time, so a value that is valid when saved can fail if it is validated
	 * again later.
	 */
	@Schema(description = "Shutdown date and time, required when period is once")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",shape = JsonFormat.Shape.STRING)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@NotNull(message = "shutdownDatetime cannot be null",groups = OnceGroup.class)
	@Future(message = "shutdownDatetime cannot be earlier than current time",groups = OnceGroup.class)
	private LocalDateTime shutdownDatetime;

	/**
	 * Has no Future check of its own; its order relative to shutdownDatetime is left to the
	 * class-level constraint in OnceGroup.
	 */
	@Schema(description = "Restart date and time, required when period is once")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",shape = JsonFormat.Shape.STRING)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@NotNull(message = "restartDatetime cannot be null",groups = OnceGroup.class)
	private LocalDateTime restartDatetime;

	/**
	 * Range is in the Default group and applies to any non-null value, while NotNull applies only
	 * under WeeklyGroup. A daily schedule may leave this null, but a value of 8 is still rejected.
	 */
	@Schema(description = "Shutdown day of week: 1-7 (Sunday to Saturday), required when period is weekly")
	@Range(min = 1, max = 7,message = "shutdownDay is out of range(1-7)")
	@NotNull(message = "shutdownDay cannot be null",groups = WeeklyGroup.class)
	private Integer shutdownDay;

	/**
	 * Time of day only, with no date; required under both DailyGroup and WeeklyGroup.
	 */
	@Schema(description = "Shutdown time, format : HH:mm:ss")
	@JsonFormat(pattern = "HH:mm:ss",shape = JsonFormat.Shape.STRING)
	@JsonDeserialize(using = LocalTimeDeserializer.class)
    @JsonSerialize(using = LocalTimeSerializer.class)
	@NotNull(message = "shutdownTime cannot be null",groups = {DailyGroup.class,WeeklyGroup.class})
	private LocalTime shutdownTime;

	/**
	 * Same rules as shutdownDay: the 1–7 range is always checked, and the value is required only
	 * under WeeklyGroup.
	 */
	@Schema(description = "Restart day of week: 1-7 (Sunday to Saturday), required when period is weekly")
	@Range(min = 1, max = 7,message = "restartDay is out of range(1-7)")
	@NotNull(message = "restartDay cannot be null",groups = WeeklyGroup.class)
	private Integer restartDay;

	@Schema(description = "Restart time, format : HH:mm:ss")
	@JsonFormat(pattern = "HH:mm:ss",shape = JsonFormat.Shape.STRING)
	@JsonDeserialize(using = LocalTimeDeserializer.class)
    @JsonSerialize(using = LocalTimeSerializer.class)
	@NotNull(message = "restartTime cannot be null",groups = {DailyGroup.class,WeeklyGroup.class})
	private LocalTime restartTime;

	/**
	 * No constraint is declared here, so the value may be null under every group.
	 */
	@Schema(description = "Exclude weekend or not, required by daily period type")
	private Boolean excludeWeekend;

	/**
	 * StringListTypeHandler stores the whole list in the single device_ids column. The
	 * Default-group NotEmpty rejects both a null list and an empty one.
	 */
	@Schema(description = "Device IDs")
	@TableField(value = "device_ids",typeHandler = StringListTypeHandler.class)
	@NotEmpty(message = "deviceIds can not be empty")
	private List<String> deviceIds;

	@Schema(description = "Area that devices belong to")
	private String areaId;

	@Schema(description = "Created time")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	private LocalDateTime createTime;

	@Schema(description = "Creator's user name")
	private String createUser;

	@Schema(description = "Job ID")
	private String jobId;

	@Schema(description = "Alarm Job ID")
	private String alarmJobId;

	/**
	 * Marker interfaces with no members; they exist only to be named in the groups attributes
	 * above.
	 */
	public interface OnceGroup {
	}

	public interface WeeklyGroup {
	}

	public interface DailyGroup{}
}
