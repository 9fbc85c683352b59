/*
 * Topic strings used by the MQTT code; those containing {0} are MessageFormat templates whose one
 * argument fills a single path level, either a concrete value or the + wildcard when the listener
 * builds a matching filter.
 */
package com.elneza.wp.common.sps.constants;

/**
 * Topic常量
 */
public interface TopicConstants {

    String VERSION = "1.0.0";

    /**
     * 应答：实时数据
     */
    String TOPIC_REAL_TIME_DATA = "/api/1.0/ups/{0}/sample/measures";

    /**
     * 应答：实时事件
     */
    String TOPIC_REAL_TIME_EVENT = "/api/1.0/ups/{0}/alarm/activeAlarms";

    /**
     * 请求：SPS向Portal注册进行自动配置时，SPS会给出一套保护配置的参数
     */
    String TOPIC_SETTING_PROTECT_LIMITS = "/api/1.0/ups/setting/protectionLimits";

    /**
     * 请求：Portal通知SPS发生了设置的改变
     */
    String TOPIC_SETTING_CHANGE = "/api/1.0/winpower/setting/{0}/change";

    /**
     * 请求：SPS注册或修改设置后回复PORTAL设置信息
     */
    String TOPIC_SETTING_INFO = "/api/1.0/client/setting/info";

    /**
     * 请求: Portal端传输关闭虚拟机控制消息到SPS
     */
    String TOPIC_SETTING_SHUTDOWN = "/api/1.0/client/setting/{0}/shutdownCmd";

    /**
     * 应答：SPS虚拟关机控制
     */
    String TOPIC_CONTROL_SHUTDOWN = "/api/1.0/ups/control/shutdown";
}
