/*
 * Builds and starts one disruptor when the ring buffer bean is created, and exposes its ring
 * buffer so producers can publish into it. The started disruptor is kept in a field so that
 * destroy, called by Spring at context shutdown, can halt it. If the bean was never built, the
 * field is null and destroy does nothing. Nine consumers, each given a type string, form one
 * parallel group that reads every event.
 */
package com.elneza.wp.disruptor.config;

import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.disruptor.consumer.MsgConsumer;
import com.elneza.wp.disruptor.enums.MessageType;
import com.elneza.wp.disruptor.event.MessageModel;
import com.elneza.wp.disruptor.exception.DisruptorHandlerException;
import com.elneza.wp.disruptor.factory.MessageEventFactory;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.ThreadFactory;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
public class DisruptorConfig implements DisposableBean {

    private Disruptor<MessageModel> disruptor;

    @Override
    public void destroy() {
        if (disruptor != null) {
            // halt stops the consumer threads without waiting for events still in the buffer to be
            // handled.
            disruptor.halt();
        }
    }

    @Bean
    public RingBuffer<MessageModel> messageModelRingBuffer() {

        ThreadFactory threadFactory = Thread.ofPlatform().name("Disruptor-", 1L).factory();

        MessageEventFactory messageModelFactory = new MessageEventFactory();
        // 1024 * 256 gives 262144 slots, which is 2^18; the disruptor needs a power-of-two size.
        int ringBufferSize = 1024 * 256;
        // SINGLE assumes only one thread publishes at a time, and the blocking strategy parks idle
        // consumer threads on a lock instead of spinning.
        Disruptor<MessageModel> disruptor = new Disruptor<>(messageModelFactory,
                ringBufferSize,
                threadFactory,
                ProducerType.SINGLE,
                new BlockingWaitStrategy());

        disruptor.setDefaultExceptionHandler(new DisruptorHandlerException());

        // every consumer sees every event and only acts on the message type matching its name
        MsgConsumer localShutdownEventHandler = new MsgConsumer(ShutdownType.LOCAL.getValue());
        MsgConsumer spsShutdownEventHandler = new MsgConsumer(ShutdownType.SPS.getValue());
        MsgConsumer sshShutdownEventHandler = new MsgConsumer(ShutdownType.SSH.getValue());
        MsgConsumer ipmiShutdownEventHandler = new MsgConsumer(ShutdownType.IPMI.getValue());
        MsgConsumer netappShutdownEventHandler = new MsgConsumer(ShutdownType.NetApp.getValue());
        MsgConsumer esxiShutdownEventHandler = new MsgConsumer(ShutdownType.EsxiServer.getValue());
        MsgConsumer hypervisorShutdownEventHandler = new MsgConsumer(ShutdownType.Hypervisor.getValue());
        MsgConsumer clusterShutdownEventHandler = new MsgConsumer(ShutdownType.Cluster.getValue());
        MsgConsumer recoverConfigHandler = new MsgConsumer(MessageType.RecoverConfig.name());

        disruptor.handleEventsWith(localShutdownEventHandler, spsShutdownEventHandler, sshShutdownEventHandler,
                ipmiShutdownEventHandler, netappShutdownEventHandler, esxiShutdownEventHandler,
                hypervisorShutdownEventHandler, clusterShutdownEventHandler, recoverConfigHandler);
        // Handlers must be registered before start, which launches one thread per consumer.
        disruptor.start();
        this.disruptor = disruptor;

        return disruptor.getRingBuffer();
    }

}
