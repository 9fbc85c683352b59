/*
 * Stores a per-module reply: field 1 picks the module by address, and fields from index 2 on are
 * converted and saved into that module's map.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import cn.hutool.core.map.MapUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class WA3A3CommandParser extends QProtocolCommandParser {

    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            int address = Integer.parseInt(items[1]);
            Map<String, String> moduleData = deviceData.getModuleData().get(address);
            // Returns false if the module has no map or an empty one; a non-numeric address throws
            // NumberFormatException to the caller.
            if (MapUtil.isEmpty(moduleData)) return false;
            for (int i = 2; i < items.length; i++) {
                QDataItem qDataItem = profile.getReplyData().get(i);
                processDataItem(moduleData, qDataItem, items[i],deviceData);
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }
}
