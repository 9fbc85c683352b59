/*
 * Registers with MyBatis a mapper for JobShutdownDao that adds nothing, using that class for both
 * BaseMapperPlus type arguments.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.JobShutdownDao;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface JobShutdownMapper extends BaseMapperPlus<JobShutdownDao, JobShutdownDao> {

    /**
     * Rows that are due for detection.
     */
    List<JobShutdownDao> selectDetectList();
}
