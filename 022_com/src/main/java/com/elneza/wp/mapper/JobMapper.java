package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.JobDao;

/**
 * 计划任务Mapper接口
 */
public interface JobMapper extends BaseMapper<JobDao> {

}
