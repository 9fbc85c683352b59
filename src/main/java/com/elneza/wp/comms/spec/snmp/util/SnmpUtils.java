/*
 * Sets up snmp4j sessions, targets and PDUs for community-based and version 3 SNMP, and maps
 * configuration codes to snmp4j security protocol OIDs and root OIDs to protocol numbers. Every
 * version 3 path shares one static USM. The two session factories register it with the global
 * SecurityModels when a session has none, and the user methods change its user table, all under
 * one lock. Version 3 is chosen only when the version value equals 3, and every other value takes
 * the community path.
 */
package com.elneza.wp.comms.spec.snmp.util;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.comms.spec.snmp.model.SnmpCredential;

import java.io.IOException;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

@Slf4j
public class SnmpUtils {

	/**
	 * Prefix for per-device trap user names, so device id 42 gives "CredentialID-42".
	 */
	private static String userNamePrefix = "CredentialID-";
	/**
	 * Guards every registration of the shared usm and every change to its user table, so
	 * concurrent session setups and user updates do not interleave.
	 */
	private static Object lock = new Object();

	/**
	 * One USM with a locally generated engine ID, shared by every session in the process; its user
	 * table collects all users added through this class.
	 */
	private static USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
			new OctetString(MPv3.createLocalEngineID()), 0);

	static {
		// Auth types 1 (MD5) and 2 (SHA) are not among snmp4j's default protocols.
		SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
		SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
	}

	private SnmpUtils() {

	}

	public static Address getAddress(String ip, int port) {
		String host = "udp:" + ip + "/" + String.valueOf(port);
		return GenericAddress.parse(host);
	}

	public static Target createTarget(String ip, int port, SnmpCredential credential, int retries, int timeout) {
		Address address = getAddress(ip, port);
		return createTarget(address, credential, retries, timeout);
	}

	public static Target createTarget(Address address, SnmpCredential credential, int retries, int timeout) {
		Target target;
		// A UserTarget carries the user name and security level; timeout is passed unchanged to
		// snmp4j, which treats it as milliseconds.
		if (credential.getVersion() == 3) {
			UserTarget userTarget = new UserTarget();
			userTarget.setSecurityLevel(credential.getSecurityLevel());
			userTarget.setSecurityName(credential.getUserName());
			userTarget.setAddress(address);
			userTarget.setRetries(retries);
			userTarget.setTimeout(timeout);
			userTarget.setVersion(credential.getVersion());
			if (credential.getEngineId() != null) {
				userTarget.setAuthoritativeEngineID(credential.getEngineId().toByteArray());
			}
			target = userTarget;
		}
		else {
			CommunityTarget communityTarget = new CommunityTarget();
			communityTarget.setCommunity(credential.getCommunity());
			communityTarget.setAddress(address);
			communityTarget.setRetries(retries);
			communityTarget.setTimeout(timeout);
			communityTarget.setVersion(credential.getVersion());
			target = communityTarget;
		}
		return target;
	}

	public static Snmp createSnmpSession(SnmpCredential snmpCredential) throws IOException {
		TransportMapping transport = new DefaultUdpTransportMapping();
		Snmp snmp = new Snmp(transport);
		if (snmpCredential.getVersion() == 3) {
			synchronized (lock) {
				// Turns on engine discovery and registers the shared usm globally whenever this
				// new session reports no USM.
				if (snmp.getUSM() == null) {
					usm.setEngineDiscoveryEnabled(true);
					SecurityModels.getInstance().addSecurityModel(usm);
				}
				// Without an engine ID the user is added without one; with one it is bound to that
				// engine ID. Both passwords go through expendPassword first.
				if (snmpCredential.getEngineId() == null) {
					usm.addUser(snmpCredential.getUserName(),
							new UsmUser(snmpCredential.getUserName(), snmpCredential.getAuthProtocol(),
									expendPassword(snmpCredential.getAuthPassword()),
									snmpCredential.getPrivacyProtocol(),
									expendPassword(snmpCredential.getPrivacyPassword())));
				}
				else {
					usm.addUser(snmpCredential.getUserName(), snmpCredential.getEngineId(),
							new UsmUser(snmpCredential.getUserName(), snmpCredential.getAuthProtocol(),
									expendPassword(snmpCredential.getAuthPassword()),
									snmpCredential.getPrivacyProtocol(),
									expendPassword(snmpCredential.getPrivacyPassword())));
				}
			}
		}
		snmp.listen();
		return snmp;
	}

	public static Snmp createTrapReceiveSnmpSession(int port) throws Exception {
		Address listenAddress = GenericAddress.parse("udp:0.0.0.0/" + port);
		if (Objects.isNull(listenAddress)) {
			throw new Exception("Snmp trap listen Address is null");
		}
		TransportMapping transport = new DefaultUdpTransportMapping((UdpAddress)listenAddress);
		MultiThreadedMessageDispatcher dispatcher = new MultiThreadedMessageDispatcher(
				ThreadPool.create("SnmpTrapPool-" + port, 10), new MessageDispatcherImpl());
		Snmp snmp = new Snmp(dispatcher, transport);
		// All three message processing models are added so v1, v2c and v3 traps are accepted, and
		// MPv3 uses the shared usm, so users added later through addTrapSnmpV3User are visible to
		// this session.
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv1());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());
		synchronized (lock) {
			if (snmp.getUSM() == null) {
				usm.setEngineDiscoveryEnabled(true);
				SecurityModels.getInstance().addSecurityModel(usm);
			}
			snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
		}
		snmp.listen();
		return snmp;
	}

	/**
	 * Repeats the password until it is at least 8 characters long.
	 */
	public static OctetString expendPassword(OctetString oldPassword) {
		if (Objects.isNull(oldPassword)) {
			return null;
		}
		OctetString newPassword = new OctetString(oldPassword);
		// The length check keeps an empty password from looping forever, so it comes back as an
		// empty copy. Example: "abc" grows to 3, 6, then 9 characters and returns "abcabcabc".
		while (oldPassword.length() > 0 && newPassword.length() < 8) {
			newPassword.append(oldPassword);
		}
		return newPassword;
	}

	public static OID getAuthOid(int authType) {
		switch (authType){
			case 1:
				return AuthMD5.ID;
			case 2:
				return AuthSHA.ID;
			case 3:
				return AuthHMAC192SHA256.ID;
			case 4:
				return AuthHMAC256SHA384.ID;
			case 5:
				return AuthHMAC384SHA512.ID;
			default:
				return null;
		}
	}

	public static OID getPrivacyOid(int privacyType) {
		switch (privacyType){
			case 1:
				return PrivDES.ID;
			case 2:
				return PrivAES128.ID;
			case 3:
				return PrivAES192.ID;
			case 4:
				return PrivAES256.ID;
			default:
				return null;
		}
	}

	public static void addTrapSnmpV3User(Snmp snmp, SnmpCredential snmpCredential) {
		// Returns early for a null session or a credential that is not version 3; the user goes
		// into the shared usm, not into the passed session.
		if (snmp == null || snmpCredential.getVersion() != 3) {
			return;
		}
		synchronized (lock) {
			UsmUser usmUser = new UsmUser(snmpCredential.getUserName(),
					snmpCredential.getAuthProtocol(),
					expendPassword(snmpCredential.getAuthPassword()),
					snmpCredential.getPrivacyProtocol(),
					expendPassword(snmpCredential.getPrivacyPassword()));
			// Named by device id rather than the credential's user name, so each device gets its
			// own entry and removeTrapSnmpV3User finds it under the same name.
			OctetString name = new OctetString(userNamePrefix + snmpCredential.getDeviceId());
			usm.addUser(name, usmUser);
		}
	}

	public static void removeTrapSnmpV3User(Snmp snmp, SnmpCredential snmpCredential) {
		if (snmp == null || snmpCredential.getVersion() != 3) {
			return;
		}
		OctetString name = new OctetString(userNamePrefix + snmpCredential.getDeviceId());
		synchronized (lock) {
			// Removes every entry stored under this device's name, whatever engine ID it was added
			// with.
			usm.removeAllUsers(name);
		}
	}

	public static PDU createPdu(int snmpVersion) {
		PDU pdu;
		if (snmpVersion == 3) {
			pdu = new ScopedPDU();
			((ScopedPDU)pdu).setContextName(new OctetString(""));
		}
		else {
			pdu = new PDU();
		}
		return pdu;
	}

	public static DefaultPDUFactory getPduFactory(int version) {
		if (version == 3) {
			return new DefaultPDUFactory(PDU.GETBULK);
		}
		return new DefaultPDUFactory();
	}

	public static int getProtocolByRootOid(String rootOid) {
		// Adds a missing leading dot, so "1.3.6.1.4.1.534.1" becomes ".1.3.6.1.4.1.534.1" and
		// returns 251; any unmatched root returns 253. A null rootOid throws NullPointerException.
		String key = rootOid.startsWith(".") ? rootOid : "." + rootOid;
		switch (key) {
			case ".1.3.6.1.4.1.935.10.1":
				return ProtocolID.PROTOCOL_SNMP_EPPC;
			case ".1.3.6.1.4.1.2468.1.2.1.1":
				return ProtocolID.PROTOCOL_SNMP_STORK;
			case ".1.3.6.1.4.1.534.1":
			case ".1.3.6.1.4.1.8072.3.2.10":
				return ProtocolID.PROTOCOL_SNMP_1628_EATON;
			case ".1.3.6.1.4.1.55508.1":
				return ProtocolID.PROTOCOL_SNMP_NETPOWER_PDU;
			default:return ProtocolID.PROTOCOL_SNMP_1628;
		}
	}

	public static String getWalkRootOid(String sysRootOid) {
		if (isUsingRfc1628(sysRootOid)){
			return ".1.3.6.1.2.1.33.1";
		}
		return sysRootOid;
	}

	public static boolean isUsingRfc1628(String rootOid){
		// Like getProtocolByRootOid, a missing leading dot is added, so
		// "1.3.6.1.4.1.534.1" returns true. A null rootOid throws NullPointerException.
		switch (rootOid.startsWith(".") ? rootOid : "." + rootOid) {
			case ".1.3.6.1.4.1.534.1":
			case ".1.3.6.1.4.1.8072.3.2.10":
				return true;
		}
		return false;
	}
}
