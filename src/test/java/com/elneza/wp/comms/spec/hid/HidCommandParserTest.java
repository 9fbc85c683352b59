/*
 * Feeds HidCommandParser one XCP long value for the mode tag of a protocol 255 HID device, then
 * checks the work mode stored and that no OnBypass alarm became active. A second test checks that
 * the HID profile polls loadPercent1 through exactly one command, whose XCP path key is
 * XCPHID_PHASEA_PERCENTLOAD.
 */
package com.elneza.wp.comms.spec.hid;

import static org.assertj.core.api.Assertions.assertThat;

import brasanex.hid.HidConst2XcpPath;
import brasanex.serial.xcp.XCPData;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.profile.HidProfile;
import com.elneza.wp.comms.util.DataUtils;

import org.junit.jupiter.api.Test;

/** A HID UPS of protocol 255 reports its mode as a code that the parser maps to a work mode. */
class HidCommandParserTest {

    @Test
    void frequencyConverterCodeGivesConverterMode() throws Exception {
        DeviceData deviceData = new DeviceData();
        deviceData.getAssetDeviceDao().setProtocolId(255);
        deviceData.getAssetDeviceDao().setConnectType(ConnectionType.hid.getId());
        XCPData data = new XCPData();
        // With the long type set, the parser takes its value from lValue, here the mode code 10.
        data.varType = XCPData.PW_LONG_TYPE;
        data.lValue = 10;

        // The same DeviceData is passed in both positions, so the mode and the alarms are read
        // back from one object.
        HidCommandParser.parseDataCommand(0, data, new HidDataCommand(0, DataTag.mode, DataType.INTEGER, 1), deviceData, deviceData, null, false);

        assertThat(DataUtils.getMode(deviceData)).isEqualTo(WorkMode.ConverterMode.getId());
        assertThat(EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.OnBypass)).isFalse();
    }

    @Test
    void loadPercentIsPolledFromThePhaseLoadCode() {
        // containsExactly also fails if a second command maps loadPercent1 or if none does.
        assertThat(HidProfile.getDataCommands().stream().filter(c -> c.getTag() == DataTag.loadPercent1)
                .map(c -> HidConst2XcpPath.getXcpPathKey(c.getCommand()))).containsExactly("XCPHID_PHASEA_PERCENTLOAD");
    }
}
