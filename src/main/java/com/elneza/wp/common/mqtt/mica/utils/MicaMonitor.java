/*
 * Reads runtime statistics and subscription data from the MqttServer bean, fetched from the Spring
 * context on every call. The static dashboard method copies the server's tio group counters into a
 * Dict keyed by Chinese labels. The instance methods look up a single client's channel stats or
 * subscriptions by client id. No state is kept between calls.
 */
package com.elneza.wp.common.mqtt.mica.utils;

import cn.hutool.core.lang.Dict;
import cn.hutool.extra.spring.SpringUtil;

import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.dromara.mica.mqtt.core.server.MqttServer;
import org.dromara.mica.mqtt.core.server.model.Subscribe;
import org.tio.core.ChannelContext;
import org.tio.core.Tio;
import org.tio.core.stat.ChannelStat;
import org.tio.core.stat.GroupStat;
import org.tio.server.ServerGroupStat;
import org.tio.server.TioServerConfig;

/**
 * Mica监控器
 */
@Slf4j
public class MicaMonitor {
    /**
     * MQTT 集群概览
     */
    public static Dict getBrokerDashBoard() {
        TioServerConfig serverConfig = SpringUtil.getBean(MqttServer.class).getServerConfig();
        Dict result = Dict.create();
        GroupStat groupStat = serverConfig.getGroupStat();
        // The accepted counter exists only on ServerGroupStat, so the group stat is cast; the
        // counters are summed at read time.
        result.put("共接受过连接数", ((ServerGroupStat) groupStat).accepted.sum());
        // Counts the channels tio currently holds, rather than deriving accepted minus closed.
        result.put("当前连接数(在线客户端数量)", Tio.getAll(serverConfig).size());
        result.put("关闭过的连接数", groupStat.getClosed().sum());
        result.put("处理的包", groupStat.getHandledPackets().sum());
        result.put("处理的消息字节数", groupStat.getHandledBytes().sum());
        result.put("接收的包", groupStat.getReceivedPackets().sum());
        result.put("接收的字节数", groupStat.getReceivedBytes().sum());
        result.put("发送的包", groupStat.getSentPackets().sum());
        result.put("发送的字节数", groupStat.getSentBytes().sum());
        // These averages come from tio's own received totals, not from the sums above.
        result.put("平均每次TCP包接收的业务包", groupStat.getPacketsPerTcpReceive());
        result.put("平均每次TCP包接收的字节数", groupStat.getBytesPerTcpReceive());
        result.put("节点数量", serverConfig.clientNodes.size());
        result.put("所有连接数", serverConfig.connections.size());
        result.put("绑定user数", serverConfig.users.size());
        return result;
    }

    /**
     * 获取指定client对应的 ChannelStat
     * 该方法必须在客户端连接成功后在系统内执行
     */
    public ChannelStat getClientMetrics(String clientId) {
        ChannelContext channelContext = SpringUtil.getBean(MqttServer.class).getChannelContext(clientId);
        // A client id with no channel context, such as a disconnected client, yields null.
        if (Objects.nonNull(channelContext)) {
            return channelContext.stat;
        }
        return null;
    }

    /**
     * 获取某个客户端订阅的内容
     */
    public List<Subscribe> getClientSubscribes(String clientId) {
        // Subscriptions come from the broker's session manager, not from the channel context.
        return SpringUtil.getBean(MqttServer.class).getServerCreator()
                .getSessionManager().getSubscriptions(clientId);
    }

}
