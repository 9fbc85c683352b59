/*
 * Loads command profiles from the JSON resources under protocol/brasanex/ into a static map keyed
 * by command ID, which getProfile then reads. init must run before any lookup; until then
 * getProfile finds nothing and returns null.
 */
package com.elneza.wp.comms.spec.qprotocol.command.profile;

import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.core.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrasanexProfileProvider {
	private static final Logger log = LoggerFactory.getLogger(BrasanexProfileProvider.class);
	private static Map<CommandID, CommandProfile> profileMap = new HashMap<CommandID, CommandProfile>(); 
	
	public static void init(){
		try {
			List<String> fileContents = ResourceUtils.readFileContentsFromFolder("protocol/brasanex/");
			log.info("Brasanex Profile size:" + fileContents.size());
			for(String content : fileContents) {
				// A file that fails to parse is logged and skipped, so the remaining files still
				// load.
				try {
					CommandProfile commandProfile = JSONUtil.toBean(content, CommandProfile.class);
					// A later file with the same ID replaces the earlier profile.
					profileMap.put(commandProfile.getId(), commandProfile);
				} catch (Exception e) {
					e.printStackTrace();
					log.error("Parse brasanex protocol error. \nFile content: " + content + "\nerror:" + e.toString());
				}
			}
		} catch (Exception e) {
			log.error("Parse brasanex command profile error: " + e.toString());
		}
		log.info("profileMap size is " + profileMap.size());
	}

	public static CommandProfile getProfile(CommandID commandID){
		try {
			log.debug("profileMap size: " + profileMap.size());
			// Returns null for an ID that has no loaded profile.
			return profileMap.get(commandID);
		} catch (Exception e) {
			return null;
		}
	}
	
	private BrasanexProfileProvider() {
	}
}
