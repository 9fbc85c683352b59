/*
 * Holds the device credential for an SNMP channel. The distinguisher combines the type with the
 * credential id, e.g. "snmp,7". clone gives a new config that points to the same credential
 * object.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.common.core.constant.ups.ConnectionType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class SnmpConfig extends ChannelConfig<SnmpConfig> {
    private DeviceCredentialDao credentialDao;

	private SnmpConfig(SnmpConfig other) {
		this(other.credentialDao);
	}

    public SnmpConfig(DeviceCredentialDao credentialDao) {
        this.credentialDao = credentialDao;
    }

    @Override
    public String getType() {
        return ConnectionType.snmp.name();
    }

    @Override
    public String getDistinguisher() {
        return getType() + "," + credentialDao.getId();
    }

	@Override
	public SnmpConfig clone() {
		return new SnmpConfig(this);
	}
}
