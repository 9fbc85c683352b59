/*
 * Opens a UDP listener on a port chosen at startup and passes each datagram through a Spring
 * Integration chain. The adapter writes to udpChannel, decodeUdpPayload turns the bytes into a
 * string for udpFilter, acceptMessage forwards it to udpRouter, and routeMessage returns the name
 * of the handler channel. Scan requests sent from sps also publish a UdpMessageEvent on the
 * application context before going to spsUdpHandle, while all other messages go to otherUdpHandle.
 * Both handlers only log the payload, and the channel names in the annotations must match those
 * set on the adapter and returned by the router.
 */
package com.elneza.wp.discovery.udp.sever;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.core.enums.ApplicationEnum;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.LogUtils;
import com.elneza.wp.discovery.udp.port.UdpPortAllocator;
import com.elneza.wp.discovery.udp.message.UdpMessageEvent;
import com.elneza.wp.discovery.udp.model.UdpScanRequest;

import jakarta.servlet.ServletContextListener;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.integration.annotation.Filter;
import org.springframework.integration.annotation.Router;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.annotation.Transformer;
import org.springframework.integration.ip.udp.UnicastReceivingChannelAdapter;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

/**
 * Udp 服务
 *
 */
@Component
@Slf4j
@NoArgsConstructor
public class UdpServer implements ServletContextListener {

    /**
     * 实例化适配器 注意使用@DependsOn 保证依赖的bean先完成初始化 再获取可用的监听端口
     *
     * @return /
     */
    @Bean("unicastReceivingChannelAdapter")
    @DependsOn({"flywayConfig"})
    public UnicastReceivingChannelAdapter getUnicastReceivingChannelAdapter() {
        // A result of -1 means no usable port was found, so no adapter is built and nothing
        // listens for UDP.
        int udpPort = UdpPortAllocator.getAvailableUdpPort();
        if (udpPort == -1) {
            log.error("{}udpServer startup failed", ResultCode.RESOURCE_PORT_CAN_NOT_BE_USED.getMessage());
            return null;
        }
        return createUdpAdapter(udpPort);
    }

    /**
     * 解码UDP 处理数据的转换：格式化消息 byte[]->String
     *
     * @param payload /
     * @param headers /
     * @return /
     */
    @Transformer(inputChannel = "udpChannel", outputChannel = "udpFilter")
    public String decodeUdpPayload(@Payload byte[] payload, @Headers Map<String, Object> headers) {
        // Decodes the bytes as UTF-8, replacing invalid sequences, and ignores the headers.
        return new String(payload, StandardCharsets.UTF_8);
    }

    /**
     * 实现message过滤 目前接收所有消息 不需要在接口本层处理的，要在下层对应的协议处理进行处理
     *
     * @param payload /
     * @param headers /
     * @return /
     */
    @Filter(inputChannel = "udpFilter", outputChannel = "udpRouter")
    public boolean acceptMessage(String payload, @Headers Map<String, Object> headers) {
        // 可以根据业务需求，对payload 进行分析决定是否接收，是否解析 处理
        return true;
    }

    /**
     * 处理数据的路由： sps 发来的扫描请求发布事件并交给 spsUdpHandle，其他消息交给 otherUdpHandle
     *
     * @param payload /
     * @param headers /
     * @return /
     */
    @Router(inputChannel = "udpRouter")
    public String routeMessage(String payload, @Headers Map<String, Object> headers) {
        // The id, sender address and sender port are read from headers that the receiving adapter
        // puts on each datagram.
        String id = headers.get("id").toString();
        String remoteIp = headers.get("ip_address").toString();
        String remotePort = headers.get("ip_port").toString();
        LogUtils.logMessage(log, "receive a udp message={} from ip={},port={}", payload, remoteIp, remotePort);

        // Any parse exception is swallowed and leaves this null, so a payload that is not a JSON
        // scan request takes the otherUdpHandle route.
        UdpScanRequest udpScanRequest = null;
        try {
            udpScanRequest = JSONUtil.toBean(payload, UdpScanRequest.class);
        } catch (Exception e) {
            //ignore
        }

        // Only a request whose scanRequestFrom equals the sps enum name counts as an sps scan; a
        // parsed request from any other source is routed as other.
        if (Objects.nonNull(udpScanRequest) && ApplicationEnum.sps.name().equals(udpScanRequest.getScanRequestFrom())) {
            UdpMessageEvent udpMessageEvent = new UdpMessageEvent();
            udpMessageEvent.setId(id);
            udpMessageEvent.setIp(remoteIp);
            // The sender port header is parsed back into an Integer so listeners can reply to the
            // same address and port.
            udpMessageEvent.setPort(Integer.valueOf(remotePort));
            udpMessageEvent.setPayload(payload);
            // The event is published before the channel name is returned, so listeners get the
            // sender details even though the handler only logs.
            SpringUtil.getApplicationContext().publishEvent(udpMessageEvent);
            // The returned string is a channel name and must match the inputChannel of
            // handleSpsMessage.
            return "spsUdpHandle";
        } else {
            return "otherUdpHandle";
        }
    }

    /**
     * 对应上述Router返回对象的handler执行 (spsUdpHandle)
     *
     * @param payload /
     */
    @ServiceActivator(inputChannel = "spsUdpHandle")
    public void handleSpsMessage(String payload) {
        LogUtils.logMessage(log, "handle udp message = {}", payload);
    }

    /**
     * 对应上述Router返回对象的handler执行 (otherUdpHandle)
     *
     * @param payload /
     */
    @ServiceActivator(inputChannel = "otherUdpHandle")
    public void handleOtherMessage(String payload) {
        LogUtils.logMessage(log, "udpMessageHandle2:{}", payload);
    }


    /**
     * Builds the listener for the given port and sends its output to udpChannel, the input of
     * decodeUdpPayload; the socket receive buffer is set to 2048 * 1000 = 2,048,000 bytes.
     */
    private UnicastReceivingChannelAdapter createUdpAdapter(final int udpPort) {
        UnicastReceivingChannelAdapter udpAdapter = new UnicastReceivingChannelAdapter(udpPort);
        udpAdapter.setOutputChannelName("udpChannel");
        udpAdapter.setReceiveBufferSize(2048 * 1000);
        LogUtils.logMessage(log, "set upd listen port:{}", udpPort);
        return udpAdapter;
    }

}
