/*
 * Logs each stage of an MQTT client's traffic as the mica server reports it: connection, raw bytes
 * received, decoded message, handling time and outbound send. Every callback takes the client id
 * from the channel's business id and the IP from its client node, then passes one formatted line
 * to LogUtils. No callback changes or blocks the message; they only observe it.
 */
package com.elneza.wp.common.mqtt.mica.interceptor;

import com.elneza.wp.common.core.utils.LogUtils;

import lombok.extern.slf4j.Slf4j;

import org.tio.core.ChannelContext;
import org.tio.core.Node;

import org.dromara.mica.mqtt.codec.message.MqttMessage;
import org.dromara.mica.mqtt.core.server.interceptor.IMqttMessageInterceptor;
import org.springframework.stereotype.Service;

/**
 * mqtt数据拦截器
 */
@Service
@Slf4j
public class MqttMessageInterceptor implements IMqttMessageInterceptor {

	/**
	 * Both flags are passed through as the server reports them and are only logged, not acted on.
	 */
	@Override
	public void onAfterConnected(ChannelContext context, boolean isConnected, boolean isReconnect) {
		String clientId = context.getBsId();
		Node node = context.getClientNode();
		LogUtils.logMessage(log, "Client:[ip:{} clientId:{}], isConnected:{}, isReconnect:{}", node.getIp(), clientId,
			isConnected, isReconnect);
	}

	@Override
	public void onAfterReceivedBytes(ChannelContext context, int receivedBytes) {
		String clientId = context.getBsId();
		Node node = context.getClientNode();
		// The byte count is the raw amount read from the socket, logged before any decoding.
		LogUtils.logMessage(log, "Client:[ip:{} clientId:{}] received data:{}b", node.getIp(), clientId, receivedBytes);
	}

	@Override
	public void onAfterDecoded(ChannelContext context, MqttMessage message, int byteCount) {
		String clientId = context.getBsId();
		Node node = context.getClientNode();
		LogUtils.logMessage(log, "Client:[ip:{} clientId:{}] message:{}", node.getIp(), clientId, message);
	}

	/**
	 * cost is logged with a ms unit, so it is read as the handling time in milliseconds.
	 */
	@Override
	public void onAfterHandled(ChannelContext context, MqttMessage message, long cost) {
		String clientId = context.getBsId();
		Node node = context.getClientNode();
		LogUtils.logMessage(log, "Client:[ip:{} clientId:{}] message:{} already handled,cost:{}ms", node.getIp(),
			clientId, message, cost);
	}

	/**
	 * This is logged whether or not the send worked; a failed send shows up only as
	 * isSentSuccess:false.
	 */
	@Override
	public void onAfterSent(ChannelContext context, MqttMessage message, boolean isSentSuccess) {
		String clientId = context.getBsId();
		Node node = context.getClientNode();
		LogUtils.logMessage(log, "Send message to client:[ip:{} clientId:{}],message:{}, isSentSuccess:{}", node.getIp(),
			clientId, message, isSentSuccess);

	}

}
