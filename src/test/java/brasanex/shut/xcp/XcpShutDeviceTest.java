package brasanex.shut.xcp;

import static org.assertj.core.api.Assertions.assertThat;

import javax.comm.CommPortIdentifier;

import org.junit.jupiter.api.Test;

import com.elneza.wp.comms.SocatPty;

import brasanex.serial.xcp.XCPData;
import standin.shut.ShutUps;

/**
 * A SHUT UPS on a serial line, as the SerialShutTest tool drives it: search (synchronisation and
 * the report descriptor), then a value read and a value written through the HID paths.
 */
class XcpShutDeviceTest {

    @Test
    void searchReadsAndWritesTheUpsValues() throws Exception {
        try (SocatPty pty = new SocatPty()) {
            ShutUps ups = new ShutUps(pty.device);
            ups.set("UPS.PowerSummary.RemainingCapacity", 87);
            ups.start();
            CommPortIdentifier.addPortName(pty.program, CommPortIdentifier.PORT_SERIAL, null);
            XcpShutDevice shut = new XcpShutDevice(pty.program);
            try {
                shut.forceToInitialMode();
                assertThat(shut.search(0, pty.program, "", 2400, 0, 0)).isZero();

                XCPData data = new XCPData();
                assertThat(shut.i_Get(79, data)).isZero();
                assertThat(data.lValue).isEqualTo(87);

                assertThat(shut.i_Set(116, 1)).isZero();
                assertThat(ups.getReport(40)[1]).isEqualTo((byte) 1);
                // a quick battery test: the control succeeds and answers 0
                assertThat(shut.sendControl(12, 1, 0, 0)).isZero();
                assertThat(ups.getBadFrames()).isZero();
            } finally {
                shut.close();
                ups.stop();
            }
        }
    }
}
