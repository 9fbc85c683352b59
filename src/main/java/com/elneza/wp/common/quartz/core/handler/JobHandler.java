package com.elneza.wp.common.quartz.core.handler;

/**
 * A job run by the scheduler. Implementations are Spring beans; a job refers to one by its bean
 * name (handler name).
 */
public interface JobHandler {

    /**
     * Execute the job.
     *
     * @param param    the handler param of the job
     * @param jobLogId the id of the job log of this execution, or null if the job keeps no log
     * @param jobId    the job id
     * @return the result of the execution
     * @throws Exception on failure
     */
    String execute(String param, String jobLogId, String jobId) throws Exception;
}
