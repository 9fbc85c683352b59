/*
 * Reads a rating reply. It checks the reply length, takes the model text from characters 13–42 and
 * overwrites those bytes with 'x' before validation. It stores the model only if validation
 * passes, then hands the masked bytes to the parent parser. parseCommand pairs each field with the
 * profile item at the same index and picks its handling by that item's tag.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

public class RtCommandParser extends QProtocolCommandParser {

    @Override
    public boolean parse(byte[] replyData, CommandProfile commandProfile, DeviceData deviceData) {
        String strData = new String(replyData);
        if (strData.length() < commandProfile.getReplyMinLength()) {
            return false;
        }

        // Needs at least 43 characters, so this relies on getReplyMinLength() being 43 or more.
        String model = strData.substring(13, 43).trim();
        // Writes into the caller's array, so the 'x' bytes also reach isValid and super.parse.
        for (int i = 13; i < 43; i++) {
            replyData[i] = 'x';
        } // mask the model field before validation
        if (!isValid(replyData, commandProfile)) {
            return false;
        }

        DataHandler.setModel(model, deviceData);

        return super.parse(replyData, commandProfile, deviceData);
    }

    @Override
    public boolean parseCommand(String[] dataArray, CommandProfile commandProfile, DeviceData deviceData) {

        try {
            for (int i = 0; i < dataArray.length; i++) {
                // Field i is paired with profile item i, so the profile needs at least as many
                // items as there are fields.
                QDataItem dataItem = commandProfile.getReplyData().get(i);
                switch (dataItem.getTag()) {
                    case ratingVolt:
                    case ratingFreq:
                        // Ratings are also copied into the settings object when the device
                        // supports setting them; the main value is always stored.
                        if (DataHandler.isSupportRatingFreqSet(deviceData)) {
                            processDataItem(deviceData.getSetting(), dataItem, dataArray[i], deviceData);
                        }
                        processDataItem(deviceData, dataItem, dataArray[i], commandProfile);
                        break;
                    case ratingBatVoltPerUnit:
                        processDataItem(deviceData, dataItem, dataArray[i], commandProfile);
                        // Recomputed only after the per-unit value above has been saved.
                        DataHandler.calculateRatingBatVolt(deviceData);
                        break;
                    case source_number:
                        DataUtils.saveData(DataTag.inputSourceNumber,
                            Integer.parseInt(dataArray[i].substring(0, 1)), deviceData);
                        break;
                    case phase_number:
                        // For a field such as "3/1", character 0 gives input phases 3 and
                        // character 2 gives output phases 1.
                        DataUtils.saveData(DataTag.inputPhaseNumber,
                            Integer.parseInt(dataArray[i].substring(0, 1)), deviceData);
                        DataUtils.saveData(DataTag.outputPhaseNumber,
                            Integer.parseInt(dataArray[i].substring(2, 3)), deviceData);
                        break;
                    default:
                        processDataItem(deviceData, dataItem, dataArray[i], commandProfile);
                        break;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
