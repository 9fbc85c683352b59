/*
 * Builds communication info for the network card from a discovery response map held as nested
 * JSON. It reads the name, identity fields, the first server certificate and the MQTT-over-TLS
 * endpoint. On any exception it logs the whole map and returns null instead of a partial result.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.spec.mqtt.model.rest.NmcG2CommInfo;

import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2RestCommParser {

    public static NmcG2CommInfo parse(@SuppressWarnings("rawtypes") Map map) {
        try {
            NmcG2CommInfo response = new NmcG2CommInfo();
            JSONObject root = new JSONObject(map);
            response.setName(JsonUtils.getString(root, "name"));
            response.setUuid(JsonUtils.getString(root, "identification.uuid"));
            response.setSerialNumber(
                    JsonUtils.getString(root, "identification.serialNumber"));
            response.setServerCertificate(
                    JsonUtils.getStringFromArrayPath(
                            root, "certificates.members", 0, "server"));
            response.setType(JsonUtils.getString(root, "identification.type"));
            // 8883 is the standard MQTT-over-TLS port. It is kept, with a null server name, when
            // no mqtts protocol entry is listed.
            int port = 8883;
            String serverName = null;
            Object obj = root.getByPath("protocols.members");
            if (obj != null && (obj instanceof JSONArray)) {
                JSONArray members = (JSONArray) obj;
                Object protocolObj = null;
                // The loop does not stop at a match, so if several entries use mqtts, the last one
                // sets the port and host.
                for (Object o : members) {
                    JSONObject node = new JSONObject(o);
                    protocolObj = node.get("protocol");
                    if (protocolObj != null && "mqtts".equals(protocolObj.toString())) {
                        Object portObj = node.get("port");
                        // A missing or non-numeric port, or a missing host, in an mqtts entry
                        // throws here, and the catch then returns null for the whole response.
                        port = Integer.parseInt(portObj.toString());
                        serverName = node.get("host").toString();
                    }
                }
            }
            response.setMqttPort(port);
            response.setServerName(serverName);
            return response;
        } catch (Exception e) {
            log.error(" Parse MQTT Discover result error: " + JsonUtils.objectToJsonString(map));
            return null;
        }
    }
}
