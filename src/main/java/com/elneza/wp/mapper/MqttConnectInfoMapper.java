package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.MqttConnectInfoDao;
import org.apache.ibatis.annotations.Mapper;

/**
 * MQTT连接信息Mapper接口
 *
 */
@Mapper
public interface MqttConnectInfoMapper extends BaseMapper<MqttConnectInfoDao> {

}
