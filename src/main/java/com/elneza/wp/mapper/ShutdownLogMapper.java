/*
 * Adds truncate to the inherited ShutdownLogDao operations; truncate empties t_shutdown_log.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.ShutdownLogDao;
import com.elneza.wp.bean.vo.log.shutdownlog.ShutdownLogVo;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface ShutdownLogMapper extends BaseMapperPlus<ShutdownLogDao, ShutdownLogVo> {

    /**
     * Removes every row of the table with no condition and returns nothing, running through
     * MyBatis's update statement path.
     */
    @Update("truncate table t_shutdown_log")
    void truncate();
}
