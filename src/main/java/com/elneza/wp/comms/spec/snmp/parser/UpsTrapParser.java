/*
 * Maps UPS SNMP traps to EventHandler alarm calls on a DeviceData. parseUpsTrap splits by PDU
 * class: an SNMPv1 PDU supplies its enterprise OID and specific trap number directly, while any
 * other PDU has both split out of the trap identifier binding. The enterprise selects an
 * SnmpProtocol, whose root OID picks one of two handlers: one reads an alarm id from the
 * protocol's trap description OID and sets on specific trap 3 or clears on 4, the other looks the
 * specific trap number up in the protocol's trap id map and uses odd and even event ids for set
 * and clear. Traps with no matching protocol or root OID change nothing.
 */
package com.elneza.wp.comms.spec.snmp.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocol;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocolProvider;
import com.elneza.wp.comms.spec.snmp.util.SnmpResponseUtils;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class UpsTrapParser {

    private UpsTrapParser() {

    }

    public static void parseUpsTrap(PDU pdu, DeviceData deviceData) {
        if (pdu instanceof PDUv1) {
            parseSnmpV1Trap((PDUv1) pdu, deviceData);
        } else {
            parseSnmpV3Trap(pdu, deviceData);
        }
    }

    /**
     * get trap data from snmpV1
     */
    private static void parseSnmpV1Trap(PDUv1 pdu, DeviceData deviceData) {
        // The enterprise OID text is the protocol lookup key; the bindings are fetched only to
        // reject a trap that carries none, because routing uses just the enterprise and the
        // specific trap.
        SnmpProtocol trapSnmpProtocol = SnmpProtocolProvider.getSnmpProtocolByTrapEnterprise(pdu.getEnterprise().toString());
        int specificTrap = pdu.getSpecificTrap();
        Map<String, String> valueMap = SnmpResponseUtils.getVariableBinds(pdu.getVariableBindings());
        if (ObjectUtils.isEmpty(valueMap)) {
            return;
        }
        if (ObjectUtils.isEmpty(trapSnmpProtocol)) {
            return;
        }
        // Two root OIDs share handleEppcTrap; a protocol with any other root OID is ignored.
        switch (trapSnmpProtocol.getRootOid()) {
            case ".1.3.6.1.2.1.33.1":
                handleRfc1628Trap(specificTrap, pdu, trapSnmpProtocol, deviceData);
                break;
            case ".1.3.6.1.4.1.935.10.1":
            case ".1.3.6.1.4.1.2468.1.2.1.1":
                handleEppcTrap(specificTrap, trapSnmpProtocol, deviceData);
                break;
            default:
                break;
        }

    }

    /**
     * get trap data from snmpV3
     */
    private static void parseSnmpV3Trap(PDU pdu, DeviceData deviceData) {
        Variable variable = pdu.getVariable(new OID("1.3.6.1.6.3.1.1.4.1.0"));
        if (variable == null) {
            return;
        }
        // The identifier is expected as enterprise, then .0., then the specific trap number, so
        // X.0.5 gives enterprise X and specific trap 5; anything that does not split into exactly
        // two parts is dropped.
        String[] values = variable.toString().split("\\.0\\.");
        if (ObjectUtils.isEmpty(values) || values.length != 2) {
            return;
        }

        String trapOid = values[0];
        int specificTrap = 0;
        try {
            specificTrap = Integer.parseInt(values[1]);
        } catch (Exception e) {
            // A non-numeric tail ends handling without any alarm change.
            return;
        }
        SnmpProtocol trapSnmpProtocol = SnmpProtocolProvider.getSnmpProtocolByTrapEnterprise(trapOid);
        if (trapSnmpProtocol == null) {
            return;
        }

        switch (trapSnmpProtocol.getRootOid()) {
            case ".1.3.6.1.2.1.33.1":
                handleRfc1628Trap(specificTrap, pdu, trapSnmpProtocol, deviceData);
                break;
            case ".1.3.6.1.4.1.935.10.1":
            case ".1.3.6.1.4.1.2468.1.2.1.1":
                handleEppcTrap(specificTrap, trapSnmpProtocol, deviceData);
                break;
            default:
                break;
        }

    }


    /**
     * This handler alone reads a binding from the trap itself, and its value text becomes the
     * alarm id.
     */
    private static void handleRfc1628Trap(int specificTrap, PDU pdu, SnmpProtocol trapSnmpProtocol, DeviceData deviceData) {
        Variable variable = pdu.getVariable(new OID(trapSnmpProtocol.getTrapDescrOid()));
        if (ObjectUtils.isEmpty(variable)) {
            return;
        }
        String alarmId = variable.toString();
        // Strips a leading dot so that ids with and without it map to the same trap id map key.
        if (alarmId.startsWith("."))
            alarmId = alarmId.substring(1);
        // Specific trap numbers other than 3 and 4 are ignored.
        if (specificTrap == 3) {
            addAlarm(alarmId, deviceData, trapSnmpProtocol.getTrapIdMap());
        } else if (specificTrap == 4) {
            removeAlarm(alarmId, deviceData, trapSnmpProtocol.getTrapIdMap());
        }
    }

    private static void handleEppcTrap(int specificTrap, SnmpProtocol trapSnmpProtocol, DeviceData deviceData) {
        // The map key is the specific trap number as decimal text; an unmapped number ends
        // handling.
        Long eventId = trapSnmpProtocol.getTrapIdMap().get(String.valueOf(specificTrap));
        if (ObjectUtils.isEmpty(eventId)) {
            return;
        }
        // even ids are the recovery of the preceding odd alarm id
        if (eventId % 2 == 0) {
            // Example: event id 12 clears the event code for 11, while id 11 itself sets that
            // code.
            EventCode eventCode = EventCode.getEventCode(eventId - 1L);
            if (eventCode != null) {
                EventHandler.clearAlarm(eventCode, deviceData);
            }
        } else {
            EventCode eventCode = EventCode.getEventCode(eventId);
            if (eventCode != null) {
                EventHandler.setAlarm(eventCode, deviceData);
            }
        }
    }

    private static void addAlarm(String alarmId, DeviceData deviceData, Map<String, Long> trapIdMap) {
        EventCode eventCode = getEventCode(alarmId, trapIdMap);
        if (eventCode != null) {
            EventHandler.setAlarm(eventCode, deviceData);
        }
    }

    private static void removeAlarm(String alarmId, DeviceData deviceData, Map<String, Long> trapIdMap) {
        EventCode eventCode = getEventCode(alarmId, trapIdMap);
        if (eventCode != null) {
            EventHandler.clearAlarm(eventCode, deviceData);
        }
    }

    /**
     * Shared by addAlarm and removeAlarm; returns null for an unmapped id, otherwise whatever
     * EventCode.getEventCode gives, which both callers check for null.
     */
    private static EventCode getEventCode(String alarmId, Map<String, Long> trapIdMap) {
        Long eventId = trapIdMap.get(alarmId);
        if (ObjectUtils.isEmpty(eventId)) {
            return null;
        }
        return EventCode.getEventCode(eventId);
    }

}
