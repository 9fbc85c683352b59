/*
 * Disruptor consumer that forwards each MessageEvent whose messageType equals this handler's name
 * to the Spring application context as an event. A null event or blank data is logged as a warning
 * and dropped, any other type is skipped with a debug log, and an exception while publishing is
 * caught and logged, not rethrown.
 */
package com.elneza.wp.disruptor.handler;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.disruptor.message.MessageEvent;
import com.lmax.disruptor.EventHandler;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ShutdownEventHandler implements EventHandler<MessageEvent> {
    private final String name;

    public ShutdownEventHandler(String name) {
        this.name = name;
    }

    @Override
    public void onEvent(MessageEvent messageModel, long sequence, boolean endOfBatch) {
        handleMessage(messageModel);
    }

    private void handleMessage(MessageEvent model) {
        try {
            if (Objects.isNull(model) || StrUtils.isBlank(model.getData())) {
                log.warn("消费者" + name + "消费的信息为空");
                return;
            }
            // ObjectUtil.notEqual is null-safe, so an event with a null messageType never matches
            // a handler name and is skipped.
            if (ObjectUtil.notEqual(model.getMessageType(), this.name)) {
                log.debug("消息类型为{}的消息{}被消费者={}消费, no action", model.getMessageType(), model.getData(), name);
                return;
            }
            log.debug("消息类型为{}的消息{}被消费者={}消费,publish event", model.getMessageType(), model.getData(), name);
            SpringUtil.getApplicationContext().publishEvent(model);

        } catch (Exception e) {
            log.error("消息类型为{}的消息{}被消费者={}消费失败,原因：{}", model.getMessageType(), model.getData(), name, e.getMessage());
        }

    }

}
