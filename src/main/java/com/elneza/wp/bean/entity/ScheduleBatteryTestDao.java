/*
 * Holds one battery test schedule, mapped to T_SCHEDULE_BATTERY_TEST by MyBatis-Plus and read from
 * and written to JSON with fixed date and time patterns. Bean Validation checks it in groups.
 * Constraints without a group form the Default group, and Hibernate Validator takes that group's
 * sequence from ScheduleBatteryTestValidateProvider. The nested marker interfaces name the
 * conditional groups that this sequence can include. The Range checks accept null, so a field is
 * required only where a NotNull in an applied group says so.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.bean.validation.group.sequence.ScheduleBatteryTestValidateProvider;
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
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Range;
import org.hibernate.validator.group.GroupSequenceProvider;

/**
 * <p>
 * battery test schedule table
 * </p>
 */
@Data
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@TableName(value = "T_SCHEDULE_BATTERY_TEST", autoResultMap = true)
@Schema(description = "battery test schedule table")
@GroupSequenceProvider(ScheduleBatteryTestValidateProvider.class)
public class ScheduleBatteryTestDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_UUID makes MyBatis-Plus generate a UUID string on insert when id is null. NotEmpty
     * runs only under UpdateGroup, so a create request may leave the id out.
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID", type = IdType.ASSIGN_UUID)
    @NotEmpty(message = "id cannot be empty", groups = UpdateGroup.class)
    private String id;

    /**
     * 1-once, 4-Per month, 5-Per 3 months, 6-Per 6 months
     */
    @Schema(description = "Period type, 1-once, 4-Per month, 5-Per 3 months, 6-Per 6 months")
    @NotNull(message = "periodType cannot be null")
    @Range(min = 1, max = 6, message = "periodType can only be 1,4,5,6")
    private Integer periodType;

    /**
     * If once period, this field is not empty.
     */
    @Schema(description = "Start date and time for once schedule")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @NotNull(message = "dateTimeOfOnce cannot be null", groups = OnceTestGroup.class)
    @Future(message = "dateTimeOfOnce cannot be earlier than current time",
            groups = OnceTestGroup.class)
    private LocalDateTime dateTimeOfOnce;

    /**
     * If weekly period, the field is not empty.
     */
    @Schema(description = "Day of week: 1-7 (Sunday to Saturday)")
    @Range(min = 1, max = 7, message = "dayOfWeek is out of range(1-7)")
    @NotNull(message = "dayOfWeek cannot be null", groups = WeekTestGroup.class)
    private Integer dayOfWeek;

    /**
     * If monthly period, the field is not empty.
     */
    @Schema(description = "Day of month: 1-28")
    @Range(min = 1, max = 28, message = "dayOfMonth is out of range(1-28)")
    @NotNull(message = "dayOfMonth cannot be null", groups = MonthTestGroup.class)
    private Integer dayOfMonth;

    /**
     * Required only when WeekTestGroup or MonthTestGroup applies, since a once schedule carries
     * its time in dateTimeOfOnce. In JSON it is written as HH:mm:ss, for example 08:30:00.
     */
    @Schema(description = "Start time, format : HH:mm:ss")
    @JsonFormat(pattern = "HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalTimeDeserializer.class)
    @JsonSerialize(using = LocalTimeSerializer.class)
    @NotNull(message = "startTime cannot be null",
            groups = {WeekTestGroup.class, MonthTestGroup.class})
    private LocalTime startTime;

    /**
     * This field is always required and Range keeps it between 1 and 3. By contrast,
     * testDuration's NotNull sits in TestDurationGroup, so its presence is checked only when that
     * group is applied.
     */
    @Schema(description = "Test Action, 1-Quick test, 2-Test till low, 3-Test specific time")
    @Range(min = 1, max = 3, message = "testAction is out of range(1-3)")
    @NotNull(message = "testAction cannot be null")
    private Integer testAction;

    /**
     * Unit is minutes
     */
    @Schema(description = "Test duration in minutes, range from 1 to 99")
    @Range(min = 1, max = 99, message = "testDuration is out of range(1-99)")
    @NotNull(message = "testDuration cannot be null", groups = TestDurationGroup.class)
    private Integer testDuration;

    /**
     * The whole list is stored in the single device_ids column and converted by
     * StringListTypeHandler. The handler also runs on reads because the table is declared with
     * autoResultMap. NotEmpty rejects both null and an empty list.
     */
    @Schema(description = "Device IDs")
    @TableField(value = "device_ids", typeHandler = StringListTypeHandler.class)
    @NotEmpty(message = "deviceIds can not be empty")
    private List<String> deviceIds;

    /**
     * Areas of devices
     */
    @Schema(description = "Area that devices belong to")
    private String areaId;

    /**
     * A nullable Boolean with no constraint, so an absent value stays null rather than becoming
     * false.
     */
    @Schema(description = "If any discharge occurs during this period, skip this scheduling test. Only valid for periodic testing.")
    private Boolean skipIfDischargeOccurred;

    /**
     * Create Timestamp
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime;

    @Schema(description = "Creator's user name")
    private String createUser;

    @Schema(description = "Job ID")
    private String jobId;

    /**
     * Validation group for a once schedule, where dateTimeOfOnce must be present and later than
     * the current time.
     */
    public interface OnceTestGroup {
    }

    /**
     * Validation group for a weekly schedule, where dayOfWeek and startTime must be present.
     */
    public interface WeekTestGroup {
    }

    /**
     * Validation group for a monthly schedule, where dayOfMonth and startTime must be present. The
     * limit of 28 means every month, February included, has the chosen day.
     */
    public interface MonthTestGroup {
    }

    /**
     * Validation group that makes testDuration required. Without it a null duration passes,
     * because Range accepts null.
     */
    public interface TestDurationGroup {
    }

}
