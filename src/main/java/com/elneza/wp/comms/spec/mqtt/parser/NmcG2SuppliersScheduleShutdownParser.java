/*
 * Handles a supplier schedule payload. The supplier id is the second-to-last topic segment, so
 * "mbdetnrs/2.0/powerService/suppliers/3/schedule" gives "3". That id is compared with the ids
 * NmcG2SuppliersParser stored in the inner map. On a match, "delayBeforePowerDown" is written as
 * text to the matching realtime tag and an NmcShutdownDelayUpdateEvent is published through the
 * Spring context. Until the suppliers list has been parsed, no id matches and nothing is recorded.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.event.device.NmcShutdownDelayUpdateEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SuppliersScheduleShutdownParser {
    public static void parse(String topic, JsonNode data, DeviceData deviceData) {
        String[] arr = topic.split("[/]");
        String id = arr[arr.length - 2];

        int delayBeforePowerDown = data.get("delayBeforePowerDown").asInt();
        NmcShutdownDelayUpdateEvent event = new NmcShutdownDelayUpdateEvent();
        // The master id is compared first, then Ls1, then Ls2, so an id stored under more than one
        // key updates only the first tag matched.
        if (id.equals(deviceData.getInnerMap().get(DataTag.supplierMasterId.name()))) {
            deviceData.getRealtime().put(DataTag.nmcMasterShutdownDelay.name(), String.valueOf(delayBeforePowerDown));
            event.setTagName(DataTag.nmcMasterShutdownDelay.name());
        } else if (id.equals(deviceData.getInnerMap().get(DataTag.supplierLs1Id.name()))) {
            deviceData.getRealtime().put(DataTag.nmcLs1ShutdownDelay.name(), String.valueOf(delayBeforePowerDown));
            event.setTagName(DataTag.nmcLs1ShutdownDelay.name());
        } else if (id.equals(deviceData.getInnerMap().get(DataTag.supplierLs2Id.name()))) {
            deviceData.getRealtime().put(DataTag.nmcLs2ShutdownDelay.name(), String.valueOf(delayBeforePowerDown));
            event.setTagName(DataTag.nmcLs2ShutdownDelay.name());
        }
        // Only one of the three matches sets the tag name, so an id that matches none publishes no
        // event.
        if(StringUtils.isNotBlank(event.getTagName())) {
            event.setValue(delayBeforePowerDown);
            event.setDeviceId(deviceData.getAssetDeviceDao().getId());
            SpringUtil.getApplicationContext().publishEvent(event);
        }
    }
}
