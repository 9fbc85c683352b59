/*
 * Reads which of twelve module slots are occupied and the temperature of each present module, then
 * sets or clears the NoModuleExist alarm. It keeps DeviceData's moduleExist flags and per-module
 * maps in step. Modules are numbered 1 to 12, while moduleExist is indexed 0 to 11.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import cn.hutool.core.util.BooleanUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解析模块温度
 */
public class WH013A3CommandParser extends QProtocolCommandParser {
    private static final Logger log = LoggerFactory.getLogger(WH013A3CommandParser.class);

    @Override
    public boolean parseCommand(String[] items, CommandProfile commandProfile, DeviceData deviceData) {
        try {
            for(int i =0;i<12;i++){
                // items[1] needs at least 12 digit characters, read right to left: slot i uses
                // character 11-i. For "000000000013", module 1 reads '3' and module 2 reads '1',
                // so both are present; only a digit from 1 to 8 counts as present.
                int type = Integer.parseInt(items[1].substring(11-i,12-i));
                if (type>0 && type<9){
                    deviceData.getModuleExist()[i] = true;
                    if (!deviceData.getModuleData().keySet().contains(i+1)){
                        deviceData.getModuleData().put(i+1, new HashMap<>(1));
                    }
                    // Temperatures run in the opposite order: module 1 reads items[13] and module
                    // 12 reads items[2].
                    Float temperature = Float.parseFloat(items[13 - i]);
                    deviceData.getModuleData().get(i+1).put(DataTag.upsTemperature.name(), String.valueOf(temperature));
                }else{
                    deviceData.getModuleExist()[i] = false;
                    deviceData.getModuleData().remove(i+1);
                    EventHandler.clearAlarm(EventCode.ModuleFail,deviceData,i+1);
                }
            }

            if(BooleanUtil.orOfWrap(deviceData.getModuleExist())){
                EventHandler.clearAlarm(EventCode.NoModuleExist,deviceData);
            } else {
                // The reset of realtime data and of all alarms happens only on the poll where
                // NoModuleExist first becomes active, not on every later poll that still finds no
                // modules.
                if (!EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.NoModuleExist)) {
                    deviceData.getRealtime().clear();
                    EventHandler.inactiveAllAlarms(deviceData);
                    EventHandler.setAlarm(EventCode.NoModuleExist,deviceData);
                }
            }
        } catch (NumberFormatException e) {
            // A bad digit stops the loop, and slots already handled keep their new state.
            log.error(e.toString());
            return false;
        }
        return true;
    }


}
