package com.elneza.wp.bean.dto.assetdevice;

import lombok.Data;

/**
 * 添加设备 DTO
 *
 */
@Data
public class AddDeviceDto {
    /**
     * 网络区域
     */
    private String areaId;
    /**
     * 连接方式
     */
    private int connectType;
    /**
     * comPort 端口
     */
    private String comPort;
    /**
     * 波特率
     */
    private Integer baudRate;
    /**
     * 从站地址
     */
    private Integer slaveId;
    /**
     * 设备类型
     */
    private Integer deviceType;
    /**
     * 协议ID
     */
    private Integer protocolId;

}
