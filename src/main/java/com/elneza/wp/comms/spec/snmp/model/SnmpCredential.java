/*
 * Turns a stored device credential into the SNMP4J values needed for a session. Versions 1 and 2
 * map to a community string. Version 3 fills the user name, plus authentication and privacy
 * settings only as far as the stored security level asks. Device ID and an optional engine ID are
 * copied for every version. Fields that a version or level does not use stay null.
 */
package com.elneza.wp.comms.spec.snmp.model;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.spec.snmp.util.SnmpUtils;

import lombok.Data;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 *  SNMP data structure save
 *
 */
@Data
public class SnmpCredential {
    private int version;
    private OctetString community;
    private int securityLevel;
    private OctetString userName;
    private OID authProtocol;
    private OctetString authPassword;
    private OID privacyProtocol;
    private OctetString privacyPassword;
    private String deviceId;
    private OctetString engineId;

    public SnmpCredential(DeviceCredentialDao deviceCredentialDao){
        // Any version number other than 1, 2 or 3 sets no version constant and no credentials,
        // leaving only the device ID and engine ID.
        if (deviceCredentialDao.getSnmpVersion() == 3) {
            this.version = SnmpConstants.version3;

            this.securityLevel = deviceCredentialDao.getSecurityLevel();
            // A level outside the three SNMP4J constants matches no case and leaves the user, auth
            // and privacy fields null.
            switch (securityLevel) {
                case SecurityLevel.NOAUTH_NOPRIV:
                    this.userName = new OctetString(deviceCredentialDao.getUsername());
                    break;
                case SecurityLevel.AUTH_NOPRIV:
                    this.userName = new OctetString(deviceCredentialDao.getUsername());

                    // SnmpUtils maps the stored auth type to a protocol OID; AUTH_PRIV repeats
                    // this and also adds the privacy protocol and password.
                    this.authProtocol = SnmpUtils.getAuthOid(deviceCredentialDao.getAuthType());
                    this.authPassword = new OctetString(deviceCredentialDao.getAuthPassword());
                    break;

                case SecurityLevel.AUTH_PRIV:
                    this.userName = new OctetString(deviceCredentialDao.getUsername());

                    this.authProtocol = SnmpUtils.getAuthOid (deviceCredentialDao.getAuthType());
                    this.authPassword = new OctetString(deviceCredentialDao.getAuthPassword());

                    this.privacyProtocol = SnmpUtils.getPrivacyOid(deviceCredentialDao.getPrivacyType());
                    this.privacyPassword = new OctetString(deviceCredentialDao.getPrivacyPassword());
                    break;
            }
        } else if (deviceCredentialDao.getSnmpVersion() == 1) {
            this.version = SnmpConstants.version1;
            this.community = new OctetString(deviceCredentialDao.getCommunity());
        } else if (deviceCredentialDao.getSnmpVersion() == 2) {
            this.version = SnmpConstants.version2c;
            this.community = new OctetString(deviceCredentialDao.getCommunity());
        }
        this.deviceId = deviceCredentialDao.getDeviceId();
        // An empty or missing engine ID leaves engineId null; otherwise it is parsed as
        // ':'-separated base-16 byte values.
        if(StrUtils.isNotEmpty(deviceCredentialDao.getEngineId())) {
        	this.engineId = OctetString.fromString(deviceCredentialDao.getEngineId(), ':', 16);
        }
    }
    
}
