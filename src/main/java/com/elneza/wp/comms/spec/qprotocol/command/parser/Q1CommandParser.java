/*
 * Parses the reply to the Q1 status query. Each reply field is matched by position to the
 * profile's reply items, and ordinary fields go through processDataItem. The field tagged
 * q1_status is a binary string whose bits set or clear warning alarms, choose the work mode, and
 * set the UPS type and audible flag. The mode decision reads input and output voltage from the
 * realtime map, so it uses whatever values that map holds when the status field is reached.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToWarning;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

import java.util.Map;
import java.util.Objects;

public class Q1CommandParser extends QProtocolCommandParser {

    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {

        try {
            Map<String, String> upsData = deviceData.getRealtime();
            for (int i = 0; i < items.length; i++) {
                // The profile must list at least as many reply items as the reply has fields, or
                // get(i) throws.
                QDataItem qDataItem = profile.getReplyData().get(i);
                if ("q1_status".equals(qDataItem.getTag().name())) {
                    // The field is base 2, so "00010000" gives 16, which is 0x10.
                    int status = Integer.parseInt(items[i], 2);
                    // Every Q1 warning is rewritten on each poll: alarms whose bit is set are
                    // raised and the rest are cleared.
                    for (BitToWarning warning : BitToWarning.getQ1Warnings()) {
                        if ((status & warning.getBit()) != 0) {
                            EventHandler.setAlarm(warning.getEventCode(), deviceData);
                        } else {
                            EventHandler.clearAlarm(warning.getEventCode(), deviceData);
                        }
                    }

                    WorkMode mode = WorkMode.LineMode;
                    Float inVolt1 = DataUtils.getFloatData(DataTag.inputVolt1, upsData);
                    Float outVolt1 = DataUtils.getFloatData(DataTag.outputVolt1, upsData);

                    // Checks run in priority order and the first match wins. An output below 20
                    // means shutdown whatever bits are set; after that come fault 0x10, battery
                    // test 0x04, regulation 0x20 and battery 0x80. With none of these, the mode
                    // stays LineMode.
                    if (Objects.nonNull(outVolt1) && outVolt1 < 20) {
                        mode = WorkMode.ShutdownMode;
                    } else if ((status & 0x10) != 0) {
                        mode = WorkMode.FaultMode;
                    } else if ((status & 0x04) != 0) {
                        // A battery test is in progress.
                        mode = WorkMode.BatteryTestMode;
                    } else if ((status & 0x20) != 0) {
                        // Bit 5. Voltage regulation is active; boost or buck follows from input vs output voltage.
                        if (Objects.nonNull(inVolt1) && Objects.nonNull(outVolt1)) {
                            // For example, input 200 and output 230 gives BoostMode, and equal
                            // voltages give BuckMode. If either voltage is absent, the mode stays
                            // LineMode.
                            if (inVolt1 < outVolt1) {
                                mode = WorkMode.BoostMode;
                            } else {
                                mode = WorkMode.BuckMode;
                            }
                        }
                    } else if ((status & 0x80) != 0) {
                        // Bit 7. No voltage means the UPS has switched to battery mode.
                        mode = WorkMode.BatteryMode;
                    }
                    DataHandler.setMode(mode.getId(), deviceData);

                    // This alarm follows the chosen mode and not bit 0x04 directly, so a test bit
                    // outranked by shutdown or fault leaves the alarm cleared.
                    if (mode.getId() == WorkMode.BatteryTestMode.getId()) {
                        EventHandler.setAlarm(EventCode.BatteryTestInProgress, deviceData);
                    } else {
                        EventHandler.clearAlarm(EventCode.BatteryTestInProgress, deviceData);
                    }

                    // Bit 0x08 stores upsType 1; without it upsType is 2.
                    if ((status & 0x08) != 0) {
                        DataUtils.saveData(DataTag.upsType, 1, deviceData);
                    } else {
                        DataUtils.saveData(DataTag.upsType, 2, deviceData);
                    }

                    // Bit 0x01 maps directly to enableAudible as 1 or 0.
                    if ((status & 0x01) != 0) {
                        DataUtils.saveData(DataTag.enableAudible, 1, deviceData);
                    } else {
                        DataUtils.saveData(DataTag.enableAudible, 0, deviceData);
                    }

                } else {
                    processDataItem(deviceData, qDataItem, items[i], profile);
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            // Only IllegalAccessException is turned into false here; a status field that is not
            // binary throws past this method to the caller.
            return false;
        }
    }
}
