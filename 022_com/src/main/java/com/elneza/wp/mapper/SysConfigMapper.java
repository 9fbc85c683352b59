package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.SysConfigDao;

/**
 * 系统配置(SysConfig)表数据库访问层
 */
public interface SysConfigMapper extends BaseMapper<SysConfigDao> {


}
