/*
 * Wraps an SNMP session as a channel. performConnect builds the session from the device credential
 * held in the config and stores it in the snmp field, and the disconnect methods close it and set
 * the field back to null. While connected, callers send requests with sendSync, sendAsync and set,
 * or read a whole subtree with doWalk. All of these use the shared snmp field, so they need a
 * prior successful connect. The byte-stream read and write methods do nothing. updateCredential
 * swaps the credential in the config and calls reOpen.
 */
package com.elneza.wp.comms.channel;

import cn.hutool.core.util.ArrayUtil;

import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.util.SnmpUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.extern.slf4j.Slf4j;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * snmp communication
 */
@Slf4j
public class SnmpChannel extends ChannelBase<SnmpConfig> implements Physical {
    /**
     * The open session; it is non-null only between a successful performConnect and the next
     * disconnect.
     */
    private Snmp snmp;

    public SnmpChannel(SnmpConfig config) {
        super(config);
    }

    @Override
    public void performConnect() throws ConnectionException {
        // Connecting twice without a disconnect breaks this precondition, but the check only runs
        // when JVM assertions are enabled.
        assert snmp == null;
        try {
            SnmpCredential snmpCredential = new SnmpCredential(config.getCredentialDao());
            this.snmp = SnmpUtils.createSnmpSession(snmpCredential);
        } catch (Exception e) {
            // Closes any session left in the field so a failed connect ends with snmp null.
            if (snmp != null) {
                try {
                    snmp.close();
                    snmp = null;
                } catch (IOException ex) {
                    log.debug("snmpChannel close error: {}", ex.getMessage());
                }
            }
            // The message names the channel, e.g. "Timeout to snmp,42" for credential id 42.
            throw new ConnectionException(e.getMessage() + " to " + config.getDistinguisher(), e);
        }
        log.debug("connected {} deviceId: {}", config.getDistinguisher(), config.getCredentialDao().getDeviceId());
    }

    @Override
    public void performDisconnect() {
        performDisconnectOnException();
    }

    @Override
    public void performDisconnectOnException() {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            } finally {
                // Nulling in finally keeps the field null even if close fails, so performConnect's
                // precondition holds on the next connect.
                snmp = null;
            }
            log.debug("closed {} deviceId: {}", config.getDistinguisher(), config.getCredentialDao().getDeviceId());
        }
    }

    @Override
    public void performRead(byte[] data, int timeout) throws PacketException, ConnectionException {

    }

    @Override
    public void performWrite(byte[] data, int len, boolean flush) throws ConnectionException {

    }

    /**
     * 同步发包，失败时返回 null
     *
     * @param pdu    pack
     * @param target addr,oid
     * @return result
     */
    public ResponseEvent sendSync(PDU pdu, Target target) {
        // Any failure, including a NullPointerException when not connected, is logged and turned
        // into a null return, so callers must check for null.
        try {
            return snmp.send(pdu, target);
        } catch (Exception e) {
            log.debug("sendSync error: {}", e.getMessage());
        }
        return null;
    }

    public void sendAsync(PDU pdu, Target target, ResponseListener listener) throws IOException {
        // The response goes to the listener, with a null user handle; unlike sendSync, an
        // IOException reaches the caller.
        snmp.send(pdu, target, null, listener);
    }

    public ResponseEvent set(PDU pdu, Target target) throws IOException {
        return snmp.set(pdu, target);
    }

    /**
     * snmp walk
     *
     * @param tableOid oid
     * @param target   target
     * @return result
     */
    public Map<String, String> doWalk(String tableOid, Target target) {
        // A TreeMap sorts by string, not by number, so ".1.3.6.1.2.1.2.2.1.10" comes before
        // ".1.3.6.1.2.1.2.2.1.2".
        Map<String, String> result = new TreeMap<>();
        // Reads the subtree with GETNEXT requests, stepping from each returned OID to the next
        // one.
        TreeUtils treeUtils = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
        List<TreeEvent> events = treeUtils.getSubtree(target, new OID(tableOid));
        // When no events come back, the method returns an empty map instead of null.
        if (CollectionUtils.isEmpty(events)) {
            log.debug("Error: Unable to read table...");
            return result;
        }
        for (TreeEvent event : events) {
            if (event == null) {
                continue;
            }
            // An error event is skipped, so bindings already gathered from other events are still
            // returned.
            if (event.isError()) {
                log.debug("Error: table OID [{}] {}", tableOid, event.getErrorMessage());
                continue;
            }
            VariableBinding[] varBindings = event.getVariableBindings();
            if (ArrayUtil.isEmpty(varBindings)) {
                continue;
            }
            for (VariableBinding varBinding : varBindings) {
                if (varBinding == null) {
                    continue;
                }
                // A leading dot is added to the OID text. A repeated OID overwrites the earlier
                // value.
                result.put("." + varBinding.getOid().toString(), varBinding.getVariable().toString());
            }
        }
        return result;
    }

    public void updateCredential(DeviceCredentialDao credentialDao) {
        // The credential is stored first so that the reconnect in reOpen builds its session from
        // the new one.
        config.setCredentialDao(credentialDao);
        reOpen();
    }

    public DeviceCredentialDao getCredential() {
        return config.getCredentialDao();
    }
}
