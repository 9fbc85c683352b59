/*
 * Updates one module's stored values from a reply and then sets or clears that module's ModuleFail
 * alarm. The module number is in the second field. Each later field goes through the inherited
 * processDataItem, except the fault-code field, which handleQ6FaultCode handles. The module's map
 * must already exist in DeviceData: WH013A3CommandParser creates it when it finds the module
 * present.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模块参数命令解析
 */
public class QuCommandParser extends QProtocolCommandParser {
    private static final Logger log = LoggerFactory.getLogger(QuCommandParser.class);

    @Override
    public boolean parseCommand(String[] items, CommandProfile commandProfile, DeviceData deviceData) {
        int moduleNo;
        try {
            // Index 0 is not read; reply position i is paired with profile reply item i.
            moduleNo = Integer.parseInt(items[1]);
            Map<String, String> moduleData = deviceData.getModuleData().get(moduleNo);
            if (moduleData == null) {
                return false;
            }
            QDataItem item;
            // Walks from the last field down to index 2; the default label, though written first,
            // still runs only for tags that no case names.
            for (int i = items.length - 1; i >= 2; i--) {
                item = commandProfile.getReplyData().get(i);
                switch (item.getTag().name()) {
                    default:
                        processDataItem(moduleData, item, items[i], deviceData);
                        break;
                    case "q6_fault_code":
                        handleQ6FaultCode(items[i], moduleData);
                        break;
                    case "q6_warnings":
                        break;
                }
            }
            // The mode is compared as text: a stored value equal to the FaultMode id string raises
            // ModuleFail for moduleNo, and any other mode clears it; both paths report success.
            if (moduleData.get(DataTag.mode.name()).equals(String.valueOf(WorkMode.FaultMode.getId()))){
                EventHandler.setAlarm(EventCode.ModuleFail, deviceData,null,moduleNo);
                return true;
            } else {
                EventHandler.clearAlarm(EventCode.ModuleFail, deviceData,moduleNo);
                return true;
            }
        } catch (IllegalAccessException e) {
            return false;
        }
    }


}
