/*
 * Describes a USB serial connection by vendor id, product id and serial number, and builds an
 * identity string from them; clone() copies through the private copy constructor, so only these
 * three fields carry over.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.common.core.constant.ups.ConnectionType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class UsbConfig extends ChannelConfig<UsbConfig> {

	private Integer vendorId;
	private Integer productId;
	private String serialNumber;

	public UsbConfig(Integer vendorId, Integer productId, String serialNumber) {
		this.vendorId = vendorId;
		this.productId = productId;
		this.serialNumber = serialNumber;
	}

	private UsbConfig(UsbConfig cfg) {
		this(cfg.vendorId, cfg.productId, cfg.serialNumber);
	}

	@Override
	public String getType() {
		return ConnectionType.usbSerial.name();
	}

	@Override
	public String getDistinguisher() {
		// Null parts print as "null": vid 1234, pid 5 and no serial give
		// "usbSerial,vid:1234,pid:5,sn:null".
		return getType() + ",vid:" + vendorId + ",pid:" + productId + ",sn:" + serialNumber;
	}

	@Override
	public UsbConfig clone() {
		return new UsbConfig(this);
	}
}
