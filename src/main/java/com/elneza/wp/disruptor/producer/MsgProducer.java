/*
 * Writes string messages into a Disruptor ring buffer for downstream event handlers: each call
 * claims the next slot, fills in its data and message type, and publishes that slot.
 */
package com.elneza.wp.disruptor.producer;

import com.elneza.wp.disruptor.message.MessageEvent;
import com.lmax.disruptor.RingBuffer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 消息队列生产者
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class MsgProducer
{
	private final RingBuffer<MessageEvent> messageModelRingBuffer;

	/**
	 * 往消息队列中增加消息
	 *
	 * @param data 字符串消息
	 */
	public void enqueueMessage(String data, String messageType)
	{
		// 获取下一个事件槽的下标
		long sequence = messageModelRingBuffer.next();
		// Publishing sits in finally so the claimed sequence is published even if filling the slot
		// fails; a claimed but unpublished sequence would leave consumers waiting on it.
		try
		{
			// 为这个槽设置值 此时此刻这个槽可以被修改
			MessageEvent event = messageModelRingBuffer.get(sequence);
			event.setData(data);
			event.setMessageType(messageType);
			log.debug("往消息队列中添加消息：{}", event);
		}
		catch (Exception e)
		{
			log.error("failed to add event to messageModelRingBuffer for : e = " + "{},{}", e, e.getMessage());
		}
		finally
		{
			// 发布事件，其他事件消费者才能拿到数据
			messageModelRingBuffer.publish(sequence);
		}
	}

}
