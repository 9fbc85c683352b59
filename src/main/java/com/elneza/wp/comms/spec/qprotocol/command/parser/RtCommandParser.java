/*
 * Parses the rating reply, which carries a free-text model name at characters 13 to 42. parse
 * lifts the name out, masks it, validates the reply, stores the model and then runs the normal
 * parse path. parseCommand splits packed fields such as the phase counts and stores the rating
 * values, some into the setting map as well.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

import java.nio.charset.StandardCharsets;

public class RtCommandParser extends QProtocolCommandParser {

    @Override
    public boolean parse(byte[] replyData, CommandProfile profile, DeviceData deviceData) {
        String strData = new String(replyData, StandardCharsets.UTF_8);
        if (strData.length() < profile.getReplyMinLength()) {
            return false;
        }
        // Takes characters 13 up to but not including 43, 30 in all, and trims them.
        String model = strData.substring(13, 43).trim();
        // mask the model field so it passes validation
        for (int i = 13; i < 43; i++) {
            // Writes into the caller's array, so after this call the model bytes in replyData read
            // as 'x'.
            replyData[i] = 'x';
        }
        // Validation runs here so the model is stored only for a valid reply, and it runs again
        // inside super.parse.
        if (isInvalid(replyData, profile)) {
            return false;
        }
        DataHandler.setModel(model, deviceData);
        return super.parse(replyData, profile, deviceData);
    }

    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            for (int i = 0; i < items.length; i++) {
                QDataItem qDataItem = profile.getReplyData().get(i);
                switch (qDataItem.getTag()) {
                    case source_number:
                        // Only the first character counts, so "3" and "3x" both store 3.
                        DataUtils.saveData(DataTag.inputSourceNumber, Integer.parseInt(items[i].substring(0, 1)), deviceData);
                        break;
                    case phase_number:
                        // Character 0 is the input count and character 2 the output count, so
                        // "3/1" stores input 3 and output 1.
                        DataUtils.saveData(DataTag.inputPhaseNumber, Integer.parseInt(items[i].substring(0, 1)), deviceData);
                        DataUtils.saveData(DataTag.outputPhaseNumber, Integer.parseInt(items[i].substring(2, 3)), deviceData);
                        break;
                    case ratingVolt:
                    case ratingFreq:
                        // Both rating values are always saved normally, and when setting the
                        // rating frequency is supported they are also converted into the setting
                        // map.
                        if (DataHandler.isSupportRatingFreqSet(deviceData)) {
                            processDataItem(deviceData.getSetting(), qDataItem, items[i], deviceData);
                        }
                        processDataItem(deviceData, qDataItem, items[i], profile);
                        break;
                    case ratingBatVoltPerUnit:
                        processDataItem(deviceData, qDataItem, items[i], profile);
                        // Called only after the per-unit value has been saved.
                        DataHandler.calculateRatingBatVolt(deviceData);
                        break;
                    default:
                        processDataItem(deviceData, qDataItem, items[i], profile);
                        break;
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }

}
