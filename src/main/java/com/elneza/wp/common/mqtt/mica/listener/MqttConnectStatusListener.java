/*
 * Turns the MQTT server's connect and disconnect callbacks into Spring application events. Each
 * call logs the client, builds an online or offline event stamped with the current wall-clock time
 * in milliseconds, and publishes it through the application context that SpringUtil returns. Any
 * Spring listener for MqttClientOnlineEvent or MqttClientOfflineEvent then receives it.
 */
package com.elneza.wp.common.mqtt.mica.listener;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.LogUtils;

import lombok.extern.slf4j.Slf4j;

import org.tio.core.ChannelContext;

import org.dromara.mica.mqtt.core.server.event.IMqttConnectStatusListener;
import org.dromara.mica.mqtt.spring.server.event.MqttClientOfflineEvent;
import org.dromara.mica.mqtt.spring.server.event.MqttClientOnlineEvent;
import org.springframework.stereotype.Service;

/**
 * mqtt 上下线监听
 */
@Slf4j
@Service
public class MqttConnectStatusListener implements IMqttConnectStatusListener {

	/**
	 * 上线方法
	 *
	 * @param context   net 上下文
	 * @param clientId  客户端id
	 * @param username  用户名
	 */
	@Override
	public void online(ChannelContext context, String clientId, String username) {
		String ip = context.getClientNode().getIp();
		LogUtils.logMessage(log, "Client[ip:{} clientId:{}] online event.username:{}", ip, clientId, username);
		MqttClientOnlineEvent event = new MqttClientOnlineEvent();
		event.setTs(System.currentTimeMillis());
		event.setUsername(username);
		event.setClientId(clientId);
		event.setIpAddress(ip);
		// The context is looked up statically on every call rather than injected, so it must be
		// available by the time clients connect.
		SpringUtil.getApplicationContext().publishEvent(event);
	}

	/**
	 * 下线方法
	 *
	 * @param context  net 上下文
	 * @param clientId 客户端id
	 * @param username 用户名
	 * @param reason   原因
	 */
	@Override
	public void offline(ChannelContext context, String clientId, String username, String reason) {
		String ip = context.getClientNode().getIp();
		LogUtils.logMessage(log, "Client[ip:{} clientId:{}] offline event.username:{},reason:{}", ip, clientId, username,
			reason);
		// Unlike the online event, the offline event carries the reason but no IP address, so
		// consumers of it cannot read the client's IP.
		MqttClientOfflineEvent event = new MqttClientOfflineEvent();
		event.setTs(System.currentTimeMillis());
		event.setUsername(username);
		event.setClientId(clientId);
		event.setReason(reason);
		SpringUtil.getApplicationContext().publishEvent(event);
	}

}
