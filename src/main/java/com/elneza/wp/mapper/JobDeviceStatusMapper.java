/*
 * MyBatis mapper for job device status rows, adding one parameterless list query to CrudMapper's
 * inherited operations.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.JobDeviceStatusDao;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface JobDeviceStatusMapper extends CrudMapper<JobDeviceStatusDao, JobDeviceStatusDao> {

    /**
     * Rows that are due for detection.
     */
    List<JobDeviceStatusDao> selectDetectList();
}
