/*
 * Records up to three power supplier ids from a suppliers list payload in the device's inner map,
 * where NmcG2SuppliersScheduleShutdownParser later looks them up. Each id is the last "/" segment
 * of a member's "@id", so "mbdetnrs/2.0/powerService/suppliers/3" yields "3".
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SuppliersParser {
    public static void parse(JsonNode data, DeviceData deviceData) {

        // A count of zero or below stops here. A missing "members@count" key throws before the try
        // block, so that exception reaches the caller.
        int count = data.get("members@count").asInt();
        if (count <= 0) {
            return;
        }
        // If members holds fewer entries than count, get(i) yields null and the exception is
        // logged here. Ids stored before that point remain.
        try{
            JsonNode members = data.get("members");
            for (int i = 0; i < count; i++) {
                JsonNode node = members.get(i);
                String value = node.get("@id").asText();
                String[] arr = value.split("[/]");
                // Position decides the key: index 0 goes to supplierMasterId, 1 to supplierLs1Id
                // and 2 to supplierLs2Id. Members after the third are read but not stored.
                if (i==0) {
                    deviceData.getInnerMap().put(DataTag.supplierMasterId.name(), arr[arr.length - 1]);
                } else if (i==1){
                    deviceData.getInnerMap().put(DataTag.supplierLs1Id.name(), arr[arr.length - 1]);
                } else if (i==2) {
                    deviceData.getInnerMap().put(DataTag.supplierLs2Id.name(), arr[arr.length - 1]);
                }
            }
        } catch (Exception e) {
            log.error("members parse error.", e);
        }
    }
}
