/*
 * Wraps the credential record that identifies an SNMP target. clone makes a new config that shares
 * the same credentialDao object.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.common.core.constant.ups.ConnectionType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper=false)
@Data
@ToString
public class SnmpConfig extends ChannelConfig<SnmpConfig> {

	private DeviceCredentialDao credentialDao;

	private SnmpConfig(SnmpConfig other) {
		this(other.credentialDao);
	}

	public SnmpConfig(DeviceCredentialDao credentialDao) {
		this.credentialDao = credentialDao;
	}

	@Override
	public String getType(){
		return ConnectionType.snmp.name();
	}

	@Override
	public String getDistinguisher() {
		// Dereferences credentialDao, so a config built with null throws NullPointerException
		// here.
		return getType() + "," + credentialDao.getId();
	}

	@Override
	public SnmpConfig clone() {
		return new SnmpConfig(this);
	}

}
