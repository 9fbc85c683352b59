package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.MqttConnectInfoDao;

/**
 * MQTT连接信息Mapper接口
 *
 */
public interface MqttConnectInfoMapper extends BaseMapper<MqttConnectInfoDao> {

}
