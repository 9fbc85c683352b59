/*
 * Converts a hexadecimal function-flag reply into on/off device settings. It parses the first
 * reply field, picks a bit table by protocol id, tests each table bit, and writes 1 or 0 for that
 * bit's config field into the device's setting map.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToFunction;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.util.DataUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuncCommandParser extends QProtocolCommandParser {

    private static final Logger log = LoggerFactory.getLogger(FuncCommandParser.class);

    @Override
    public boolean parseCommand(String[] responseParams, CommandProfile profile, DeviceData deviceData) {

        try {
            // Function flags are hexadecimal
            String funcInfo = responseParams[0];
            // For example, "0A" parses to 10, which has bits 0x02 and 0x08 set. Text that is not
            // hex throws here, before any setting is written.
            int iFuncInfo = Integer.parseInt(funcInfo, 16);
            List<BitToFunction> bitToFunctions;
            Map setting = deviceData.getSetting();
            int protocolId = deviceData.getAssetDeviceDao().getProtocolId();
            // Protocol ids 32 and 33 use the Aeg bit table. Every other id uses the default table.
            if (protocolId == 32 || protocolId == 33) {
                bitToFunctions = BitToFunction.getBitToFunctionsAeg();
            } else {
                bitToFunctions = BitToFunction.getBitToFunctions();
            }
            // Every field in the table is written on each reply, so a bit that has dropped resets
            // its setting to 0 instead of leaving an older 1 in place.
            for (BitToFunction bitFun : bitToFunctions) {
                if ((iFuncInfo & bitFun.getBit()) != 0) {
                    DataUtils.saveData(bitFun.getConfigField(), 1, setting, deviceData);
                } else {
                    DataUtils.saveData(bitFun.getConfigField(), 0, setting, deviceData);
                }
            }

            return true;

        } catch (Exception ex) {
            // The profile name is logged first so the exception line below can be tied to its
            // command.
            log.error(profile.getName());
            log.error(ex.toString());
            return false;
        }
    }
}
