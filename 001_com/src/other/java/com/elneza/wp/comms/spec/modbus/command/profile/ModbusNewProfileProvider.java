/*
 * Loads every JSON profile in the protocol/modbus-new/ resource folder into a static map keyed by
 * protocol ID and serves lookups from it. Callers must run init first; until then the map is empty
 * and getProfile returns null.
 */
package com.elneza.wp.comms.spec.modbus.command.profile;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusNewProfileProvider {
    private ModbusNewProfileProvider() {
    }

    private static Map<Integer,ModbusNewCommandProfile> profileMap = new HashMap<>();

    public static void init(){
        try {
            List<String> fileContents = ResourceUtils.readFileContentsFromFolder("protocol/modbus-new/");
            log.debug("Modbus new profile size:" + fileContents.size());
            for (String content : fileContents) {
                try{
                    ModbusNewCommandProfile modbusCommandProfile = JsonUtils.parseJsonObject(content, ModbusNewCommandProfile.class);
                    // A later file with the same protocol ID replaces the earlier entry; a file
                    // that fails to parse is logged and skipped so the rest still load.
                    profileMap.put(modbusCommandProfile.getProtocolId(),modbusCommandProfile);
                }catch (Exception ex){
                    ex.printStackTrace();
                    log.error("Parse modbus new protocol error. \nFile content: " + content+"\nerror:"+ex.toString());
                }
            }
        } catch (Exception e) {
            log.error("Parse modbus new command profile error: " + e.toString());
        }
    }

    public static ModbusNewCommandProfile getProfile(Integer protocolId){
       return profileMap.get(protocolId);
    }

    public static Set<Integer> getKeys(){
        return profileMap.keySet();
    }

    /**
     * Returns the live map, not a copy, so a caller's changes affect every later lookup.
     */
    public static Map<Integer, ModbusNewCommandProfile> getProfileMap() {
        return profileMap;
    }
}
