/*
 * Declares job management on top of MyBatis-Plus IService over JobDao. Create, rebuild, update,
 * status change, trigger and delete all throw the Quartz SchedulerException, so callers must
 * handle scheduler failures as well as database ones. createJob and replaceJob both return a job
 * id string, the latter a new one.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.job.JobCreateDto;
import com.elneza.wp.bean.dto.job.JobUpdateDto;
import com.elneza.wp.bean.entity.JobDao;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.List;

import org.quartz.SchedulerException;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface JobService extends IService<JobDao> {

    /**
     * 添加一个job
     *
     * @param jobCreateDto job参数信息
     * @return job id
     */
    String createJob(@Valid JobCreateDto jobCreateDto) throws SchedulerException;

    /**
     * recreate a job
     *
     * @param jobCreateDto job参数信息
     * @return new job id
     */
    String replaceJob(@Valid JobCreateDto jobCreateDto) throws SchedulerException;

    /**
     * 修改一个job的cron表达式
     *
     * @param jobUpdateDto job参数信息
     */
    void updateJob(@Valid JobUpdateDto jobUpdateDto) throws SchedulerException;

    /**
     * 更新一个job的状态
     *
     * @param jobId  任务id
     * @param status 状态
     */
    void changeStatus(String jobId, Integer status) throws SchedulerException;

    /**
     * 根据Id来立即执行一次job
     *
     * @param jobId
     */
    void runJob(String jobId) throws SchedulerException;

    /**
     * delete a job by id
     *
     * @param jobId
     */
    void deleteJob(String jobId) throws SchedulerException;

    /**
     * Returns a single JobDao by id; listJobs below returns a list matched on group, handler
     * param and handler name.
     */
    JobDao getJob(String id);

    List<JobDao> listJobs(String jobGroup, String param, String handlerName);

    /**
     * 根据Ids来查询
     *
     * @param jobIds
     * @return
     */
    List<JobDao> listJobsByIds(Collection<String> jobIds);

}
