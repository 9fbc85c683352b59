/*
 * Parses one Q6 reply through the parser that CommandParserProvider returns for the profile's id,
 * using the profile that BrasanexProfileProvider serves after init. The DeviceData starts
 * connected and empty, so every alarm and realtime value that the assertions find comes from this
 * single reply.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * A Q6 reply as the serial polling hands it to its parser, with the shipped profile.
 */
@SpringJUnitConfig(classes = SpringUtil.class)
class Q6CommandParserTest {

    @Test
    void warningWordWithTheTopBitSetAndPhaseTypePerSide() {
        // Runs before getProfile because the test needs the shipped profile loaded before it looks
        // up the Q6 entry.
        BrasanexProfileProvider.init();
        CommandProfile profile = BrasanexProfileProvider.getProfile(CommandID.Q6);
        AssetDeviceDao dao = new AssetDeviceDao();
        dao.setId("ups-q6");
        dao.setDeviceType(DeviceType.UPS.getId());
        DeviceData data = new DeviceData(dao);
        data.setConnected(true);
        // A single line opening with '(' and ending in a carriage return. The assertions expect
        // the warning word 80000008, whose top bit is set, to raise ACFail. They expect the last
        // field, 10, to give inputTransformerType 1 and outputVoltageType 0.
        String reply = "(230.0 230.0 230.0 50.0 230.0 230.0 230.0 50.0 025 025 025 054.0 054.0 25.0 03600 100 30 00 80000008 10\r";

        // The parser takes bytes, so the reply is encoded as UTF-8 first. A true result is checked
        // before any field, so a rejected reply fails here rather than as a missing value.
        assertThat(CommandParserProvider.getCommandParser(profile.getId())
                .parse(reply.getBytes(StandardCharsets.UTF_8), profile, data)).isTrue();
        assertThat(data.getActiveAlarms()).extracting(DeviceEvent::getId).contains(EventCode.ACFail.getId());
        assertThat(data.getRealtime()).containsEntry(DataTag.inputTransformerType.name(), "1")
                .containsEntry(DataTag.outputVoltageType.name(), "0");
    }
}
