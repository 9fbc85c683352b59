/*
 * Carries the fields a client submits to create a scheduled job: a name and group, the handler to
 * run with its parameter, a cron schedule, retry settings, a logging flag and an optional date
 * window. Lombok generates the accessors, no-arg constructor, toString and field-by-field
 * equals/hashCode. The Jakarta constraints are checked only when a caller validates the object,
 * such as a controller parameter marked @Valid.
 */
package com.elneza.wp.bean.dto.job;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Schema(description = "Job Create Request Dto")
public class JobCreateDto {

    /**
     * Has no constraint, so a create request may leave it null.
     */
    @Schema(description = "job id")
    private String id;

    @Schema(description = "job name", requiredMode = Schema.RequiredMode.REQUIRED, example = "test job")
    @NotNull(message = "job name can not be null")
    private String name;

    /**
     * Unlike name, which only rejects null, this rejects an empty or whitespace-only group as
     * well.
     */
    @Schema(description = "job group name")
    @NotBlank(message = "job group can not be null")
    private String jobGroup;
    @Schema(description = "handler param", example = "winpower")
    private String handlerParam;

    /**
     * Only null is rejected here, and the string's syntax is not checked in this class. The
     * example has seven fields with a leading seconds field, so it fires every ten seconds.
     */
    @Schema(description = "CRON", requiredMode = Schema.RequiredMode.REQUIRED, example = "0/10 * * * * ? *")
    @NotNull(message = "CRON can not be null")
    private String cronExpression;
    @Schema(description = "retry Count", requiredMode = Schema.RequiredMode.REQUIRED, example = "3")
    @NotNull(message = "retryCount can not be null")
    private Integer retryCount;
    @Schema(description = "retry Interval", requiredMode = Schema.RequiredMode.REQUIRED, example = "1000")
    @NotNull(message = "retryInterval can not be null")
    private Integer retryInterval;
    @Schema(description = "monitorTimeout", example = "1000")
    private Integer monitorTimeout;
    @Schema(description = "Handler Name", requiredMode = Schema.RequiredMode.REQUIRED, example = "deviceDataSendJob")
    @NotNull(message = "Handler name can not be null")
    private String handlerName;
    @Schema(description = "NeedLog", requiredMode = Schema.RequiredMode.REQUIRED, example = "true")
    @NotNull(message = "need log")
    private Boolean needLog;
    @Schema(description = "Start date")
    private Date startDate;
    @Schema(description = "End date")
    private Date endDate;
}
