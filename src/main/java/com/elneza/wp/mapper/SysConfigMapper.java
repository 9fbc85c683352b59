package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.SysConfigDao;
import org.apache.ibatis.annotations.Mapper;

/**
 * 系统配置(SysConfig)表数据库访问层
 */
@Mapper
public interface SysConfigMapper extends BaseMapper<SysConfigDao> {


}
