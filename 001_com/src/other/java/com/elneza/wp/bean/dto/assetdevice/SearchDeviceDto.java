/*
 * Parameters for a device search: a search type, a list of COM ports, a network area, and IP
 * settings given as an IP type, IP text, a start and end IP, and a port.
 */
package com.elneza.wp.bean.dto.assetdevice;

import java.util.List;

import lombok.Data;

@Data
public class SearchDeviceDto {
    /**
     * 搜索类型
     */
    private int type;
    /**
     * COM 端口
     */
    private List<String> comPorts;
    /**
     * 网络区域
     */
    private String areaId;
    /**
     * IP类型
     */
    private Integer ipType;
    /**
     * IP地址
     */
    private String ips;
    /**
     * IP 起始
     */
    private String startIp;
    /**
     * 结束IP
     */
    private String endIp;
    /**
     * 端口号
     */
    private Integer port;
}
