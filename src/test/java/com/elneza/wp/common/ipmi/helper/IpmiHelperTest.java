/*
 * Runs IpmiHelper against a BmcStandIn on loopback, and against nothing at all. Tests that need
 * the BMC bind its fixed BmcStandIn.PORT first and are skipped when that port cannot be bound.
 * Each connector also gets a UDP port that freePort() has just found unused, plus a timeout in
 * milliseconds. Failures must surface as CustomException carrying a specific ResultCode.
 */
package com.elneza.wp.common.ipmi.helper;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.ipmi.domain.IpmiConnection;
import com.elneza.wp.common.ipmi.domain.IpmiServerInfo;

import java.net.DatagramSocket;

import org.junit.jupiter.api.Test;

import standin.ipmi.BmcStandIn;

/** IpmiHelper against the BMC stand-in on loopback, and with no BMC answering. */
class IpmiHelperTest {

    /**
     * Binds port 0 to let the system choose a free UDP port, then closes the socket and returns
     * the number.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static BmcStandIn bmc() {
        try {
            return new BmcStandIn("admin", "secret");
        } catch (Exception e) {
            // assumeTrue(false) throws, so the test is reported as skipped rather than failed; the
            // return below is never reached.
            assumeTrue(false, "udp port " + BmcStandIn.PORT + " cannot be bound here: " + e.getMessage());
            return null;
        }
    }

    @Test
    void readsInfoAndPowersOff() throws Exception {
        try (BmcStandIn bmc = bmc()) {
            IpmiConnection connection = IpmiHelper.createIpmiConnector("127.0.0.1", "admin", "secret", freePort(), 3000);
            try {
                IpmiServerInfo info = IpmiHelper.getIpmiServerInfo(connection);
                assertThat(info.getProductInfo().getProductName()).isEqualTo(bmc.productName);
                assertThat(info.getBoardInfo().getBoardSerialNumber()).isEqualTo(bmc.serialNumber);
                // The BMC starts powered on; after powerOff it has recorded exactly one control
                // value, 0, and reports power off.
                assertThat(IpmiHelper.isPowerOn(connection)).isTrue();
                IpmiHelper.powerOff(connection);
                assertThat(bmc.controls).containsExactly(0);
                assertThat(IpmiHelper.isPowerOn(connection)).isFalse();
            } finally {
                // The session is closed even when an assertion above fails.
                IpmiHelper.closeSession(connection);
            }
        }
    }

    @Test
    void wrongPasswordIsAUsernamePasswordFault() throws Exception {
        // The BMC is held open only so that there is something to reject the wrong password.
        try (BmcStandIn bmc = bmc()) {
            int port = freePort();
            assertThatThrownBy(() -> IpmiHelper.createIpmiConnector("127.0.0.1", "admin", "wrong", port, 3000))
                    .isInstanceOf(CustomException.class)
                    .hasFieldOrPropertyWithValue("code", ResultCode.COMMON_USERNAME_PASSWORD_EXCEPTION.getCode());
        }
    }

    @Test
    void silentBmcIsASessionServiceFailure() throws Exception {
        int port = freePort();
        // With no BMC bound, the 1000 ms timeout ends in IPMI_SESSION_SERVICE_FAIL rather than a
        // password fault.
        assertThatThrownBy(() -> IpmiHelper.createIpmiConnector("127.0.0.1", "admin", "secret", port, 1000))
                .isInstanceOf(CustomException.class)
                .hasFieldOrPropertyWithValue("code", ResultCode.IPMI_SESSION_SERVICE_FAIL.getCode());
    }
}
