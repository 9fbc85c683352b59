/*
 * Updates which of 12 modules are present from a digit string in field 1. It keeps each present
 * module's map with its temperature and removes the maps of absent modules. When no module is left
 * it raises NoModuleExist once, clearing realtime data and all alarms first.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import cn.hutool.core.util.BooleanUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import java.util.HashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class WH013A3CommandParser extends QProtocolCommandParser {

    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            for (int i = 0; i < 12; i++) {
                // Module i+1 reads character 11-i, so the rightmost digit is module 1:
                // "000000000012" marks modules 1 and 2 present. A digit from 1 to 8 means the
                // module is present.
                int value = Integer.parseInt(items[1].substring(11 - i, 12 - i));
                if (value > 0 && value < 9) {
                    deviceData.getModuleExist()[i] = true;
                    if (!deviceData.getModuleData().containsKey(i + 1)) {
                        deviceData.getModuleData().put(i + 1, new HashMap<>(1));
                    }
                    // Temperatures also run backwards: module 1 reads field 13 and module 12 reads
                    // field 2, and "25" is stored as "25.0".
                    Float temperature = Float.parseFloat(items[13 - i]);
                    deviceData.getModuleData().get(i + 1).put(DataTag.upsTemperature.name(), String.valueOf(temperature));
                } else {
                    deviceData.getModuleExist()[i] = false;
                    //如果不存在 移除掉 moduleData
                    deviceData.getModuleData().remove(i + 1);
                    EventHandler.clearAlarm(EventCode.ModuleFail,deviceData,i+1);
                }
            }
            if(BooleanUtil.orOfWrap(deviceData.getModuleExist())){
                EventHandler.clearAlarm(EventCode.NoModuleExist,deviceData);
            }else{
                // The alarm check makes the wipe happen only on the first reply with no modules.
                if (!EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.NoModuleExist)) {
                    deviceData.getRealtime().clear();
                    EventHandler.inactiveAllAlarms(deviceData);
                    EventHandler.setAlarm(EventCode.NoModuleExist, deviceData);
                }
            }
            return true;
        } catch (NumberFormatException e) {
            log.error(e.toString());
            return false;
        }
    }
}
