/*
 * Loads each JSON file under protocol/modbus/ into a ModbusCommandProfile and serves them from a
 * static map keyed by ModbusCommandID, following the same init-then-lookup pattern as the
 * new-profile provider.
 */
package com.elneza.wp.comms.spec.modbus.command.profile;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ModbusProfileProvider {

    private static Map<ModbusCommandID, ModbusCommandProfile> profileMap =
            new HashMap<ModbusCommandID, ModbusCommandProfile>();

    public static void init() {
        try {
            List<String> fileContents = ResourceUtils.readFileContentsFromFolder("protocol/modbus/");
            log.debug("Modbus Profile size:" + fileContents.size());
            for (String content : fileContents) {
                try {
                    ModbusCommandProfile modbusCommandProfile = JsonUtils.parseJsonObject(content, ModbusCommandProfile.class);
                    // Each profile's own id becomes its key, so two files with the same id leave
                    // only the later one; a parse failure skips just that file.
                    profileMap.put(modbusCommandProfile.getId(), modbusCommandProfile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    log.error("Parse modbus protocol error. \nFile content: " + content + "\nerror:" + ex.toString());
                }
            }
        } catch (Exception e) {
            log.error("Parse modbus command profile error: " + e.toString());
        }
    }

    /**
     * Returns null for an id with no loaded profile, including every id before init runs.
     */
    public static ModbusCommandProfile getProfile(ModbusCommandID modbusCommandID) {
        return profileMap.get(modbusCommandID);
    }
}
