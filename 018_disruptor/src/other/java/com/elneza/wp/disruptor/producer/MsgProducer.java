/*
 * Publishes a text payload with its type string into the shared ring buffer. It claims the next
 * slot, fills that slot's preallocated event in place, then publishes the sequence so consumers
 * can read it.
 */
package com.elneza.wp.disruptor.producer;

import com.elneza.wp.disruptor.event.MessageModel;
import com.lmax.disruptor.RingBuffer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class MsgProducer {

    private final RingBuffer<MessageModel> messageModelRingBuffer;

    public void send(String message, String messageType) {
        // "获得下一个Event槽的下标"
        long sequenceId = messageModelRingBuffer.next();
        try {
            //"根据Id获得该槽
            MessageModel messageModel = messageModelRingBuffer.get(sequenceId);
            messageModel.setData(message);
            messageModel.setMessageType(messageType);
            log.debug("往消息队列中添加消息：{}", messageModel);
        } catch (Exception e) {
            log.error("failed to add event to messageModelRingBuffer for : e = {},{}", e, e.getMessage());
        } finally {
            // "发布Event,激活观察者去消费,将sequence传递给该消费者
            // "注意最后的publish方法必须放在finally中以确保必须得到调用，如果某个请求的sequence未被提交将会堵塞后续的消息发布操作或者其它的producer
            messageModelRingBuffer.publish(sequenceId);
        }
    }
}
