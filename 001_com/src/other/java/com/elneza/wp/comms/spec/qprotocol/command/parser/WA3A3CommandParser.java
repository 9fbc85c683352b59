/*
 * Copies every field from index 2 onward of a module reply into that module's data map, pairing
 * each position with the profile reply item of the same index. It returns false when the module
 * number in items[1] has no map yet, or when processDataItem throws IllegalAccessException; fields
 * stored before the throw stay stored.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解析模块数据
 */
public class WA3A3CommandParser extends QProtocolCommandParser {
    private static final Logger log = LoggerFactory.getLogger(WA3A3CommandParser.class);

    @Override
    public boolean parseCommand(String[] items, CommandProfile commandProfile, DeviceData deviceData) {
        int moduleNo;
        try {
            moduleNo = Integer.parseInt(items[1]);
            Map<String, String> moduleData = deviceData.getModuleData().get(moduleNo);
            if (moduleData == null) {
                return false;
            }
            QDataItem item;
            for (int i = 2; i < items.length; i++) {
                item = commandProfile.getReplyData().get(i);
                processDataItem(moduleData, item, items[i], deviceData);
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }


}
