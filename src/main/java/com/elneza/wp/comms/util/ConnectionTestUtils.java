/*
 * Checks whether a stored device credential can reach a device. Only credential type 2 is tested,
 * by sending one SNMP request for a single OID, and a matching binding in the reply counts as
 * success. Every failure, including timeouts and exceptions, comes back as false.
 */
package com.elneza.wp.comms.util;

import com.elneza.wp.comms.spec.snmp.constant.SnmpConst;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.util.SnmpSendUtils;
import com.elneza.wp.comms.spec.snmp.util.SnmpUtils;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.VariableBinding;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ConnectionTestUtils {

    public static boolean testCredential(DeviceCredentialDao credential, String ip, int port) {
        int type = credential.getType();
        if (type == 2) {
            return snmpConnectionTest(credential, ip, port);
        }
        return false;
    }

    private static boolean snmpConnectionTest(DeviceCredentialDao credentialDao, String ip, int port) {
        SnmpCredential snmpCredential = new SnmpCredential(credentialDao);
        Snmp snmp = null;
        try {
            snmp = SnmpUtils.createSnmpSession(snmpCredential);
            PDU pdu = SnmpSendUtils.getPdu(snmpCredential.getVersion(), List.of(".1.3.6.1.2.1.1.2.0"));
            // One retry and a 15000 ms timeout, so an unreachable device can block the caller for
            // about 30 seconds across both attempts.
            Target target = SnmpUtils.createTarget(ip, port, snmpCredential, 1, SnmpConst.SNMP_TIMEOUT);
            ResponseEvent respEvent = snmp.send(pdu, target);
            return readSnmpResponse(respEvent);
        } catch (Exception e) {
            log.error("snmpConnectionTest error.", e);
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                    log.error("snmpConnectionTest close error.", e);
                }
            }
        }
        return false;
    }

    private static boolean readSnmpResponse(ResponseEvent respEvnt) {
        // A null response from a synchronous send means no reply arrived before the timeout.
        if (null == respEvnt || null == respEvnt.getResponse()) {
            return false;
        }
        Vector<? extends VariableBinding> recVBs = new Vector<>(respEvnt.getResponse().getVariableBindings());
        for (int i = 0; i < recVBs.size(); i++) {
            VariableBinding recVB = recVBs.elementAt(i);
            log.debug(respEvnt.getPeerAddress().toString() + " : " + recVB.getOid() + " : " + recVB.getVariable().toString());
            if (".1.3.6.1.2.1.1.2.0".contains(recVB.getOid().toDottedString())) {
                return true;
            }

        }
        return false;
    }
}
