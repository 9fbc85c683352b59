package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.JobShutdownDao;

/**
 * <p>
 * 远程关机定时任务服务类
 * </p>
 *
 */
public interface JobShutdownService extends IService<JobShutdownDao> {

}
