/*
 * Owns the snmp4j session that listens for SNMP traps on a configured port and passes each
 * received PDU to the PDU or UPS trap parser of the sending device. The constructor opens the
 * session, and rebindTrapPort can replace it while running and registers the SNMPv3 users again.
 * trapPortInUsed records whether the last open failed because the port was already taken.
 */
package com.elneza.wp.comms.spec.snmp.response;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.comms.polling.SnmpPollingClient;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.model.SnmpParameters;
import com.elneza.wp.comms.spec.snmp.parser.SmartPduTrapParser;
import com.elneza.wp.comms.spec.snmp.parser.UpsTrapParser;
import com.elneza.wp.comms.spec.snmp.util.SnmpUtils;

import java.net.BindException;
import java.util.Collection;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;

@Slf4j
public class SnmpTrapReceiver implements CommandResponder {
    private int trapReceiverPort;
    /**
     * Stays null when the first open fails, so the user methods pass null to SnmpUtils until a
     * later rebind succeeds.
     */
    private Snmp snmp = null;

    /**
     * Becomes true only on a bind failure; a successful open or any other failure sets it back to
     * false.
     */
    private Boolean trapPortInUsed = false;

    public SnmpTrapReceiver(int trapReceiverPort) {
        this.trapReceiverPort = trapReceiverPort;
        this.init();
    }

    /**
     * Exceptions are logged, not rethrown, so construction always completes; isTrapPortInUsed
     * tells callers whether the port was taken.
     */
    private void init() {
        try {
            snmp = SnmpUtils.createTrapReceiveSnmpSession(trapReceiverPort);
            snmp.addCommandResponder(this);
            this.trapPortInUsed = false;
        } catch (Exception e) {
            if (isBindException(e)) {
                this.trapPortInUsed = true;
            } else {
                this.trapPortInUsed = false;
            }
            log.error("error to create snmp trap receiver " + e.toString());
        }
    }

    public void addSnmpV3User(SnmpCredential snmpCredential) {
        SnmpUtils.addTrapSnmpV3User(snmp, snmpCredential);
    }

    public void removeSnmpV3User(SnmpCredential snmpCredential) {
        SnmpUtils.removeTrapSnmpV3User(snmp, snmpCredential);
    }

    @Override
    public void processPdu(CommandResponderEvent commandResponderEvent) {
        // The peer address text has the form "ip/port", and the part before the first slash is
        // used to find the device.
        String[] address = commandResponderEvent.getPeerAddress().toString().split("/");
        String ip = address[0];
        DeviceData deviceData = SnmpPollingClient.getInstance().getDeviceDataByIp(ip);
        // Traps from addresses with no polled device are dropped.
        if (deviceData == null) {
            log.debug("Not found device by Ip " + ip);
            return;
        }
        PDU pdu = commandResponderEvent.getPDU();
        if (pdu == null) {
            return;
        }
        parseTrapPdu(pdu, deviceData);
    }

    private void parseTrapPdu(PDU pdu, DeviceData deviceData) {
        // Only PDU-type devices use the smart PDU parser; every other device type is parsed as a
        // UPS.
        if (deviceData.getAssetDeviceDao().getDeviceType() == DeviceType.PDU.getId()) {
            SmartPduTrapParser.parsePduTrap(pdu, deviceData);
        } else {
            UpsTrapParser.parseUpsTrap(pdu, deviceData);
        }
    }

    public void rebindTrapPort(int newPort, Collection<SnmpParameters> parameters) {
        try {
            // Create a new SNMP session with the new port
            Snmp newSnmp = SnmpUtils.createTrapReceiveSnmpSession(newPort);
            newSnmp.addCommandResponder(this);
            // Close the old SNMP session
            if (Objects.nonNull(snmp)) {
                snmp.close();
            }
            // Update the SNMP session reference
            snmp = newSnmp;
            // Add agent SNMP V3 users to the new SNMP session
            for (SnmpParameters parameter : parameters) {
                // Users not listed in parameters are not carried over from the old session.
                this.addSnmpV3User(parameter.getSnmpCredential());
            }
            this.trapPortInUsed = false;
        } catch (Exception e) {
            if (isBindException(e)) {
                // Unlike init, failures here are thrown as CustomException. A port clash maps to
                // PORT_ALREADY_IN_USE and leaves trapPortInUsed unchanged.
                throw new CustomException(ResultCode.PORT_ALREADY_IN_USE);
            }
            throw new CustomException(ResultCode.SNMP_TRAP_RECEIVER_CREATE_ERROR, e.getMessage());
        }
    }

    public Boolean isTrapPortInUsed() {
        return trapPortInUsed;
    }

    /**
     * Judge e is BindException or not.
     *
     * @param e exception
     * @return {@link Boolean}
     */
    private boolean isBindException(Exception e) {
        // Both the exception type and its message text must match; a BindException with any other
        // message counts as a different failure.
        return e instanceof BindException && e.getMessage().contains("Address already in use");
    }
}
