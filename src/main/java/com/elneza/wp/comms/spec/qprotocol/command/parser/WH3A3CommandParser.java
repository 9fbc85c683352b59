/*
 * Parses a WH3A3 Q1 reply in two stages. parse first reads the model text and the system capacity
 * from fixed character positions, and overwrites that region of the raw bytes with 'x'. It then
 * hands the masked bytes to the inherited validation and parse, which split them into item values
 * and call parseCommand. parseCommand pairs each value with the profile's reply item at the same
 * index. It turns the "ups_info" item into alarms and phase counts and passes every other item to
 * the generic handler.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

import java.nio.charset.StandardCharsets;

/**
 * This is a special Q1 parser for WH3A3 model.
 * sys capacity is parsed from reply data.
 */
public class WH3A3CommandParser extends QProtocolCommandParser {

    @Override
    public boolean parse(byte[] b, CommandProfile commandProfile, DeviceData deviceData) {
        // The string is decoded before the masking loop, so the model and capacity substrings
        // below still read the original characters.
        String strData = new String(b, StandardCharsets.UTF_8);
        if (strData.length() < commandProfile.getReplyMinLength())
            return false;
        
        // Use substring() method to truncate the model field.
        String model = strData.substring(13, 27).trim();
        
        // modify origin reply data, mask interval 13~43 with 'x'
        for (int i = 13; i < 43; i++) {
            b[i] = (byte) 'x';
        }
        // Validation and the base parse only see the masked bytes, so the free text at positions
        // 13 to 42 never reaches the item splitter; the profile's minimum length must cover index
        // 43 for the masking and reads to stay in range.
        if (isInvalid(b, commandProfile)) return false;
        DataHandler.setModel(model, deviceData);
        // Get the sys capacity from reply data interval 40~43.
        Integer sysCapacity = Integer.parseInt(strData.substring(40, 43)) * 1000;
        // Three digits are scaled to VA, for example "030" at positions 40 to 42 gives 30 * 1000 =
        // 30000.
        DataUtils.saveData(DataTag.ratingVa, sysCapacity, deviceData);
       
        // Input phases are always saved as 3 for this model, both here and again in parseCommand.
        DataUtils.saveData(DataTag.inputPhaseNumber, 3, deviceData);
        
        return super.parse(b, commandProfile, deviceData);
        
    }

    @Override
    public boolean parseCommand(String[] itemValues, CommandProfile commandProfile, DeviceData deviceData) {
        try {
            for (int i = 0; i < itemValues.length; i++) {
                QDataItem dataItem = commandProfile.getReplyData().get(i);

                // get Ups information
                if ("ups_info".equals(dataItem.getTag().name())) {
                    // The item is a binary digit string, for example "101" gives 5: bit 2 sets the
                    // maintenance bypass alarm, bit 1 clears BypassNoOutput, and bit 0 makes the
                    // output three-phase.
                    int value = Integer.parseInt(itemValues[i], 2);
                    
                    // check bit2: maintenance bypass mode
                    if ((value & 0x04) != 0) {
                        EventHandler.setAlarm(EventCode.OnMaintenanceBypass, deviceData);
                    } else 
                        EventHandler.clearAlarm(EventCode.OnMaintenanceBypass, deviceData);
                    
                    // check bit1: Bypass not output
                    if ((value & 0x02) != 0) {
                        EventHandler.setAlarm(EventCode.BypassNoOutput, deviceData);
                    } else 
                        EventHandler.clearAlarm(EventCode.BypassNoOutput, deviceData);


                    DataUtils.saveData(DataTag.inputPhaseNumber, 3, deviceData);
                    if ((value & 0x01) != 0)
                        DataUtils.saveData(DataTag.outputPhaseNumber, 3, deviceData);
                    else 
                        DataUtils.saveData(DataTag.outputPhaseNumber, 1, deviceData);   
                } else {
                    // Items are matched to profile entries by position, so itemValues must not be
                    // longer than the profile's reply list.
                    processDataItem(deviceData, dataItem, itemValues[i], commandProfile);
                }
            }

            return true;
        }catch(IllegalAccessException e) {
            // Only an IllegalAccessException from processDataItem becomes a false result; a parse
            // stops at the first such failure, and earlier items stay saved.
            return false;
        }
    }
}
