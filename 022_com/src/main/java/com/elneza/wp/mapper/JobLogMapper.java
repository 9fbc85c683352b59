package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.JobLogDao;

/**
 * 计划任务日志Mapper接口
 */
public interface JobLogMapper extends BaseMapper<JobLogDao> {

}
