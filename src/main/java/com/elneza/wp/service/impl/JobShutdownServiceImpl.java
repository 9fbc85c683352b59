/*
 * Saves job shutdown records that arrive as Spring application events. The work runs off the
 * publisher's thread, so a failed save is logged and never reaches the publisher.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.JobShutdownDao;
import com.elneza.wp.mapper.JobShutdownMapper;
import com.elneza.wp.service.JobShutdownService;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@NoArgsConstructor
public class JobShutdownServiceImpl extends ServiceImpl<JobShutdownMapper, JobShutdownDao> implements JobShutdownService {

    /**
     * Because the call is async, exceptions would not reach the publisher, so they are caught and
     * logged here.
     */
    @Async
    @EventListener
    public void createJobShutdown(JobShutdownDao jobShutdownDao) {
        try {
            // Inserts a new record or updates the existing one for the same key.
            baseMapper.insertOrUpdate(jobShutdownDao);
        } catch (Exception e) {
            // 写入失败时记录日志
            log.error("Failed to save job shutdown record: {}", jobShutdownDao, e);
        }
    }

}
