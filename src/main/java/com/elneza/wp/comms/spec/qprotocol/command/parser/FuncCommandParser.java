/*
 * Turns the reply to the function query into per-function settings. The first reply field is read
 * as a hexadecimal bit mask. Every bit-to-function rule for the device's protocol then writes 1 or
 * 0 to its setting field, so every known function is rewritten on each call.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToFunction;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.util.DataUtils;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FuncCommandParser extends QProtocolCommandParser {

    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {

        try {
            int iFunctions = Integer.parseUnsignedInt(items[0], 16);
            Map<String, String> setting = deviceData.getSetting();
            int protocolId = deviceData.getAssetDeviceDao().getProtocolId();
            List<BitToFunction> bitToFunctions;
            // Protocols 32 and 33 use their own bit list; all others use the common one.
            if (protocolId == ProtocolID.PROTOCOL_AEG1_3 || protocolId == ProtocolID.PROTOCOL_AEG6_10) {
                bitToFunctions = BitToFunction.getBitToFunctionsAeg();
            } else {
                bitToFunctions = BitToFunction.getBitToFunctions();
            }
            for (BitToFunction bitToFunction : bitToFunctions) {
                // For example, a field of 05 gives 5, so rules whose bit is 0x01 or 0x04 store 1
                // and every other listed rule stores 0.
                if ((iFunctions & bitToFunction.getBit()) != 0) {
                    DataUtils.saveData(bitToFunction.getConfigField(), 1, setting, deviceData);
                } else {
                    DataUtils.saveData(bitToFunction.getConfigField(), 0, setting, deviceData);
                }
            }
            return true;
        } catch (Exception e) {
            // A field that is not hexadecimal, an empty reply or any other exception is logged and
            // gives false.
            log.error(e.toString());
            return false;
        }
    }
}
