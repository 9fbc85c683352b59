package com.elneza.wp.comms.spec.qprotocol.command.parser;

import cn.hutool.core.util.ObjectUtil;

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

import java.util.List;
import java.util.Map;

/**
 * Parses the Q1 status reply, handling fields in reply order and passing all but q1_status to the
 * inherited processDataItem. The q1_status field is a binary bit string. It drives the warning
 * alarms, the derived work mode, the test-in-progress alarm, the UPS type and the audible flag.
 * Mode derivation reads inputVolt1 and outputVolt1 from the realtime map. It therefore uses
 * whatever those tags hold when the status field is reached: values stored from earlier fields of
 * this reply, or from a previous poll if the voltage fields come after the status field.
 */
public class Q1CommandParser extends QProtocolCommandParser {

    @Override
    public boolean parseCommand(String[] responseParams, CommandProfile profile, DeviceData deviceData) {
        try {
            Map upsData = deviceData.getRealtime();
            for (int index = 0; index < responseParams.length; index++) {
                QDataItem dataItem = (QDataItem) profile.getReplyData().get(index);
                switch (dataItem.getTag().name()) {
                    case "q1_status":
                        // Radix 2. For example, "00100101" gives 0x25, with bits 0x01, 0x04 and
                        // 0x20 set. Any character other than 0 or 1 throws NumberFormatException.
                        int iStatus = Integer.parseInt(responseParams[index], 2);
                        List<BitToWarning> bitToWarnings = BitToWarning.getQ1Warnings();
                        // Each warning in the table is either set or cleared, so an alarm from the
                        // previous reply clears once its bit drops.
                        for (BitToWarning warning : bitToWarnings) {
                            if ((iStatus & warning.getBit()) != 0) {
                                EventHandler.setAlarm(warning.getEventCode(), deviceData);
                            } else {
                                EventHandler.clearAlarm(warning.getEventCode(), deviceData);
                            }
                        }
                        // The mode is chosen by priority: output below 20 gives shutdown, then
                        // fault (0x10), battery test (0x04), boost/buck (0x20), battery (0x80),
                        // and otherwise line. For example, 0x25 with an output of 230 gives
                        // BatteryTestMode even though 0x20 is also set.
                        WorkMode m = WorkMode.LineMode;
                        Float inVolt1 = DataUtils.getFloatData(DataTag.inputVolt1, upsData);
                        Float outVolt1 = DataUtils.getFloatData(DataTag.outputVolt1, upsData);
                        // A missing output voltage skips the shutdown check and falls through to
                        // the status bits.
                        if (outVolt1 != null && outVolt1 < 20f) {
                            m = WorkMode.ShutdownMode;
                        } else if ((iStatus & 0x0010) != 0) {
                            m = WorkMode.FaultMode;
                        } else if ((iStatus & 0x0004) != 0) {
                            m = WorkMode.BatteryTestMode;
                        } else if ((iStatus & 0x0020) != 0) {
                            // If either voltage is missing, the mode stays LineMode. An input
                            // below the output gives boost, for example 200 against 230. An equal
                            // or higher input gives buck.
                            if (ObjectUtil.hasEmpty(inVolt1, outVolt1)) {
                                m = WorkMode.LineMode;
                            } else if (inVolt1 < outVolt1) {
                                m = WorkMode.BoostMode;
                            } else {
                                m = WorkMode.BuckMode;
                            }
                        } else if ((iStatus & 0x0080) != 0) {
                            m = WorkMode.BatteryMode;
                        }
                        DataHandler.setMode(m.getId(), deviceData);
                        // This alarm follows the chosen mode, so it is set only when battery test
                        // won over the higher-priority cases, not merely whenever bit 0x04 is set.
                        if (m.getId() == WorkMode.BatteryTestMode.getId()) {
                            EventHandler.setAlarm(EventCode.BatteryTestInProgress, deviceData);
                        } else {
                            EventHandler.clearAlarm(EventCode.BatteryTestInProgress, deviceData);
                        }
                        // Bit 0x08 selects upsType 1. Its absence stores 2.
                        if ((iStatus & 0x0008) != 0) {
                            DataUtils.saveData(DataTag.upsType, 1, deviceData);
                        } else {
                            DataUtils.saveData(DataTag.upsType, 2, deviceData);
                        }
                        if ((iStatus & 0x0001) != 0) {
                            DataUtils.saveData(DataTag.enableAudible, 1, deviceData);
                        } else {
                            DataUtils.saveData(DataTag.enableAudible, 0, deviceData);
                        }
                        break;
                    default:
                        processDataItem(deviceData, dataItem, responseParams[index], profile);
                }
            } // end for
            return true;
        } catch (IllegalAccessException ex) {
            return false;
        }
    }

}
