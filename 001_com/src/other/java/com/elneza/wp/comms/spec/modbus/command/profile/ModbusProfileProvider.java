/*
 * Uses the same load-then-lookup scheme keyed by ModbusCommandID: init parses each JSON file under
 * protocol/modbus/ and stores it under its ID. getProfile returns null before init, for an ID no
 * file defines, or when that file failed to parse.
 */
package com.elneza.wp.comms.spec.modbus.command.profile;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusProfileProvider {
    private static Map<ModbusCommandID, ModbusCommandProfile> profileMap;
    static {
        profileMap = new HashMap<>();
    }
    private ModbusProfileProvider() {
    }

    public static void init() {
        try {
            List<String> fileContents = ResourceUtils.readFileContentsFromFolder("protocol/modbus/");
            log.debug("Modbus Profile size:" + fileContents.size());
            for (String content : fileContents) {
                try {
                    ModbusCommandProfile modbusCommandProfile = JsonUtils.parseJsonObject(content, ModbusCommandProfile.class);
                    // Duplicate IDs overwrite earlier entries, and calling init again re-reads the
                    // folder without dropping entries already loaded.
                    profileMap.put(modbusCommandProfile.getId(), modbusCommandProfile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    log.error("Parse modbus protocol error. \nFile content: " + content + "\nerror:" + ex.toString());
                }
            }
        } catch (Exception e) {
            // Catches failures outside the per-file parse, such as reading the folder; the map
            // keeps whatever it already held.
            log.error("Parse modbus command profile error: " + e.toString());
        }
    }

    public static ModbusCommandProfile getProfile(ModbusCommandID modbusCommandID) {
        return profileMap.get(modbusCommandID);
    }
}
