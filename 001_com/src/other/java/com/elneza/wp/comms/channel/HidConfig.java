/*
 * Holds the vendor id and serial number that identify a HID device.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.common.core.constant.ups.ConnectionType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * With callSuper=false, equals and hashCode compare only vendorId and serialNumber.
 */
@EqualsAndHashCode(callSuper=false)
@Data
@ToString
public class HidConfig extends ChannelConfig<HidConfig> {

	private Integer vendorId;
	private String serialNumber;

	public HidConfig(Integer vendorId, String serialNumber) {
		this.vendorId = vendorId;
		this.serialNumber = serialNumber;
	}

	private HidConfig(HidConfig other) {
		this(other.vendorId, other.serialNumber);
	}

	public String getType(){
		return ConnectionType.hid.name();
	}
	
	public String getDistinguisher() {
		// For example, vendorId 1234 and serial "A1" give "hid,vid:1234,sn:A1".
		return getType() + ",vid:" + vendorId + ",sn:" + serialNumber;
	}

	@Override
	public HidConfig clone() {
		return new HidConfig(this);
	}

}
