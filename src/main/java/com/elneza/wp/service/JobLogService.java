package com.elneza.wp.service;

import com.elneza.wp.bean.entity.JobLogDao;
import com.elneza.wp.common.quartz.core.service.JobLogCommonService;

import java.util.Collection;
import java.util.List;

/**
 * Extends JobLogCommonService rather than MyBatis-Plus IService directly; lookups go by one log
 * id, by several log ids, or by job id.
 */
public interface JobLogService extends JobLogCommonService {

    /**
     * 获取定时任务日志
     * @param logId
     * @return
     */
    JobLogDao getLogById(String logId);

    /**
     * 获取定时任务日志
     * @param logIds
     * @return
     */
    List<JobLogDao> getLogList(Collection<String> logIds);

    /**
     * 获取定时任务日志
     * @param jobId
     * @return
     */
    List<JobLogDao> listByJobId(String jobId);


}
