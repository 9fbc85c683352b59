package brasanex.shut.com;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

import brasanex.shut.parser.Report;

/**
 * SHUT request framing: data in frames of 8 bytes at most, each with its length in both nibbles
 * and the XOR of its data, the end flag on the last frame only; and the setup packet that a
 * report read sends.
 */
class ShutSendDataTest {

    @Test
    void tenBytesMakeTwoFramesWithTheirChecksums() {
        byte[] data = {0x21, 0x09, 0x28, 0x03, 0x00, 0x00, 0x02, 0x00, (byte) 0xF0, 0x0F};
        ShutSendData send = new ShutSendData(data, data.length, 128);

        byte[] expected = {(byte) 0x01, (byte) 0x88, 0x21, 0x09, 0x28, 0x03, 0x00, 0x00, 0x02, 0x00, 0x01,
                (byte) 0x81, 0x22, (byte) 0xF0, 0x0F, (byte) 0xFF};
        assertThat(send.getSendLen()).isEqualTo(expected.length);
        assertThat(send.getSendData()).isEqualTo(expected);
    }

    @Test
    void aReportOf300BytesIsRequestedAtItsFullLength() {
        byte[] setup = new ComGetInt(new Report(5, 300)).getCommand();

        assertThat(setup).startsWith((byte) 0xA1, (byte) 0x01, (byte) 0x05, (byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x2C, (byte) 0x01);
    }
}
