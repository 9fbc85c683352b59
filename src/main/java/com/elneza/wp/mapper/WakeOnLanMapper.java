package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.WakeOnLanDao;
import org.apache.ibatis.annotations.Mapper;

/**
 * 电源源开机关联信息(WakeOnLan)表数据库访问层
 */
@Mapper
public interface WakeOnLanMapper extends BaseMapper<WakeOnLanDao> {
	
}
