package com.elneza.wp.comms.spec.modbus;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.modbus.command.parser.ModbusResponseParser;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.modbus.util.ModbusRtuSendUtils;
import com.elneza.wp.comms.util.DataUtils;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.ups.ModbusUps;

/**
 * The RTU and TCP frame checks of ModbusResponseParser on replies to the program's own request
 * frames.
 */
class ModbusFrameTest {

    @Test
    void corruptedRepliesAreRejected() {
        ModbusProfileProvider.init();
        ModbusCommandProfile profile = ModbusProfileProvider.getProfile(ModbusCommandID.SALICRU_MEASUREMENTS);
        ModbusUps ups = new ModbusUps();
        ups.setOutputVolt(219.5f);
        byte[] reply = ups.answerRtu(ModbusRtuSendUtils.getReadCommand(1, profile.getFunCode(), profile.getAddress(), profile.getReadCount()));
        assertThat(reply).hasSize(profile.getReplyLength());

        DeviceData data = new DeviceData(new AssetDeviceDao());
        data.getAssetDeviceDao().setDeviceType(DeviceType.UPS.getId());
        assertThat(ModbusResponseParser.parseResponse(profile, reply, data)).isTrue();
        assertThat(DataUtils.getFloatData(DataTag.outputVolt1, data.getRealtime())).isEqualTo(219.5f);

        byte[] corrupted = reply.clone();
        // Byte 7 lies in the register data after the three-byte RTU header; flipping one bit
        // leaves the length intact, so the reply no longer matches its CRC.
        corrupted[7] ^= 0x01;
        assertThat(ModbusResponseParser.parseResponse(profile, corrupted, new DeviceData(new AssetDeviceDao()))).isFalse();
        assertThat(ModbusResponseParser.parseResponse(profile, Arrays.copyOf(reply, 4), new DeviceData(new AssetDeviceDao()))).isFalse();

        // The same registers in a TCP frame whose length field disagrees with its byte count.
        ModbusCommandProfile tcp = ModbusProfileProvider.getProfile(ModbusCommandID.MEASUREMENTS);
        // A TCP frame is a 7-byte header (transaction, protocol, length, unit), then function,
        // byte count and 2 bytes per register. With readCount 10, the frame is 29 bytes, the
        // length field 23 (unit, function, count and 20 data bytes) and the byte count 20.
        byte[] frame = new byte[9 + 2 * tcp.getReadCount()];
        frame[5] = (byte) (3 + 2 * tcp.getReadCount());
        frame[6] = 1;
        frame[7] = 3;
        frame[8] = (byte) (2 * tcp.getReadCount());
        assertThat(ModbusResponseParser.parseResponse(tcp, frame, data)).isTrue();
        // The byte count drops by one while the length field still counts 2 × readCount data
        // bytes, so the two disagree.
        frame[8]--;
        assertThat(ModbusResponseParser.parseResponse(tcp, frame, data)).isFalse();

        // 63 registers: a byte count of 126 and a length of 129, above a signed byte's range.
        byte[] wide = Arrays.copyOf(frame, 9 + 126);
        // (byte) 129 stores -127; the frame is accepted only when the length field is read as
        // unsigned.
        wide[5] = (byte) 129;
        wide[8] = (byte) 126;
        assertThat(ModbusResponseParser.parseResponse(tcp, wide, data)).isTrue();
    }
}
