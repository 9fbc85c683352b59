package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.JobLogDao;
import org.apache.ibatis.annotations.Mapper;

/**
 * 计划任务日志Mapper接口
 */
@Mapper
public interface JobLogMapper extends BaseMapper<JobLogDao> {

}
