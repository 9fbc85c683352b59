/*
 * Drives a management controller over IPMI 2.0 with RMCP+. createIpmiConnector picks a free local
 * port, connects, chooses a cipher suite and logs in, returning the IpmiConnection that every
 * other method takes. FRU inventory is read in 16-byte chunks after an area-size query, then
 * decoded into records and sorted into an IpmiServerInfo. Power on and off query chassis status
 * before sending a ChassisControl, while reset sends its command directly. closeSession ends each
 * connection and clears its connector, after which isOpen reports false.
 */
package com.elneza.wp.common.ipmi.helper;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.ip.PortAllocator;
import com.elneza.wp.common.ipmi.domain.IpmiConnection;
import com.elneza.wp.common.ipmi.domain.IpmiServerInfo;
import com.elneza.wp.common.ipmi.exception.IpmiException;
import com.elneza.wp.common.ipmi.exception.IpmiIpPortException;
import com.elneza.wp.common.ipmi.exception.IpmiValidationException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.sentrysoftware.ipmi.core.api.async.ConnectionHandle;
import org.sentrysoftware.ipmi.core.api.sync.IpmiConnector;
import org.sentrysoftware.ipmi.core.coding.commands.IpmiVersion;
import org.sentrysoftware.ipmi.core.coding.commands.PrivilegeLevel;
import org.sentrysoftware.ipmi.core.coding.commands.chassis.ChassisControl;
import org.sentrysoftware.ipmi.core.coding.commands.chassis.GetChassisStatus;
import org.sentrysoftware.ipmi.core.coding.commands.chassis.GetChassisStatusResponseData;
import org.sentrysoftware.ipmi.core.coding.commands.chassis.PowerCommand;
import org.sentrysoftware.ipmi.core.coding.commands.fru.BaseUnit;
import org.sentrysoftware.ipmi.core.coding.commands.fru.GetFruInventoryAreaInfo;
import org.sentrysoftware.ipmi.core.coding.commands.fru.GetFruInventoryAreaInfoResponseData;
import org.sentrysoftware.ipmi.core.coding.commands.fru.ReadFruData;
import org.sentrysoftware.ipmi.core.coding.commands.fru.ReadFruDataResponseData;
import org.sentrysoftware.ipmi.core.coding.commands.fru.record.BoardInfo;
import org.sentrysoftware.ipmi.core.coding.commands.fru.record.ChassisInfo;
import org.sentrysoftware.ipmi.core.coding.commands.fru.record.FruRecord;
import org.sentrysoftware.ipmi.core.coding.commands.fru.record.ProductInfo;
import org.sentrysoftware.ipmi.core.coding.protocol.AuthenticationType;
import org.sentrysoftware.ipmi.core.coding.security.CipherSuite;
import org.sentrysoftware.ipmi.core.connection.ConnectionException;

@Slf4j
public class IpmiHelper {
    /**
     * Bytes requested per ReadFruData call; the last request of an area takes only the remainder.
     */
    private static final int FRU_READ_PACKET_SIZE = 16;
    /**
     * FRU device ID sent with both the area-size query and each read.
     */
    private static final int DEFAULT_FRU_ID = 0;

    /**
     * Derives the command timeout from the configured IPMI detection frequency, read through
     * SpringUtil, so this overload works only with a Spring context available.
     */
    public static IpmiConnection createIpmiConnector(String host, String username, String passWord, int port) {
        int frequency = SpringUtil.getBean(DetectFrequencyConfig.class).getIpmi();
        // The timeout is 1000 below the configured value: a frequency of 5000 gives 4000.
        return createIpmiConnector(host, username, passWord, port, frequency - 1000);
    }

    /**
     * Same as above, with the command timeout given in milliseconds.
     */
    public static IpmiConnection createIpmiConnector(String host, String username, String passWord, int port, int timeout) {
        // Created before the try so both catch paths can hand the partly built connection to
        // closeSession.
        IpmiConnection ipmiConnection = new IpmiConnection();
        try {
            IpmiConnector connector;
            try {
                // Tries the requested port alone first; on -1 it falls back to a scan of the
                // following ports.
                int availablePort = PortAllocator.findAvailablePort(Collections.singletonList(port));
                if (availablePort == -1) {
                    // Consecutive ports after the requested one: for 623 the list runs from 624
                    // through 1623.
                    List<Integer> ports =
                            Stream.iterate(port + 1, n -> n + 1).limit(1000).toList();
                    availablePort = PortAllocator.findAvailablePort(ports);
                }
                log.debug("use port:" + availablePort);
                // The chosen port is only the connector's local port; the device is addressed by
                // host alone in createConnection below.
                connector = new IpmiConnector(availablePort);
            } catch (Exception e) {
                // Any failure in port search or connector construction becomes
                // IpmiIpPortException, which is mapped below to COMMON_IP_PORT_EXCEPTION.
                throw new IpmiIpPortException(e.getMessage());
            }
            // Stored before any network call so that cleanup on failure tears this connector down.
            ipmiConnection.setConnector(connector);
            ConnectionHandle handle = connector.createConnection(InetAddress.getByName(host));
            connector.setTimeout(handle, timeout);
            ipmiConnection.setHandle(handle);
            // 获得CipherSuite信息
            List<CipherSuite> cipherSuites = connector.getAvailableCipherSuites(handle);
            if (CollectionUtils.isNotEmpty(cipherSuites)) {
                // Takes the fourth offered suite, or the last one if fewer are offered. This cs is
                // what isPowerOn and the chassis commands send with. If no suites come back, cs
                // stays null and the capability query is skipped.
                CipherSuite cs = cipherSuites.get(Math.min(3, cipherSuites.size() - 1));
                ipmiConnection.setCs(cs);
                // Queries channel authentication capabilities at Administrator level with the
                // chosen suite before the session is opened.
                connector.getChannelAuthenticationCapabilities(handle, cs, PrivilegeLevel.Administrator);
            }
            try {
                connector.openSession(handle, username, passWord, null);
            } catch (Exception e) {
                // Cleans up right away; the outer catch calls closeSession again, which returns
                // early because the connector is already cleared.
                closeSession(ipmiConnection);
                // The library message is kept because the mapping below tells session-state errors
                // from bad credentials by its text.
                throw new IpmiValidationException(e.getMessage());
            }

        } catch (Exception e) {
            // For a port failure the connector was never set, so this does nothing; otherwise it
            // closes the handle if one exists and tears the connector down.
            closeSession(ipmiConnection);
            log.error("ipmi session create failed:" + e.getMessage());
            // Pattern switch maps each failure to a result: port errors, login errors, connector
            // timeouts, and everything else as IpmiException.
            switch (e) {
                case IpmiIpPortException ipmiIpPortException:
                    throw new CustomException(ResultCode.COMMON_IP_PORT_EXCEPTION, ipmiIpPortException.getMessage());
                case IpmiValidationException ipmiValidationException:
                    // Login errors raised in the OpenSessionWaiting or Rakp3Waiting state are
                    // reported as a session service failure; any other login error is reported as
                    // a wrong username or password.
                    if (ipmiValidationException.getMessage().contains("Illegal connection state: OpenSessionWaiting")) {
                        throw new CustomException(ResultCode.IPMI_SESSION_SERVICE_FAIL);
                    } else if (ipmiValidationException.getMessage().contains("Illegal connection state: Rakp3Waiting")){
                        throw new CustomException(ResultCode.IPMI_SESSION_SERVICE_FAIL);

                    } else {
                        throw new CustomException(ResultCode.COMMON_USERNAME_PASSWORD_EXCEPTION);
                    }
                // Only failures from steps before openSession arrive here unwrapped, since login
                // errors were already turned into IpmiValidationException.
                case ConnectionException connectionException:
                    // A timed-out command keeps its message under IPMI_SESSION_SERVICE_FAIL; other
                    // connection errors become IpmiException.
                    if (connectionException.getMessage().contains("Command timed out")) {
                        throw new CustomException(ResultCode.IPMI_SESSION_SERVICE_FAIL,
                                connectionException.getMessage());
                    } else {
                        throw new IpmiException(e.getMessage());
                    }
                default:
                    throw new IpmiException(e.getMessage());
            }
        }
        return ipmiConnection;
    }

    /**
     * close IPMI session
     *
     * @param ipmiConnection connect
     */
    public static void closeSession(IpmiConnection ipmiConnection) {
        // A null connection is ignored, so callers may close unconditionally.
        if (ipmiConnection == null) {
            return;
        }
        try {
            IpmiConnector connector = ipmiConnection.getConnector();
            if (Objects.nonNull(connector)) {
                ConnectionHandle handle = ipmiConnection.getHandle();
                try {
                    // The handle is null when createConnection never succeeded; then only the
                    // connector is torn down.
                    if (Objects.nonNull(handle))
                        connector.closeSession(ipmiConnection.getHandle());
                } finally {
                    connector.tearDown();
                    // Clearing the connector makes a repeated closeSession a no-op and makes
                    // isOpen return false; the handle stays set.
                    ipmiConnection.setConnector(null);
                }
            }
        } catch (Exception e) {
            // Failures from closing the session or from tearDown surface as IpmiException.
            throw new IpmiException(e.getMessage());
        }

    }

    /**
     * @return true when the connection holds an open connector
     */
    public static boolean isOpen(IpmiConnection ipmiConnection) {
        // Only checks that closeSession has not cleared the connector; it sends nothing to the
        // device.
        return Objects.nonNull(ipmiConnection) && Objects.nonNull(ipmiConnection.getConnector());
    }

    /**
     * check username and password
     *
     * @param host ip
     * @param username username
     * @param passWord password
     * @param port port
     * @return true when the login succeeds; failures are thrown as exceptions
     */
    public static boolean isAuthSuccess(String host, String username, String passWord, int port) {
        // Never returns false: a failed login throws from createIpmiConnector as a CustomException
        // or IpmiException, and on success the session is closed at once.
        IpmiConnection ipmiConnection = createIpmiConnector(host, username, passWord, port);
        closeSession(ipmiConnection);
        return true;

    }

    /**
     * get server FRU info (board, product and chassis)
     *
     * @param ipmiConnection connect
     * @return server FRU info, or null if none was found
     */
    public static IpmiServerInfo getIpmiServerInfo(IpmiConnection ipmiConnection) {
        try {
            // Returns null or an empty list when nothing was read or reading failed; both end in
            // null below.
            List<FruRecord> fruRecordList = getFruRecords(ipmiConnection);
            if (CollectionUtils.isEmpty(fruRecordList)) return null;
            IpmiServerInfo info = new IpmiServerInfo();
            // Null records are skipped; if a type appears twice, the later record wins.
            for (FruRecord record : fruRecordList) {
                if (Objects.isNull(record)) {
                    continue;
                }
                switch (record) {
                    case BoardInfo boardInfo:
                        info.setBoardInfo(boardInfo);
                        break;
                    case ProductInfo productInfo:
                        info.setProductInfo(productInfo);
                        break;
                    case ChassisInfo chassisInfo:
                        info.setChassisInfo(chassisInfo);
                        break;
                    default:
                        log.warn("Other format: " + record.getClass().getSimpleName());
                        break;
                }
            }
            // A result with none of the three record types counts as no info.
            if (Objects.isNull(info.getBoardInfo()) && Objects.isNull(info.getProductInfo())
                    && Objects.isNull(info.getChassisInfo())) {
                return null;
            }
            return info;
        } catch (Exception e) {
            log.error("Error while parsing FRU record: " + e.getMessage());
            return null;
        }
    }

    /**
     * get Fru Data
     *
     * @param ipmiConnection connect
     * @return List<ReadFruDataResponseData>
     * @throws Exception if error
     */
    private static List<ReadFruDataResponseData> getFruData(IpmiConnection ipmiConnection) throws Exception {
        List<ReadFruDataResponseData> fruData = new ArrayList<>();
        // Asks the FRU device for its area size and unit, using the handle's cipher suite rather
        // than the connection's cs.
        GetFruInventoryAreaInfoResponseData info = (GetFruInventoryAreaInfoResponseData) ipmiConnection.getConnector()
                .sendMessage(ipmiConnection.getHandle(), new GetFruInventoryAreaInfo(
                        IpmiVersion.V20, ipmiConnection.getHandle().getCipherSuite(),
                        AuthenticationType.RMCPPlus, DEFAULT_FRU_ID));
        int size = info.getFruInventoryAreaSize();
        BaseUnit unit = info.getFruUnit();
        // For a 100-byte area this reads offsets 0, 16, ..., 96, seven requests in all, the last
        // for 4 bytes.
        for (int i = 0; i < size; i += FRU_READ_PACKET_SIZE) {
            int cnt = FRU_READ_PACKET_SIZE;
            // Only the last chunk can overrun, so size % 16 there equals the bytes left; an exact
            // multiple such as 64 never overruns.
            if (i + cnt > size)
                cnt = size % FRU_READ_PACKET_SIZE;

            try {
                ReadFruDataResponseData data = (ReadFruDataResponseData) ipmiConnection.getConnector()
                        .sendMessage(ipmiConnection.getHandle(),
                                new ReadFruData(IpmiVersion.V20,
                                        ipmiConnection.getHandle().getCipherSuite(),
                                        AuthenticationType.RMCPPlus,
                                        DEFAULT_FRU_ID,
                                        unit,
                                        i,
                                        cnt));

                fruData.add(data);
            } catch (Exception e) {
                System.out.println("Error while sending ReadFruData command : " + e.getMessage());
                // Rethrown so a partial area is never decoded; getFruRecords turns it into an
                // empty list.
                throw e;
            }
        }
        return fruData;
    }

    private static List<FruRecord> getFruRecords(IpmiConnection ipmiConnection) {
        try {
            List<ReadFruDataResponseData> fruData = getFruData(ipmiConnection);
            if (CollectionUtils.isEmpty(fruData)) return null;
            return ReadFruData.decodeFruData(fruData);
        } catch (Exception e) {
            // Any read or decode failure becomes an empty list, which getIpmiServerInfo treats
            // like null.
            return new ArrayList<>();
        }
    }
    /**
     * get ipmi power status
     *
     * @param ipmiConnection connect
     * @return boolean powerOn true
     * @throws IpmiException if error
     */
    public static boolean isPowerOn(IpmiConnection ipmiConnection) {
        try {
            // Sends with the connection's cs, which is null when no cipher suites came back at
            // setup.
            GetChassisStatusResponseData rd = (GetChassisStatusResponseData) ipmiConnection.getConnector()
                    .sendMessage(ipmiConnection.getHandle(), new GetChassisStatus(
                            IpmiVersion.V20, ipmiConnection.getCs(), AuthenticationType.RMCPPlus));

            return rd.isPowerOn();
        } catch (Exception e) {
            // Any failure, including use after closeSession cleared the connector, becomes
            // IpmiException with the original message.
            throw new IpmiException(e.getMessage());
        }
    }

    /**
     * ipmi power off
     *
     * @param ipmiConnection connect
     * @throws IpmiException if error
     */
    public static void powerOff(IpmiConnection ipmiConnection) {
        // Checks status first so PowerDown is sent only to a powered-on chassis; a failed status
        // query throws before any control is sent.
        if (isPowerOn(ipmiConnection)) {
            ChassisControl chassisControl = new ChassisControl(IpmiVersion.V20, ipmiConnection.getCs(),
                    AuthenticationType.RMCPPlus, PowerCommand.PowerDown);
            executeCmd(ipmiConnection, chassisControl);
        }
    }

    /**
     * ipmi power on
     *
     * @param ipmiConnection connect
     * @throws IpmiException if error
     */
    public static void powerOn(IpmiConnection ipmiConnection) {
        // Same check inverted: PowerUp goes out only when the chassis reports off.
        if (isPowerOn(ipmiConnection))
            return;
        ChassisControl chassisControl = new ChassisControl(IpmiVersion.V20, ipmiConnection.getCs(),
                AuthenticationType.RMCPPlus, PowerCommand.PowerUp);
        executeCmd(ipmiConnection, chassisControl);
    }

    /**
     * ipmi power reset
     *
     * @param ipmiConnection connect
     * @throws IpmiException if error
     */
    public static void powerReset(IpmiConnection ipmiConnection) {
        // No status check: HardReset is sent whatever the current power state.
        ChassisControl chassisControl = new ChassisControl(IpmiVersion.V20, ipmiConnection.getCs(),
                AuthenticationType.RMCPPlus, PowerCommand.HardReset);
        executeCmd(ipmiConnection, chassisControl);
    }

    /**
     * ipmi executeCmd
     *
     * @param ipmiConnection connect
     * @param chassisControl control
     */
    private static void executeCmd(IpmiConnection ipmiConnection, ChassisControl chassisControl) {
        try {
            // The response is discarded; only a thrown failure is reported, as IpmiException.
            ipmiConnection.getConnector().sendMessage(ipmiConnection.getHandle(), chassisControl);
        } catch (Exception e) {
            throw new IpmiException(e.getMessage());
        }
    }
}
