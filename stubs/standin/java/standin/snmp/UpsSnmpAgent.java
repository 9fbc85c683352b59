/*
 * Stand-in for a UPS network card: an SNMP agent (snmp4j-agent) on a loopback UDP port. It serves
 * sysObjectID, sysName and the RFC 1628 UPS-MIB values it holds (settable through set() or SNMP
 * SET), answers v1/v2c with one community and v3 with one SHA/AES128 user, keeps the UPS-MIB
 * alarm table, and sends upsTrapAlarmEntryAdded/Removed traps (v2c) to a given port.
 * Start by hand: java standin.snmp.UpsSnmpAgent [port] [trapPort]  (defaults 1161, no traps).
 */
package standin.snmp;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Serves a fixed set of RFC 1628 UPS-MIB scalars, plus sysObjectID and sysName, from an snmp4j
 * agent bound to one loopback UDP port. Unlike a real UPS card, nothing changes on its own: values
 * move only through set() or an SNMP SET, and the alarm table grows only through raiseAlarm.
 */
public class UpsSnmpAgent extends BaseAgent {
    public static final String COMMUNITY = "public";
    public static final String USER = "upsadmin";
    public static final String AUTH_PASSWORD = "authpass1";
    public static final String PRIV_PASSWORD = "privpass1";
    public static final String UPS_MIB = "1.3.6.1.2.1.33.1";
    public static final String ALARMS_PRESENT = UPS_MIB + ".6.1.0";
    public static final String ALARM_DESCR = UPS_MIB + ".6.2.1.2";
    public static final String ALARM_ON_BATTERY = UPS_MIB + ".6.3.2";

    private final int port;
    private final Map<OID, MOScalar<Variable>> values = new TreeMap<>();
    private int nextAlarmId = 1;

    public UpsSnmpAgent(int port, String sysObjectId) throws IOException {
        super(bootCounterFile(), null,
                new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));
        this.port = port;
        setSysOID(new OID(sysObjectId));
        // RFC 1628 values of a one-phase UPS on line
        put(UPS_MIB + ".1.1.0", new OctetString("Standin"));
        put(UPS_MIB + ".1.2.0", new OctetString("UPS 1000"));
        put(UPS_MIB + ".1.3.0", new OctetString("01.02"));
        put(UPS_MIB + ".2.3.0", new Integer32(30));
        put(UPS_MIB + ".2.4.0", new Integer32(100));
        put(UPS_MIB + ".2.5.0", new Integer32(272));
        put(UPS_MIB + ".2.7.0", new Integer32(25));
        put(UPS_MIB + ".3.2.0", new Integer32(1));
        put(UPS_MIB + ".3.3.1.2.1", new Integer32(500));
        put(UPS_MIB + ".3.3.1.3.1", new Integer32(230));
        put(UPS_MIB + ".4.1.0", new Integer32(3));
        put(UPS_MIB + ".4.2.0", new Integer32(500));
        put(UPS_MIB + ".4.3.0", new Integer32(1));
        put(UPS_MIB + ".4.4.1.2.1", new Integer32(230));
        put(UPS_MIB + ".4.4.1.3.1", new Integer32(12));
        put(UPS_MIB + ".4.4.1.4.1", new Integer32(250));
        put(UPS_MIB + ".4.4.1.5.1", new Integer32(25));
        put(ALARMS_PRESENT, new Gauge32(0));
        put(UPS_MIB + ".9.3.0", new Integer32(230));
        put(UPS_MIB + ".9.5.0", new Integer32(1000));
        put(UPS_MIB + ".9.6.0", new Integer32(900));
    }

    private static File bootCounterFile() throws IOException {
        File file = File.createTempFile("standin-snmp", ".boot");
        file.delete();
        file.deleteOnExit();
        return file;
    }

    /** Starts a new agent on a free loopback port. */
    public static UpsSnmpAgent start(String sysObjectId, String sysName) throws IOException {
        int port;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            port = socket.getLocalPort();
        }
        return start(port, sysObjectId, sysName);
    }

    public static UpsSnmpAgent start(int port, String sysObjectId, String sysName) throws IOException {
        UpsSnmpAgent agent = new UpsSnmpAgent(port, sysObjectId);
        agent.init();
        agent.getServer().addContext(new OctetString());
        agent.finishInit();
        agent.run();
        agent.snmpv2MIB.getName().setValue(sysName);
        return agent;
    }

    public int getPort() {
        return port;
    }

    /** Sets (or adds) the value served at the given OID. */
    public void set(String oid, Variable value) {
        MOScalar<Variable> scalar = values.get(new OID(oid));
        if (scalar == null) {
            put(oid, value);
            if (server != null) {
                register(values.get(new OID(oid)));
            }
        } else {
            scalar.setValue(value);
        }
    }

    public Variable get(String oid) {
        MOScalar<Variable> scalar = values.get(new OID(oid));
        return scalar == null ? null : scalar.getValue();
    }

    /**
     * Adds a row to the alarm table (upsAlarmDescr = alarmDescr), raises upsAlarmsPresent and sends
     * upsTrapAlarmEntryAdded to the trap port.
     */
    public void raiseAlarm(String alarmDescr, int trapPort) throws IOException {
        int alarmId = nextAlarmId++;
        set(ALARM_DESCR + "." + alarmId, new OID(alarmDescr));
        set(ALARMS_PRESENT, new Gauge32(((Gauge32) get(ALARMS_PRESENT)).getValue() + 1));
        sendTrap(3, alarmId, alarmDescr, trapPort);
    }

    /** Sends an RFC 1628 alarm trap (3 added, 4 removed) as a v2c notification. */
    public void sendTrap(int specificTrap, int alarmId, String alarmDescr, int trapPort) throws IOException {
        // Sending 4 neither removes the alarm row nor lowers upsAlarmsPresent.
        PDU pdu = new PDU();
        pdu.setType(PDU.TRAP);
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(snmpv2MIB.getUpTime())));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.2.1.33.2.0." + specificTrap)));
        pdu.add(new VariableBinding(new OID(UPS_MIB + ".6.2.1.1." + alarmId), new Integer32(alarmId)));
        pdu.add(new VariableBinding(new OID(ALARM_DESCR + "." + alarmId), new OID(alarmDescr)));
        CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress("127.0.0.1/" + trapPort),
                new OctetString(COMMUNITY));
        target.setVersion(SnmpConstants.version2c);
        session.send(pdu, target);
    }

    private void put(String oid, Variable value) {
        // Every value is registered read-write, so SET succeeds even on objects that RFC 1628
        // defines as read-only, such as the battery readings.
        values.put(new OID(oid), new MOScalar<>(new OID(oid), MOAccessImpl.ACCESS_READ_WRITE, value));
    }

    private void register(MOScalar<Variable> scalar) {
        try {
            server.register(scalar, null);
        } catch (DuplicateRegistrationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void initTransportMappings() throws IOException {
        transportMappings = new TransportMapping<?>[] {new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port))};
    }

    /** Like BaseAgent's, but the USM stays private, so a manager in the same JVM keeps its own. */
    @Override
    protected void initMessageDispatcher() {
        dispatcher = new MessageDispatcherImpl();
        usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), agent.getContextEngineID(), updateEngineBoots());
        mpv3 = new MPv3(usm);
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(mpv3);
        initSnmpSession();
    }

    @Override
    protected void registerManagedObjects() {
        values.values().forEach(this::register);
    }

    @Override
    protected void unregisterManagedObjects() {
        values.values().forEach(scalar -> server.unregister(scalar, null));
    }

    @Override
    protected void addUsmUser(USM usm) {
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
        usm.addUser(new OctetString(USER), new UsmUser(new OctetString(USER), AuthSHA.ID, new OctetString(AUTH_PASSWORD),
                PrivAES128.ID, new OctetString(PRIV_PASSWORD)));
    }

    @Override
    protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
        // traps are sent directly by sendTrap
    }

    @Override
    protected void addViews(VacmMIB vacm) {
        OctetString group = new OctetString("upsGroup");
        OctetString view = new OctetString("fullView");
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(COMMUNITY), group, StorageType.nonVolatile);
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString(COMMUNITY), group, StorageType.nonVolatile);
        vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(USER), group, StorageType.nonVolatile);
        vacm.addAccess(group, new OctetString(), SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV,
                MutableVACM.VACM_MATCH_EXACT, view, view, view, StorageType.nonVolatile);
        vacm.addViewTreeFamily(view, new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded, StorageType.nonVolatile);
    }

    @Override
    protected void addCommunities(SnmpCommunityMIB communityMIB) {
        Variable[] row = {new OctetString(COMMUNITY), new OctetString(COMMUNITY), getAgent().getContextEngineID(),
                new OctetString(), new OctetString(), new Integer32(StorageType.nonVolatile), new Integer32(RowStatus.active)};
        communityMIB.getSnmpCommunityEntry().addRow(
                communityMIB.getSnmpCommunityEntry().createRow(new OctetString(COMMUNITY).toSubIndex(true), row));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1161;
        UpsSnmpAgent agent = start(port, ".1.3.6.1.4.1.99999.1", "standin-ups");
        System.out.println("UPS SNMP agent on udp 127.0.0.1/" + port + ", community " + COMMUNITY + ", v3 user " + USER);
        if (args.length > 1) {
            agent.raiseAlarm(ALARM_ON_BATTERY, Integer.parseInt(args[1]));
        }
        Thread.currentThread().join();
    }
}
