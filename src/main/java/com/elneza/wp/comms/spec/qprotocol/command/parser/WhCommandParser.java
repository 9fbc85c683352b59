/*
 * Parses a WH-model Q1 reply by first taking the model, the input source count and the input and
 * output phase counts from fixed positions. It then masks positions 16 to 45 with 'x' before the
 * inherited validation and parse split the rest into items. The phase counts are each read in
 * their own try block, so a non-digit there is logged and the parse carries on. After the default
 * item parsing, parseCommand derives the rated battery voltage from the data just saved.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.util.DataUtils;

import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

/**
 * This is a special Q1 parser for WH model.
 * Adds inputSourceNumber, inputPhaseNumber and outputPhaseNumber from the reply data.
 */
@Slf4j
public class WhCommandParser extends QProtocolCommandParser {
    
    @Override
    public boolean parse(byte[] b, CommandProfile commandProfile, DeviceData deviceData) {
        String strData = new String(b, StandardCharsets.UTF_8);
        if (strData.length() < commandProfile.getReplyMinLength())
            return false;
        int inputSourceNumber = 1;
        // The source flag is read from the raw byte before it is overwritten by the mask; any
        // character other than '2' counts as one source.
        if ( b[41] == (byte)'2')
            inputSourceNumber = 2;
        // modify origin reply data, mask interval 16~46 with 'x'
        for (int i = 16; i < 46; i++) {
            b[i] = (byte) 'x';
        }
        if (isInvalid(b, commandProfile)) return false;
        // strData was decoded before masking, so these substrings return the original text even
        // though b now holds 'x' there.
        String model = strData.substring(16, 41).trim();
        DataHandler.setModel(model, deviceData);
        DataUtils.saveData(DataTag.inputSourceNumber, inputSourceNumber, deviceData);  // 1 Single source, 2 Dual Source

        try {
            // input phase number at position 43
            Integer inputPhaseNumber = Integer.parseInt(strData.substring(43, 44));
            DataUtils.saveData(DataTag.inputPhaseNumber, inputPhaseNumber, deviceData);
        } catch (Exception e) {
            log.error("Get inputPhaseNumber from strData={} error.", strData, e);
        }

        try {
            // output phase number at position 45
            Integer outputPhaseNumber = Integer.parseInt(strData.substring(45, 46));
            DataUtils.saveData(DataTag.outputPhaseNumber, outputPhaseNumber, deviceData);
        } catch (Exception e) {
            log.error("Get outputPhaseNumber from strData={} error.", strData, e);
        }

        return super.parse(b, commandProfile, deviceData);
    }

    @Override
    public boolean parseCommand(String[] itemValues, CommandProfile commandProfile, DeviceData deviceData) {
        boolean result = defaultParser(itemValues, commandProfile, deviceData);
        // Runs after defaultParser so the calculation can use the values that call just stored,
        // whatever its result.
        DataHandler.calculateRatingBatVolt(deviceData);
        return result;
    }

}
