/*
 * Identifies a USB serial device by vendor id, product id and serial number. The distinguisher
 * joins them, e.g. "usbSerial,vid:1234,pid:5,sn:AB1". clone copies all three values into a new
 * config.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.common.core.constant.ups.ConnectionType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class UsbConfig extends ChannelConfig<UsbConfig> {

    private Integer vendorId;

    private Integer productId;

    private String serialNumber;

    public UsbConfig(Integer vendorId, Integer productId, String serialNumber) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.serialNumber = serialNumber;
    }

	private UsbConfig(UsbConfig other) {
		this(other.vendorId, other.productId, other.serialNumber);
	}

	@Override
	public String getType() {
		return ConnectionType.usbSerial.name();
	}

	@Override
	public String getDistinguisher() {
		return getType() + ",vid:" + vendorId + ",pid:" + productId + ",sn:" + serialNumber;
	}

	@Override
	public UsbConfig clone() {
		return new UsbConfig(this);
	}
}
