/*
 * Plain string holder for remote device search fields and endpoint paths, with Lombok-generated
 * accessors.
 */
package com.elneza.wp.bean.vo.assetRemoteDevice;

import lombok.Data;

@Data
public class AssetSpsSearchVo {
    private String ip;
    private String name;
    private String clientId;
    private String baseUrl;
    private String loginPath;
    private String pushPath;
    private String responseIp;
}
