package com.elneza.wp.disruptor.factory;

import com.elneza.wp.disruptor.event.MessageModel;
import com.lmax.disruptor.EventFactory;

/**
 * Called once per slot at startup; these instances are reused for every message.
 */
public class MessageEventFactory implements EventFactory<MessageModel> {
    @Override
    public MessageModel newInstance() {
        return new MessageModel();
    }
}
