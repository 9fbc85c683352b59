/*
 * Holds the parameters for manually adding a device. Bean validation restricts the accepted input
 * to one connection category and one device type, and checks the serial settings against fixed
 * sets.
 */
package com.elneza.wp.bean.dto.assetdevice;

import com.elneza.wp.common.core.validator.annotion.DiscreteInteger;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import org.hibernate.validator.constraints.Range;

/**
 * @description: Manually add device parameters; Device category, connection method collection
 */
@Data
@Schema(description = "手动添加设备传输对象")
public class AddDeviceDto {

    @Schema(description = "The area of the devices")
    private String areaId;

    /**
     * With min and max both 7, only connect type 7 passes; as a primitive int, an omitted value
     * becomes 0 and is rejected.
     */
    @Schema(description = "Communication connection category，1-Serial Port，2-usbSerial，3-hid，4-nmc2，5-snmp，6-modbus tcp, 7-modbus serial, 8-shut serial")
    @Range(min = 7, max = 7, message = "connectType is can only be 7")
    private int connectType;

    @Schema(description = "Com port connect device")
    private String comPort;

    /**
     * Only the five listed rates pass; any other rate is rejected.
     */
    @Schema(description = "Baud rate when connecting to serial port")
    @DiscreteInteger(values = {2400, 9600, 19200, 38400, 115200}, message = "baudRate is invalid")
    private Integer baudRate;

    @Schema(description = "Slave id of Modbus device")
    @Range(min = 1, max = 247, message = "slaveId is out of range(0-247)")
    private Integer slaveId;

    /**
     * Only device type 2 passes the range check.
     */
    @Schema(description = "Device type. 1 - UPS, 2 - Air Conditioner")
    @Range(min = 2, max = 2, message = "deviceType is can only be 2")
    private Integer deviceType;

    @Schema(description = "Protocol ID")
    private Integer protocolId;
}
