/*
 * Holds the settings for one search: connection type, serial port names or TCP/IP address
 * settings, target area, credential, monitoring setting and user id. Lombok generates accessors,
 * equals, hashCode, toString and an all-arguments constructor, and JSON output leaves out null
 * fields.
 */
package com.elneza.wp.comms.search.config;

import cn.hutool.core.bean.BeanUtil;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 业务搜索，要求可以设置
 * 1 探测的port
 * 2 共同的配置
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class SearchConfig {

    // 1 共同的参数
    // 串行接口还是TCP/IP接口
    private int type;

    // 串行接口使用的参数 COM1，COM2
    private List<String> comPorts;

    // 搜索到的设备放置的area
    private String areaId;

    // TCP/IP接口使用的参数：IP版本
    private int ipVersion;

    // TCP/IP接口使用的参数：IP类型
    private int ipType;

    // TCP/IP接口使用的参数：IP列表
    private List<String> ips;

    // TCP/IP接口使用的参数：开始IP
    private String startIp;

    // TCP/IP接口使用的参数：结束IP
    private String endIp;

    // TCP/IP接口使用的参数：端口号
    private Integer port;

    // TCP/IP接口使用的参数：排除的IP
    private List<String> excludeIps;

    // 2 搜索会用到的其他模块的配置
    private DeviceCredentialDao credentialDao;

    private MonitoringSetting monitoringSetting;

    // 登录用户
    private String userId;

    // 串行接口搜索使用的构造方法
    public SearchConfig(List<String> comPort) {
        // Every config built by this constructor gets the same fixed userId, so all such searches
        // share one SearchResult key.
        this.userId = "00000000-0000-0000-0000-000000000000";

        // The list is copied, so later changes to the caller's list do not change this config; a
        // null argument throws.
        this.comPorts = new ArrayList<String>(comPort);

        this.type = ConnectionType.serial.getId();

    }

    // 复制已有配置创建新对象
    public SearchConfig(SearchConfig config) {
        // Fills this new instance by copying each property of the given config onto it by name.
        BeanUtil.copyProperties(config, this);
    }
}
