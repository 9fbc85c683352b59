/*
 * Used as the ring buffer's default exception handler. Each callback writes one error log line
 * with the throwable attached.
 */
package com.elneza.wp.disruptor.exception;

import com.elneza.wp.disruptor.message.MessageEvent;
import com.lmax.disruptor.ExceptionHandler;

import lombok.extern.slf4j.Slf4j;

/**
 * 环形缓冲区的异常处理：只记录日志，不中断消费者
 */
@Slf4j
public class DisruptorExceptionHandler implements ExceptionHandler<MessageEvent> {

    @Override
    public void handleEventException(Throwable ex, long sequence, MessageEvent event) {
        // The event is logged through its generated toString, so both the message data and its
        // type show in the log.
        log.error("处理消息异常 sequence={}, event={}", sequence, event, ex);
    }

    @Override
    public void handleOnStartException(Throwable ex) {
        log.error("启动消息队列异常", ex);
    }

    @Override
    public void handleOnShutdownException(Throwable ex) {
        log.error("关闭消息队列异常", ex);
    }
}
