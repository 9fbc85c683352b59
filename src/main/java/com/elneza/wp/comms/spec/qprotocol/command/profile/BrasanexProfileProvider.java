/*
 * Loads every JSON command profile in the "protocol/brasanex/" resource folder into a static map
 * keyed by command ID, and looks profiles up from it. init must run before getProfile, or lookups
 * return null. A file that fails to convert is logged and skipped without stopping the others. If
 * two files share an ID, the one read later replaces the earlier.
 */
package com.elneza.wp.comms.spec.qprotocol.command.profile;

import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.core.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BrasanexProfileProvider {
    private static Map<CommandID, CommandProfile> profileMap = new HashMap<>();

    private BrasanexProfileProvider() {}

    public static void init() {
        try {
            List<String> fileContents  = ResourceUtils.readFileContentsFromFolder("protocol/brasanex/");
            log.debug("Brasanex Profile size:" + fileContents.size());

            for(String fileContent : fileContents){
                try {
                    CommandProfile commandProfile = JSONUtil.toBean(fileContent, CommandProfile.class);
                    profileMap.put(commandProfile.getId(), commandProfile);
                }catch(Exception e){
                    log.error("Parse brasanex protocol error. \nFile content: {}\nerror.", fileContent, e);
                }
            }

        } catch (Exception e) {
            // Reached only when the folder itself cannot be read; the map then keeps whatever it
            // held before.
            log.error("Parse brasanex command profile error: {}", e.toString());
        }
    }

    public static CommandProfile getProfile(CommandID commandID) {
        try {
            // A HashMap returns null for an unknown ID, so callers must handle a missing profile.
            return profileMap.get(commandID);
        } catch (Exception e) {
            return null;
        }
    }
}
