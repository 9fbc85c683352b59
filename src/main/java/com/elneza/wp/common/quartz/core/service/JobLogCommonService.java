package com.elneza.wp.common.quartz.core.service;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;

/**
 * The common Service to save and get JobLog.
 */
public interface JobLogCommonService {

    /**
     * Create new JobLog.
     *
     * @param jobId         job ID
     * @param jobGroup      the group of job
     * @param createTime    the moment when create request is generated, not execution time
     * @param jobHandlerName the method name
     * @param jobParam      the params
     * @param nthExecution     the nth execution
     * @param status        the known status of job
     * @return the ID of jobLog created
     */
    String createJobLog(@NotNull(message = "JobId can not be null") String jobId,
            @NotNull(message = "JobGroup can not be null") String jobGroup,
            @NotNull(message = "beginTime can not be null") LocalDateTime createTime,
            @NotEmpty(message = "Job Handler Name can not be null") String jobHandlerName,
            String jobParam,
            @NotNull(message = " The nth execution cannot be empty") Integer nthExecution,
            @NotNull(message = "status can not be null") Integer status);

    /**
     * Create the result of a JobLog.
     *
     * @param jobId         job ID
     * @param jobGroup      the group of job
     * @param executionTime the moment when job is really executed
     * @param jobHandlerName the method name
     * @param jobParam      the params
     * @param nthExecution  the nth execution
     * @param result        the result of execution
     * @param throwable     the exception thrown during execution, or null if none was thrown
     */
    void createJobLogResult(@NotNull(message = "JobId can not be null") String jobId,
            @NotNull(message = "JobGroup can not be null") String jobGroup,
            @NotNull(message = "beginTime can not be null") LocalDateTime executionTime,
            @NotEmpty(message = "Job Handler Name can not be null") String jobHandlerName,
            String jobParam,
            @NotNull(message = " The nth execution cannot be empty") Integer nthExecution,
            String result,
            Throwable throwable);

    /**
     * Update job status asynchronously.
     * @param jobId the ID of the associated joblog
     * @param endTime the end time
     * @param runtime the runtime
     * @param success "true" means success otherwise failure
     * @param result execution results
     */
    void updateJobLogResultAsync(@NotNull(message = "JobId can not be null") String jobId,
            @NotNull(message = "endTime can not be null") LocalDateTime endTime,
            @NotNull(message = "The runtime cannot be empty") Integer runtime,
            boolean success,
            String result);

}
