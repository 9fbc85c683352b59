/*
 * Turns SNMP responses into raw strings and then into typed device values. getResponseValueMap
 * unwraps the PDU of a ResponseEvent and hands its bindings to getVariableBinds, which keys each
 * variable's text by its OID string, while getValues keeps only the texts in binding order.
 * getValue converts one raw string according to a NodeItem's type, using hexToString for STRING
 * nodes and DataConvertUtils otherwise, then applies the node's rule. No state is shared; all
 * methods are static.
 */
package com.elneza.wp.comms.spec.snmp.util;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.spec.common.util.RuleUtils;
import com.elneza.wp.comms.spec.snmp.model.NodeItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.VariableBinding;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Slf4j
public class SnmpResponseUtils {

    /**
     * Get VariableBinds from VariableBinding.
     *
     * @param varBinds varBinds
     * @return Map<String, String>
     */
    public static Map<String, String> getVariableBinds(List<? extends VariableBinding> varBinds) {
        // get data
        Map<String, String> valueMap = new HashMap<>();
        if (varBinds != null && !varBinds.isEmpty()) {
            for (VariableBinding vb : varBinds) {
                valueMap.put(vb.getOid().toString(), vb.getVariable().toString());
            }
        }
        return valueMap;
    }

    /**
     * Get Values from VariableBinding.
     *
     * @param oid oid
     * @param varBinds varBinds
     * @return List<String>
     */
    public static List<String> getValues(String oid, List<? extends VariableBinding> varBinds) {
        // get data
        List<String> valueList = new ArrayList<>();
        if (varBinds != null && !varBinds.isEmpty()) {
            for (VariableBinding vb : varBinds) {
                valueList.add(vb.getVariable().toString());
            }
        }
        return valueList;
    }

    /**
     * Get ResponseValueMap from ResponseEvent .
     *
     * @param responseEvent responseEvent
     * @return Map<String, String>
     */
    public static Map<String, String> getResponseValueMap(ResponseEvent responseEvent) {
        // Null is returned both when there is no event and when the event carries no response PDU,
        // which is how a timeout shows up in SNMP4J; an empty map means a response with no
        // bindings.
        if (responseEvent != null && responseEvent.getResponse() != null) {
            return getVariableBinds(responseEvent.getResponse().getVariableBindings());
        }
        return null;
    }

    /**
     * Get Value according to the node configuration.
     * @param tag DataTag
     * @param sValue string value
     * @param nodeItem the node item
     * @param deviceData the device data
     * @return the typed value
     */
    public static Object getValue(DataTag tag, String sValue, NodeItem nodeItem, DeviceData deviceData) {
        // Stays null if the conversion throws, so a failed conversion ends in a null return
        // without reaching the rule.
        Object value = null;
        try {
            if (nodeItem.getType().equals(DataType.STRING)) {
                value = hexToString(sValue);
            } else if ("-1".equals(sValue) && (tag.equals(DataTag.allOutletsSwitch)
                    || tag.equals(DataTag.groupClear) || tag.equals(DataTag.groupOnOff))) {
                value = Integer.valueOf(sValue);
            } else {
                value = DataConvertUtils.getValue(tag, sValue, nodeItem.getType(), nodeItem.getMultiple());
            }
        } catch (Exception e) {
            // Failures are only logged at debug level with the device IP and node tag; the caller
            // sees null.
            log.debug(deviceData.getAssetDeviceDao().getIp() + " " + nodeItem.getTag()
                    + " convert value " + sValue + " error: " + e.toString());
        }
        if (Objects.isNull(value)) {
            return null;
        }
        // The node's rule is applied only to a successfully converted, non-null value.
        return RuleUtils.convertByRule(value, nodeItem.getRule());
    }

    /**
     * Reads colon-separated hex byte pairs as UTF-8 text; input with no colon, or blank input,
     * comes back unchanged.
     */
    public static String hexToString(String variableString) {
        if (StringUtils.isBlank(variableString)) {
            return variableString;
        }
        String result = variableString;
        if (variableString.indexOf(":") != -1) {
            String[] temps = variableString.split(":");
            byte[] bs = new byte[temps.length];
            try {
                for (int j = 0; j < temps.length; j++) {
                    // Each token between colons becomes one byte, so three tokens give a
                    // three-byte array; a token that is not hex makes the method return the input
                    // string as it was.
                    bs[j] = (byte) Integer.parseInt(temps[j], 16);
                }
                result = new String(bs, "utf-8");
            } catch (UnsupportedEncodingException | NumberFormatException e) {
                return result;
            }
        }
        return result;
    }
}
