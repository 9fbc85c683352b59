/*
 * Carries the filters for a device search: device kind, connection type and, depending on that
 * type, either serial or USB port names or an IP scope with a port and a credential. Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.elneza.wp.bean.dto.assetdevice;

import com.elneza.wp.bean.entity.DeviceCredentialDao;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

import org.hibernate.validator.constraints.Range;

/**
 * 设备搜索视图对象
 */
@Data
@Schema(description = "设备搜索视图对象")
public class SearchDeviceDto {
	
	@Schema(description = "Device type. 1 - UPS, 2 - Air Conditioner, 3 - PDU. Default is UPS")
    private Integer deviceType;
			
	/**
	 * This field is a primitive int, so a request that leaves it out binds to 0, which is not one
	 * of the listed connection types.
	 */
	@Schema(description = "Connection Type, 1-Serial/USB Port，4-nmc2，5-snmp，6-modbus tcp", requiredMode = Schema.RequiredMode.REQUIRED)
	private int type;
	
	@Schema(description = "Used by Connection Type of Serial/USB Port，example: [COM1,USB]")
	private List<String> comPorts;

	@Schema(description = "The area of the devices")
	private String areaId;

	@Schema(description = "1-Local network，2-separate IP, 3-IP range")
	@Range(min = 1, max = 3, message = "ipVersion can only be 1,2,3")
	private Integer ipType;
	
	@Schema(description = "Single or multiple independent IPs, separated by commas. Used by Connection Type of nmc2/snmp/modbusTcp")
	private String ips;
	
	@Schema(description = "The starting IP for IP range. Used by Connection Type of nmc2/snmp/modbusTcp")
	private String startIp;
	
	@Schema(description = "The ending IP for IP range. Used by Connection Type of nmc2/snmp/modbusTcp")
	private String endIp;
	
	@Schema(description = "The communication network port")
	private Integer port;
	
	@Schema(description = "The credential used by Connection Type of nmc2/snmp")
	private DeviceCredentialDao credential;

}
