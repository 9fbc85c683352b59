/*
 * Creates one empty MessageEvent per ring buffer slot when the buffer is preallocated.
 */
package com.elneza.wp.disruptor.factory;

import com.elneza.wp.disruptor.message.MessageEvent;
import com.lmax.disruptor.EventFactory;

public class MessageEventFactory implements EventFactory<MessageEvent> {
    @Override
    public MessageEvent newInstance() {
        return new MessageEvent();
    }
}
