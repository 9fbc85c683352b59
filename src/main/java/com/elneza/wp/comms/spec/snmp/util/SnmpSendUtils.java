/*
 * Builds snmp4j request PDUs for fixed or caller-supplied OIDs, and SnmpUtils.createPdu picks the
 * PDU class by version. Every OID passes through addVariable, which reuses one VariableBinding per
 * OID string from a static map shared by all callers. getQueryOidList turns a protocol's node list
 * into the OID strings that getPdu expects.
 */
package com.elneza.wp.comms.spec.snmp.util;

import com.elneza.wp.comms.spec.snmp.model.NodeItem;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

@Slf4j
public class SnmpSendUtils {

	private static final Map<String, VariableBinding> variableBindingMap = new ConcurrentHashMap<>();

	private SnmpSendUtils() {

	}

	public static PDU getSysOidPdu(int version) {
		PDU pdu = SnmpUtils.createPdu(version);
		addVariable(pdu, ".1.3.6.1.2.1.1.2.0");
		return pdu;
	}

	private static void addVariable(PDU pdu, String oid) {
		// Keyed by the exact string, so a repeated OID adds the same cached VariableBinding
		// instance to each PDU that asks for it.
		if (variableBindingMap.containsKey(oid)) {
			pdu.add(variableBindingMap.get(oid));
		}
		else {
			VariableBinding vb = new VariableBinding(new OID(oid));
			variableBindingMap.put(oid, vb);
			pdu.add(vb);
		}
	}

	public static PDU getRfc1628ModelPdu(int version) {
		PDU pdu = SnmpUtils.createPdu(version);
		addVariable(pdu, ".1.3.6.1.2.1.33.1.1.2.0");
		return pdu;
	}

	public static PDU getPdu(int version, List<String> oidList) {
		PDU pdu = SnmpUtils.createPdu(version);
		for (String oid : oidList) {
			addVariable(pdu, oid);
		}
		return pdu;
	}

	public static List<String> getQueryOidList(SnmpProtocol snmpProtocol) {
		List<String> oidList = new ArrayList<>();
		for (NodeItem nodeItem : snmpProtocol.getNodeList()) {
			oidList.add(nodeItem.getOid());
		}
		return oidList;
	}
}
