package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.MqttClientLoginLogDao;
import com.elneza.wp.bean.vo.mqttclientloginlog.MqttClientLoginLogVo;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;

/**
 * MQTT客户端登录日志表
 */
@Mapper
public interface MqttClientLoginLogMapper extends BaseMapperPlus<MqttClientLoginLogDao, MqttClientLoginLogVo> {

}
