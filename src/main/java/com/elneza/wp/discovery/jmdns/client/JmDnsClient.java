package com.elneza.wp.discovery.jmdns.client;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.yaml.YamlUtil;

import com.elneza.wp.common.core.utils.file.FileUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.discovery.jmdns.registry.ServiceRegistrar;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * mDNS协议详细描述
 *
 * <p>注意：mDNS(multicasting DNS)主要实现了在没有传统DNS服务器的情况下使局域网内支持zeroconf配置的
 * 主机之间能相互发现和通信, 即通过发送组播 udp消息到保留的组播地址(224.0.0.251, FFO2::FB, IPV6)
 * 及保留端口(5353端口)，相互进行通信 <br>
 * 提供的服务如：查询服务器的域名，主机的IP地址，提供那些服务等。其主要实现方式是通过service name、
 * type或domain利用DNS PTR记录查询设备主机名和IP的对应关系。提供服务的主机需要将其提供的服务在公布到网络中，
 * 监听组播消息的主机根据组播消息可以对该服务主机进行相关的访问hostname.local<br>
 *
 * 可以将其分为下面三个内容：
 * <lu>
 *     <li>* <b>Host name</b> - 例如 my-iphone.local</li>
 *     <li>* <b>Instance name</b> - 如my-iphone-_arduino._tcp.local</li>
 *     <li>* <b>Service type</b> - 例如 _testservice._tcp.local</li>
 * </lu>
 * <p>Instance name 由 {@link javax.jmdns.ServiceInfo ServiceInfo} 处理 从
 * 三个部分组织：Service name (my-iphone),Service types(_http._tcp -
 * TCP上运行的HTTP服务), and Domain name (.local)</p>
 *
 * <p>Service type字段 :例如_testservice._tcp.local. is Service type 字段 是由两个标签组成 ,两个连着的符号会被忽视
 *  通过双符号来完成有中分割 ;例如 _arduino.tcp.1.1.1.local.= _arduino.tcp.1-1-1.local.    <br>
 *</p>
 * <p></p>
 * @see javax.jmdns.JmDNS
 * @see javax.jmdns.ServiceInfo
 */
@Slf4j
@Service
@NoArgsConstructor
public class JmDnsClient implements ServiceRegistrar {

    /**
     * Read once when the class loads, so a change to jmdns.enabled in webconfig.yml only takes
     * effect after a restart.
     */
    private static final boolean enabled = isEnabledInConfig();

    /**
     * Null when mDNS is disabled or could not be created. Every method checks for null before
     * using it.
     */
    private final JmDNS jmdns = createJmDns();

    @Value("${spring.application.name}")
    private String serviceName;

    /**
     * Returns null instead of throwing, both when disabled and when creation fails. The failure is
     * only logged, and startup goes on without mDNS.
     */
    private static JmDNS createJmDns() {
        try {
            if (!enabled) {
                return null;
            }
            return JmDNS.create("0.0.0.0");
        } catch (IOException e) {
            log.error("createJmDns failed", e);
        }
        return null;
    }

    /**
     * A missing jmdns section or a missing enabled key both mean disabled. Only an explicit true
     * turns mDNS on.
     */
    private static boolean isEnabledInConfig() {
        JSONObject jsonObject = JSONUtil.parseObj(YamlUtil.loadByPath(FileUtils.getCurrentPath() + "/config/webconfig.yml"));
        JSONObject jmdns = jsonObject.getJSONObject("jmdns");
        if (Objects.isNull(jmdns)) {
            return false;
        }
        Boolean en = jmdns.getBool("enabled");
        if (Objects.isNull(en)) {
            return false;
        }
        return en;
    }

    /**
     * 注册服务
     */
    @Override
    public void register(Integer servicePort, Integer mqttPort, Boolean isHttps) {
        log.debug("--Service Register Init--");

        // A registration failure is logged with its message only and swallowed, so the caller
        // never sees it.
        try {
            // Register a service
            if (Objects.nonNull(jmdns)) {
                jmdns.registerService(buildServiceInfo(servicePort, mqttPort, isHttps));
            }
        } catch (Exception e) {
            log.error("service register failed:" + e.getMessage());
        }
    }

    @Override
    public void unregister() {
    // Removes every service this JmDNS instance announced. Does nothing when mDNS is disabled.
    if (Objects.nonNull(jmdns)) {
        jmdns.unregisterAllServices();
     }
    }

    private ServiceInfo buildServiceInfo(Integer servicePort, Integer mqttPort, Boolean isHttps) {
        Map<String, Object> propsMap = new HashMap<>();
        String endPoint = "http://" + IpUtils.getWinpowerIpv4() + ":" + servicePort;
        if (isHttps) {
            endPoint = "https://" + IpUtils.getWinpowerIpv4() + ":" + servicePort;
        }
        propsMap.put("endPoint", endPoint);
        // Registration time in epoch milliseconds.
        propsMap.put("time", String.valueOf(System.currentTimeMillis()));
        propsMap.put("hostname", IpUtils.getHostName());
        // Any profile other than dev, including null, becomes local. The type is therefore always
        // _mqtt._tcp.dev. or _mqtt._tcp.local.
        String activeProfile = SpringUtil.getActiveProfile();
        if (ObjectUtil.notEqual(activeProfile, "dev")) {
            activeProfile = "local";
        }
        // example:_mqtt._tcp.dev.
        final String type = MessageFormat.format("_{0}._{1}.{2}.", "mqtt", "tcp", activeProfile);

        log.debug("endPoint:{};mqttPort:{};serviceName:{}", endPoint, mqttPort, serviceName + type);
        /**
         * 创建应用服务信息 参数：<br>
         *       服务类型: Fully qualified service type name, such as <code>"_http._tcp.local."</code><br>
         *       服务名称: Unqualified service instance name, such as <code>"foobar"</code><br>
         *       服务端口: the local port on which the service runs 服务运行的本地端口 (mqttPort)<br>
         *       权重值: 1<br>
         *       优先级: 1<br>
         *       属性: 跟随服务信息描述的文本性额外数据 (DNS-SD TXT 记录)，
         *       endPoint 服务地址，time 创建时间，hostname 主机名
         */
        return ServiceInfo.create(type, serviceName, mqttPort, 1, 1, propsMap);
    }
}
