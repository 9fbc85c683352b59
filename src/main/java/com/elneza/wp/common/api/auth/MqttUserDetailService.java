package com.elneza.wp.common.api.auth;

import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * MQTT用户详情服务接口
 */
public interface MqttUserDetailService extends UserDetailsService {
}
