/*
 * Loads each JSON file under protocol/modbus-new/ into a ModbusNewCommandProfile and serves them
 * from a static map keyed by protocolId. Until init runs the map is empty and getProfile returns
 * null.
 */
package com.elneza.wp.comms.spec.modbus.command.profile;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ModbusNewProfileProvider {

    private static Map<Integer, ModbusNewCommandProfile> profileMap = new HashMap<>();

    public static void init() {
        try {
            // A failure reading the folder is only logged and leaves the map as it was.
            List<String> fileContents = ResourceUtils.readFileContentsFromFolder("protocol/modbus-new/");
            log.debug("Modbus new profile size:" + fileContents.size());
            for (String content : fileContents) {
                try {
                    ModbusNewCommandProfile modbusCommandProfile = JsonUtils.parseJsonObject(content, ModbusNewCommandProfile.class);
                    // A repeated protocolId replaces the earlier profile; a file that fails to
                    // parse is logged and skipped, and a second init call adds to the map without
                    // clearing it.
                    profileMap.put(modbusCommandProfile.getProtocolId(), modbusCommandProfile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    log.error("Parse modbus new protocol error. \nFile content: " + content + "\nerror:" + ex.toString());
                }
            }
        } catch (Exception e) {
            log.error("Parse modbus new command profile error: " + e.toString());
        }
    }

    public static ModbusNewCommandProfile getProfile(Integer protocolId) {
        return profileMap.get(protocolId);
    }

    /**
     * Returns the map's live key view, which reflects any later init calls.
     */
    public static Set<Integer> getKeys() {
        return profileMap.keySet();
    }

    public static Map<Integer, ModbusNewCommandProfile> getProfileMap() {
        return profileMap;
    }
}
