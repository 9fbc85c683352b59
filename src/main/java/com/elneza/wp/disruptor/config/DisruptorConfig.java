/*
 * Builds and starts a Disruptor ring buffer of MessageEvent when the bean is created, and gives
 * producers the RingBuffer to publish into. Nine ShutdownEventHandlers are registered in parallel,
 * each keyed by a shutdown type value or the RecoverConfig name. The started Disruptor is kept in
 * a field so that destroy() can halt it when the Spring context closes. ProducerType.SINGLE
 * assumes events are published from one thread at a time.
 */
package com.elneza.wp.disruptor.config;

import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.disruptor.handler.ShutdownEventHandler;
import com.elneza.wp.disruptor.exception.DisruptorExceptionHandler;
import com.elneza.wp.disruptor.factory.MessageEventFactory;
import com.elneza.wp.disruptor.enums.MessageType;
import com.elneza.wp.disruptor.message.MessageEvent;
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

    /**
     * Set only after the Disruptor has started, so it stays null if the RingBuffer bean was never
     * created.
     */
    private Disruptor<MessageEvent> disruptor;

    @Override
    public void destroy() {
        if (disruptor != null) {
            // halt stops the consumer threads without waiting for events still in the buffer to be
            // processed.
            disruptor.halt();
        }
    }

    /**
     * ringBuffer bean
     *
     * @return 已启动的环形缓冲区
     */
    @Bean
    public RingBuffer<MessageEvent> messageModelRingBuffer() {
        // 消费者线程工厂
        ThreadFactory threadFactory = Thread.ofPlatform().name("Disruptor-", 1).factory();
        //创建环形缓冲区对应的事件
        MessageEventFactory eventFactory = new MessageEventFactory();
        //设置缓冲区的大小
        int ringBufferSize = 256 * 1024;
        // 阻塞策略
        BlockingWaitStrategy blockingWaitStrategy = new BlockingWaitStrategy();
        // The size is 256 * 1024 = 262,144 slots, a power of two as the Disruptor requires; the
        // factory names consumer threads Disruptor-1, Disruptor-2 and so on, and
        // BlockingWaitStrategy makes idle consumers wait on a lock instead of spinning.
        Disruptor<MessageEvent> disruptor = new Disruptor<>(eventFactory, ringBufferSize, threadFactory, ProducerType.SINGLE, blockingWaitStrategy);
        // 设置异常处理
        disruptor.setDefaultExceptionHandler(new DisruptorExceptionHandler());
        //关机及恢复配置事件的消费者
        ShutdownEventHandler localEventHandler = new ShutdownEventHandler(ShutdownType.LOCAL.getValue());
        // Because handleEventsWith registers all handlers side by side, each of them receives
        // every published event, and the string passed here is the only thing that tells them
        // apart.
        ShutdownEventHandler spsEventHandler = new ShutdownEventHandler(ShutdownType.SPS.getValue());
        ShutdownEventHandler sshEventHandler = new ShutdownEventHandler(ShutdownType.SSH.getValue());
        ShutdownEventHandler ipmiEventHandler = new ShutdownEventHandler(ShutdownType.IPMI.getValue());
        ShutdownEventHandler netAppEventHandler = new ShutdownEventHandler(ShutdownType.NetApp.getValue());
        ShutdownEventHandler esxiEventHandler = new ShutdownEventHandler(ShutdownType.EsxiServer.getValue());
        ShutdownEventHandler hypervisorHandler = new ShutdownEventHandler(ShutdownType.Hypervisor.getValue());
        ShutdownEventHandler clusterHandler = new ShutdownEventHandler(ShutdownType.Cluster.getValue());
        // Unlike the others, this handler is keyed by the MessageType enum name rather than by a
        // ShutdownType value.
        ShutdownEventHandler recoverConfigHandler = new ShutdownEventHandler(MessageType.RecoverConfig.name());

        // 添加事件与消费者的绑定
        disruptor.handleEventsWith(localEventHandler, spsEventHandler, sshEventHandler, ipmiEventHandler, netAppEventHandler, esxiEventHandler, hypervisorHandler, clusterHandler, recoverConfigHandler);
        // 启动环形缓冲池
        disruptor.start();
        // Stored only after start() succeeds, so destroy() halts only a Disruptor that is actually
        // running.
        this.disruptor = disruptor;
        //获取环形缓冲区
        return disruptor.getRingBuffer();

    }

}
