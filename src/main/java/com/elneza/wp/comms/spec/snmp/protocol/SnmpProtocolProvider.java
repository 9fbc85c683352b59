/*
 * Loads every JSON file under protocol/snmp/ into a static map keyed by each definition's root
 * OID, then serves lookups by device root OID or by trap enterprise OID. Call init before any
 * lookup, because the map starts empty. A file that fails to parse is logged and skipped, and a
 * later definition with the same root OID replaces an earlier one.
 */
package com.elneza.wp.comms.spec.snmp.protocol;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.ResourceUtils;
import com.elneza.wp.comms.spec.snmp.util.SnmpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SnmpProtocolProvider {
    private static Map<String, SnmpProtocol> map = new HashMap<>();

    public static void init() {
        try {
            List<String> fileContents = ResourceUtils.readFileContentsFromFolder("protocol/snmp/");
            log.debug("Snmp protocol files number:" + fileContents.size());
            for (String content : fileContents) {
                try {
                    final SnmpProtocol snmpProtocol = JsonUtils.parseJsonObject(content, SnmpProtocol.class);
                    map.put(snmpProtocol.getRootOid(), snmpProtocol);
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("Parse SNMP protocol error. \nFile content: " + content + "\nerror:" + e.toString());
                }
            }
        } catch (Exception e) {
            log.error("Parse SNMP protocol error: " + e.toString());
        }
    }

    public static SnmpProtocol getSnmpProtocol(String rootOid) {
        // A leading dot is added when missing, so "1.3.6.1.4" and ".1.3.6.1.4" look up the same
        // key; a null rootOid throws here.
        final String key = rootOid.startsWith(".") ? rootOid : "." + rootOid;
        // RFC 1628 devices share one protocol definition
        if (SnmpUtils.isUsingRfc1628(key)) {
            return map.get(".1.3.6.1.2.1.33.1");
        }
        return map.get(key);
    }

    /**
     * Returns null when no enterprise OID is a prefix of the one given; of two matches with equal
     * length, the one found first in the map's iteration order is kept.
     */
    public static SnmpProtocol getSnmpProtocolByTrapEnterprise(String enterpriseOid) {
        SnmpProtocol best = null;
        for (SnmpProtocol protocol : map.values()) {
            // This is a dot-aligned prefix match; the longest matching enterprise OID wins.
            // Every protocol needs a non-null trapEnterpriseOid.
            if (isOidPrefix(enterpriseOid, protocol.getTrapEnterpriseOid())
                    && (best == null || protocol.getTrapEnterpriseOid().length() > best.getTrapEnterpriseOid().length())) {
                best = protocol;
            }
        }
        return best;
    }

    private static boolean isOidPrefix(String oid, String prefix) {
        final String o = oid.startsWith(".") ? oid.substring(1) : oid;
        final String p = prefix.startsWith(".") ? prefix.substring(1) : prefix;
        // Prefix ".1.3.6.1.4.1.9" matches "1.3.6.1.4.1.9.1", where the character after the prefix
        // is a dot, but not "1.3.6.1.4.1.99", where it is '9'.
        return o.startsWith(p) && (o.length() == p.length() || o.charAt(p.length()) == '.');
    }
}
