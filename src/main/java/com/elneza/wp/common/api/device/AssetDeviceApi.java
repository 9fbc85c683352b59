package com.elneza.wp.common.api.device;

/**
 * 资产设备相关接口
 */
public interface AssetDeviceApi {
    /**
     * 判断资产设备是否已存在
     * @param serialNumber 序列号
     * @param connectType 连接类型
     * @return 是否存在
     */
    boolean existAssetDevice(String serialNumber, int connectType);
}
