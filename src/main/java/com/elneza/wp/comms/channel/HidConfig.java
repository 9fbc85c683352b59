/*
 * Channel settings for an HID device, identified by vendor id and serial number. The distinguisher
 * keys the Comms registry: vendor id 1234 and serial A1 give hid,vid:1234,sn:A1.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.common.core.constant.ups.ConnectionType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class HidConfig extends ChannelConfig<HidConfig> {
    private Integer vendorId;
    private String serialNumber;

    public HidConfig(Integer vendorId, String serialNumber) {
        this.vendorId = vendorId;
        this.serialNumber = serialNumber;
    }

    private HidConfig(HidConfig orig) {
        this(orig.vendorId, orig.serialNumber);
    }

    @Override
    public String getType() {
        return ConnectionType.hid.name();
    }

    @Override
    public String getDistinguisher() {
        return getType() + ",vid:" + vendorId + ",sn:" + serialNumber;
    }

    @Override
    public HidConfig clone() {
        return new HidConfig(this);
    }
}
