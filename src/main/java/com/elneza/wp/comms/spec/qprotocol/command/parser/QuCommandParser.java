/*
 * Parses a reply for one module: field 1 is the module address, and the later fields are stored in
 * that module's map. The module's stored mode then sets or clears its ModuleFail alarm under that
 * address.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import cn.hutool.core.map.MapUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QuCommandParser extends QProtocolCommandParser {
    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            int address = Integer.parseInt(items[1]);
            Map<String, String> moduleData = deviceData.getModuleData().get(address);
            // A missing or empty map returns false without storing anything, so the module's map
            // must already be populated, as WH013A3CommandParser does when it stores a
            // temperature.
            if (MapUtil.isEmpty(moduleData)) return false;
            // Fields 0 and 1 are not stored, and the rest run from last to first.
            for (int i = items.length - 1; i >= 2; i--) {
                QDataItem qDataItem = profile.getReplyData().get(i);
                switch (qDataItem.getTag().name()) {
                    case "q6_fault_code": {
                        handleQ6FaultCode(items[i], moduleData);
                        break;
                    }
                    // Warnings in this reply are skipped, and no per-module alarm is raised from
                    // them.
                    case "q6_warnings":
                        break;
                    default:
                        processDataItem(moduleData, qDataItem, items[i], deviceData);
                        break;
                }
            }

            // Compares the stored mode text with FaultMode's id written as text.
            if (moduleData.get(DataTag.mode.name()).equals(String.valueOf(WorkMode.FaultMode.getId()))) {
                EventHandler.setAlarm(EventCode.ModuleFail, deviceData, null, address);
            } else {
                EventHandler.clearAlarm(EventCode.ModuleFail, deviceData, address);
            }

        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }
}
