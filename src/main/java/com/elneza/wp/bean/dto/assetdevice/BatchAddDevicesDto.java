/*
 * Describes a manual batch-add request: one IP address with a start and an end port, plus
 * connection type, device type, protocol and an optional credential shared by the devices, with
 * Bean Validation constraints on most fields.
 */
package com.elneza.wp.bean.dto.assetdevice;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.common.core.validator.annotion.IntegerNotNull;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

import org.hibernate.validator.constraints.Range;

@Schema(description = "手动批量添加设备传输对象")
@Data
public class BatchAddDevicesDto {

    @Schema(description = "The area of the devices")
    private String areaId;

    @Schema(description = "Communication connection category，1-Serial Port，2-usbSerial，3-hid，4-nmc2，5-snmp，6-modbus tcp, 7-modbus serial, 8-shut serial")
    @Range(min = 5, max = 6, message = "connectType is can only be 6")
    private int connectType;

    @Schema(description = "Device type. 1 - UPS, 2 - Air Conditioner", requiredMode = Schema.RequiredMode.REQUIRED)
    @Range(min = 1, max = 1, message = "deviceType is can only be 1")
    @IntegerNotNull(message = "deviceType can not be empty")
    private Integer deviceType;


    @Schema(description = "Protocol ID", requiredMode = Schema.RequiredMode.REQUIRED)
    @IntegerNotNull(message = "protocolId can not be empty")
    private Integer protocolId;


    @Schema(description = "Device IP address")
    @NotEmpty(message = "ip can not be empty")
    private String ip;


    @Schema(description = "Start Communication network port")
    @IntegerNotNull(message = "startPort can not be empty")
    private Integer startPort;


    @Schema(description = "End Communication network port")
    @IntegerNotNull(message = "endPort can not be empty")
    private Integer endPort;

    @Schema(description = "The credential used by Connection Type of nmc2/snmp")
    private DeviceCredentialDao credential;

}
