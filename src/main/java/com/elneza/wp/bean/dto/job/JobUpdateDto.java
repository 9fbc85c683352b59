/*
 * Carries the fields a client sends to change an existing job, which is identified by an id that
 * is required here, unlike in the create request. It has no job group or handler name field, so
 * those cannot be set through this object. The other constraints mirror the create request and are
 * enforced only when validation is triggered.
 */
package com.elneza.wp.bean.dto.job;

import io.swagger.v3.oas.annotations.media.Schema;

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
@Schema(description = "Job update Request Dto")
public class JobUpdateDto {
    /**
     * Only null is rejected, so an empty or blank name passes.
     */
    @Schema(description = "job name", requiredMode = Schema.RequiredMode.REQUIRED, example = "test job")
    @NotNull(message = "job name can not be null")
    private String name;
    @Schema(description = "handler param", example = "winpower")
    private String handlerParam;

    @Schema(description = "CRON", requiredMode = Schema.RequiredMode.REQUIRED, example = "0/10 * * * * ? *")
    @NotNull(message = "CRON can not be null")
    private String cronExpression;
    /**
     * Both retry fields reject only null, so zero or negative values pass these constraints.
     */
    @Schema(description = "retry Count", requiredMode = Schema.RequiredMode.REQUIRED, example = "3")
    @NotNull(message = "retryCount can not be null")
    private Integer retryCount;
    @Schema(description = "retry Interval", requiredMode = Schema.RequiredMode.REQUIRED, example = "1000")
    @NotNull(message = "retryInterval can not be null")
    private Integer retryInterval;

    @Schema(description = "monitorTimeout", example = "1000")
    private Integer monitorTimeout;
    @Schema(description = "Job Id", requiredMode = Schema.RequiredMode.REQUIRED, example = "44b0b4a02002a586602123baf30efe16")
    @NotNull(message = "Job id can not be null")
    private String id;
    @Schema(description = "NeedLog", requiredMode = Schema.RequiredMode.REQUIRED, example = "true")
    @NotNull(message = "need log")
    private Boolean needLog;

    /**
     * Neither date is constrained, and nothing here requires startDate to come before endDate.
     */
    @Schema(description = "Start date", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private Date startDate;
    @Schema(description = "End date", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private Date endDate;
}
