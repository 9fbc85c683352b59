package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.JobDao;
import org.apache.ibatis.annotations.Mapper;

/**
 * 计划任务Mapper接口
 */
@Mapper
public interface JobMapper extends BaseMapper<JobDao> {

}
