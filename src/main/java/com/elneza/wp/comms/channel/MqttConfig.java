/*
 * Channel settings for the nmc2 connection type: host, port and device credential. The
 * distinguisher joins all three, so host gw, port 8883 and credential id 7 give
 * nmc2,gw:8883,credentialId:7. credentialDao must be non-null to build it.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.common.core.constant.ups.ConnectionType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class MqttConfig extends ChannelConfig<MqttConfig> {
    private DeviceCredentialDao credentialDao;
    private String ip;
    private int port;

    private MqttConfig(MqttConfig orig) {
        this(orig.ip, orig.port, orig.credentialDao);
    }

    public MqttConfig(String ip, int port, DeviceCredentialDao credentialDao) {
        this.ip = ip;
        this.port = port;
        this.credentialDao = credentialDao;
    }

    @Override
    public String getType() {
        return ConnectionType.nmc2.name();
    }

    @Override
    public String getDistinguisher() {
        return getType() + "," + ip + ":" + port + ",credentialId:" + credentialDao.getId();
    }

    @Override
    public MqttConfig clone() {
        return new MqttConfig(this);
    }
}
