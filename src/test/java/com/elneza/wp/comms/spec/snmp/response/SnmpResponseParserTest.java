/*
 * Feeds hand-built snmp4j PDUs and walk results to SnmpResponseParser, UpsTrapParser,
 * SmartPduTrapParser and PiCommandParser, and checks what each one writes into a fresh DeviceData.
 * Each test builds its own connected UPS through device(). parameters() pairs a version-2
 * community credential with the protocol looked up by the RFC 1628 MIB root, and that lookup needs
 * the profiles that loadProfiles reads first. Only the PI test puts its device into DataBuffer,
 * and it removes it again afterwards.
 */
package com.elneza.wp.comms.spec.snmp.response;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.spec.qprotocol.command.parser.PiCommandParser;
import com.elneza.wp.comms.spec.snmp.constant.SmartPduEventInfo;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;
import com.elneza.wp.comms.spec.snmp.model.SnmpParameters;
import com.elneza.wp.comms.spec.snmp.parser.SmartPduTrapParser;
import com.elneza.wp.comms.spec.snmp.parser.UpsTrapParser;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocolProvider;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * RFC 1628 replies, alarm-table walks and traps as the parsers read them with the shipped profile.
 */
@SpringJUnitConfig(classes = SpringUtil.class)
class SnmpResponseParserTest {
    /**
     * Root of the RFC 1628 UPS MIB, written without a leading dot. The protocol is looked up by
     * this string, and the OIDs below are built from it.
     */
    private static final String MIB = "1.3.6.1.2.1.33.1";
    /**
     * Alarm descriptor OIDs, used both as alarm-table values and as trap payloads. The tests
     * expect them to map to ACFail and BatteryLow.
     */
    private static final String ON_BATTERY = MIB + ".6.3.2";
    private static final String LOW_BATTERY = MIB + ".6.3.3";

    @BeforeAll
    static void loadProfiles() {
        SnmpProtocolProvider.init();
    }

    private static DeviceData device() {
        AssetDeviceDao dao = new AssetDeviceDao();
        dao.setId("ups-1");
        dao.setIp("192.0.2.1");
        dao.setDeviceType(DeviceType.UPS.getId());
        dao.setConnectType(ConnectionType.snmp.getId());
        // Protocol id 253 and the snmp connect type match the protocol that parameters() looks up.
        dao.setProtocolId(253);
        DeviceData data = new DeviceData(dao);
        data.setConnected(true);
        return data;
    }

    private static SnmpParameters parameters() {
        DeviceCredentialDao credential = new DeviceCredentialDao();
        credential.setSnmpVersion(2);
        credential.setCommunity("public");
        SnmpParameters parameters = new SnmpParameters();
        parameters.setSnmpCredential(new SnmpCredential(credential));
        parameters.setSnmpProtocol(SnmpProtocolProvider.getSnmpProtocol(MIB));
        return parameters;
    }

    /**
     * Wraps the bindings in a RESPONSE PDU in the shape snmp4j reports a reply: the request is an
     * empty PDU, and the peer address and user object are null.
     */
    private static ResponseEvent reply(VariableBinding... bindings) {
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.addAll(bindings);
        return new ResponseEvent(new Object(), null, new PDU(), response, null);
    }

    private static boolean active(DeviceData data, EventCode code) {
        // True when any active alarm carries the code's id.
        return data.getActiveAlarms().stream().map(DeviceEvent::getId).anyMatch(id -> id == code.getId());
    }

    @Test
    void queryReplyIsScaledAndMappedAndUnansweredNodesKeepTheirValue() {
        DeviceData data = device();
        // Set in advance so the test can show that a noSuchInstance answer leaves the stored value
        // unchanged.
        data.getRealtime().put("outputVolt1", "230.0");

        boolean parsed = SnmpResponseParser.parseQueryResponse(reply(
                new VariableBinding(new OID(MIB + ".4.2.0"), new Integer32(499)),
                new VariableBinding(new OID(MIB + ".2.3.0"), new Integer32(12)),
                new VariableBinding(new OID(MIB + ".4.1.0"), new Integer32(5)),
                new VariableBinding(new OID(MIB + ".4.4.1.2.1"), Null.noSuchInstance)), data, parameters());

        assertThat(parsed).isTrue();
        // Worked values: 499 at .4.2.0 becomes outputFreq 49.9, one tenth of the value. 12 at
        // .2.3.0 becomes batRemainTime 720, sixty times the value. The mode value 5 becomes '4',
        // and outputVolt1 keeps 230.0.
        assertThat(data.getRealtime()).containsEntry("outputFreq", "49.9").containsEntry("batRemainTime", "720")
                .containsEntry("mode", "4").containsEntry("outputVolt1", "230.0");
    }

    @Test
    void reportInsteadOfAReplyCountsAsALostPoll() {
        DeviceData data = device();

        // The reply holds a single counter under an OID outside the UPS MIB instead of the
        // requested nodes. The parser must return false, raise the lost counter from 0 to 1 and
        // write no realtime value.
        boolean parsed = SnmpResponseParser.parseQueryResponse(reply(
                new VariableBinding(new OID("1.3.6.1.6.3.15.1.1.3.0"), new Counter32(1))), data, parameters());

        assertThat(parsed).isFalse();
        assertThat(data.getLostCounter()).isEqualTo(1);
        assertThat(data.getRealtime()).doesNotContainKey("mode");
    }

    @Test
    void alarmTableWalkRaisesTheListedAlarmsAndClearsTheOthers() {
        DeviceData data = device();
        SnmpParameters parameters = parameters();

        // Walk results are keyed by OID with a leading dot. Each row index has columns .1 and .2,
        // and the descriptor OID sits in .2, so rows 1 and 2 carry ON_BATTERY and LOW_BATTERY.
        SnmpResponseParser.parseWalkAlarmEntryResponse(Map.of(
                "." + MIB + ".6.2.1.1.1", "1", "." + MIB + ".6.2.1.2.1", ON_BATTERY,
                "." + MIB + ".6.2.1.1.2", "2", "." + MIB + ".6.2.1.2.2", LOW_BATTERY), data, parameters);
        assertThat(active(data, EventCode.ACFail)).isTrue();
        assertThat(active(data, EventCode.BatteryLow)).isTrue();

        // A second walk that lists only LOW_BATTERY must clear ACFail. Each walk therefore sets
        // the active alarms from the table as it now stands, rather than adding to them.
        SnmpResponseParser.parseWalkAlarmEntryResponse(Map.of("." + MIB + ".6.2.1.2.2", LOW_BATTERY), data, parameters);
        assertThat(active(data, EventCode.ACFail)).isFalse();
        assertThat(active(data, EventCode.BatteryLow)).isTrue();
    }

    @Test
    void v1AlarmTrapsAddAndRemoveOnlyMappedAlarms() {
        DeviceData data = device();

        // A trap carrying the descriptor .6.3.21 is not expected to map to any event, so it leaves
        // no alarm. The same trap with ON_BATTERY adds ACFail, and specific trap 4 removes it.
        UpsTrapParser.parseUpsTrap(v1Trap(3, MIB + ".6.3.21"), data);
        assertThat(data.getActiveAlarms()).isEmpty();
        UpsTrapParser.parseUpsTrap(v1Trap(3, ON_BATTERY), data);
        assertThat(active(data, EventCode.ACFail)).isTrue();
        UpsTrapParser.parseUpsTrap(v1Trap(4, ON_BATTERY), data);
        assertThat(active(data, EventCode.ACFail)).isFalse();
    }

    @Test
    void pduPhaseVoltageTrapRaisesAndClearsItsPhaseAlarm() {
        DeviceData data = device();
        // The same trap is parsed twice, first with the type 'alarm' and then with 'recovery', so
        // the second pass checks that the alarm clears.
        for (String type : new String[] {"alarm", "recovery"}) {
            PDU pdu = new PDU();
            pdu.add(new VariableBinding(new OID("1.3.6.1.6.3.1.1.4.1.0"), new OID("1.3.6.1.4.1.55508.1.100.1.10")));
            // The test expects the source Total(B) to select InputVoltBExceedLimit.
            pdu.add(new VariableBinding(new OID(SmartPduEventInfo.eventSource.getOid()), new OctetString("Total(B)")));
            pdu.add(new VariableBinding(new OID(SmartPduEventInfo.eventType.getOid()), new OctetString(type)));
            SmartPduTrapParser.parsePduTrap(pdu, data);
            assertThat(active(data, EventCode.InputVoltBExceedLimit)).isEqualTo("alarm".equals(type));
        }
    }

    @Test
    void protocolIdFromPiRefreshesControlSupportWithTheNewProtocol() {
        DeviceData data = device();
        // The device is made a serial device with protocol id 4 and put into DataBuffer before
        // parsing. It is removed in finally, so the shared buffer keeps no test device afterwards.
        data.getAssetDeviceDao().setId("ups-serial-1");
        data.getAssetDeviceDao().setConnectType(ConnectionType.serial.getId());
        data.getAssetDeviceDao().setProtocolId(4);
        DataBuffer.setDeviceData(data);
        try {
            assertThat(data.getControlSupported().getSupportDeepTest()).isFalse();
            // PI reply 0D: an on-line protocol, which offers the deep test
            assertThat(new PiCommandParser().parseCommand(new String[] {"0D"}, null, data)).isTrue();
            assertThat(data.getControlSupported().getSupportDeepTest()).isTrue();
        } finally {
            DataBuffer.removeDeviceData("ups-serial-1");
        }
    }

    /**
     * A v1 enterprise-specific trap with enterprise 1.3.6.1.2.1.33.2 that carries one alarm-table
     * row: index 9 at .6.2.1.1.9 and the descriptor at .6.2.1.2.9.
     */
    private static PDUv1 v1Trap(int specificTrap, String alarmDescr) {
        PDUv1 pdu = new PDUv1();
        pdu.setEnterprise(new OID("1.3.6.1.2.1.33.2"));
        pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
        pdu.setSpecificTrap(specificTrap);
        pdu.add(new VariableBinding(new OID(MIB + ".6.2.1.1.9"), new Integer32(9)));
        pdu.add(new VariableBinding(new OID(MIB + ".6.2.1.2.9"), new OID(alarmDescr)));
        return pdu;
    }
}
