/*
 * Builds an SNMP SET PDU from a map of tag keys to string values, using the node definitions in
 * the device's SnmpProtocol. A key is either a plain tag, looked up in the scalar node list, or
 * "tag,index", looked up in the table entry list with the index appended to the node OID. Each
 * value is wrapped in the SNMP type that matches the node's DataType. Keys that match no node, and
 * node types other than the four handled, add no binding.
 */
package com.elneza.wp.comms.spec.snmp.util;

import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.spec.snmp.model.NodeItem;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.model.SnmpParameters;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocol;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SnmpSetCommandUtils {

    /**
     * Convert setParametersToPdu.
     *
     * @param setValueMap the map sent by request handler
     * @param snmpParameters the snmp parameters
     * @return pdu
     */
    public static PDU convertSetParametersToPdu(Map<String, String> setValueMap, SnmpParameters snmpParameters) {
        SnmpCredential snmpCredential = snmpParameters.getSnmpCredential();
        SnmpProtocol snmpProtocol = snmpParameters.getSnmpProtocol();

        // The PDU version follows the credential's SNMP version; its type is then forced to SET.
        PDU pdu = SnmpUtils.createPdu(snmpCredential.getVersion());
        pdu.setType(PDU.SET);

        setValueMap.forEach((key, value) -> {
            // Splitting on a comma gives one part for a scalar tag or two for a table tag; three
            // or more parts leave nodeItem null and the entry is skipped.
            String[] keyArr = key.split("[,]");
            NodeItem nodeItem = null;
            if (keyArr.length == 1) {
                nodeItem = SnmpProtocolUtils.getNodeByTagName(snmpProtocol.getNodeList(), keyArr[0]);
            } else if (keyArr.length == 2) {
                nodeItem = SnmpProtocolUtils.getNodeByTagName(snmpProtocol.getTableEntryNodeList(), keyArr[0]);
            }

            if (nodeItem != null) {
                String oid = nodeItem.getOid();
                if (keyArr.length == 2) {
                    // Appending the row index addresses one table cell, e.g. a node OID ending in
                    // .5 with key "tag,3" targets .5.3.
                    oid = oid + "." + keyArr[1];
                }

                VariableBinding varBind = null;
                if (nodeItem.getType().equals(DataType.STRING)) {
                    varBind = new VariableBinding(new OID(oid), new OctetString(value));
                } else if (nodeItem.getType().equals(DataType.INTEGER)) {
                    // A value that is not an integer throws NumberFormatException out of the
                    // lambda, so the whole conversion fails and no PDU is returned.
                    int intValue = Integer.parseInt(value);
                    varBind = new VariableBinding(new OID(oid), new Integer32(intValue));
                } else if (nodeItem.getType().equals(DataType.FLOAT)) {
                    // The float is divided by the node's multiple and truncated toward zero, e.g.
                    // "12.5" with multiple 0.1 becomes 125, and "12.57" also becomes 125.
                    int intValue = new BigDecimal(String.valueOf(Float.parseFloat(value)))
                            .divide(new BigDecimal(String.valueOf(nodeItem.getMultiple())), 0, RoundingMode.DOWN)
                            .intValue();
                    varBind = new VariableBinding(new OID(oid), new Integer32(intValue));
                } else if (nodeItem.getType().equals(DataType.IP)) {
                    varBind = new VariableBinding(new OID(oid), new IpAddress(value));
                }
                if (varBind != null) {
                    pdu.add(varBind);
                }
            }
        });

        return pdu;
    }

}
