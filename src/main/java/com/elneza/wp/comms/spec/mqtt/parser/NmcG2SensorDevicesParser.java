/*
 * Brings the device's sensor list in line with the members reported in one payload. Sensors that
 * are no longer listed have their alarms cleared and are removed. Newly listed ids are added as
 * empty sensors, and sensors present on both sides are kept as they are. The ids come from the
 * last '/' segment of each member's @id.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SensorDevicesParser {
	public static void parse(JsonNode data, DeviceData deviceData) {
		// A missing count field throws here, outside the try, so the error reaches the caller.
		int count = data.get("members@count").asInt();
		// A zero or negative count means no sensors are reported. Alarms of every existing sensor
		// are cleared before the list is emptied.
		if(count<=0) {
			if(CollectionUtils.isNotEmpty(deviceData.getSensors())) {
				for(Sensor sensor : deviceData.getSensors()) {
					EventHandler.clearSensorAlarms(sensor, deviceData);
				}
				deviceData.getSensors().clear();
			}
			return;
		}
		try {
			JsonNode members = data.get("members");
			List<String> sensorIds = new ArrayList<String>();
			// The loop trusts members@count. If fewer members are present, get returns null and
			// the catch logs the error before the list is changed.
			for(int i=0;i<count;i++) {
				JsonNode sensorNode = members.get(i);
		    	String value = sensorNode.get("@id").asText();
		    	String[] arr = value.split("[/]");
		    	// For example, an @id of "a/b/7" yields sensor id "7".
		    	sensorIds.add(arr[arr.length-1]); 
			}
			Iterator<Sensor> it = deviceData.getSensors().iterator();
			List<String> existSensorIds = new ArrayList<String>();
			// Sensors to drop are collected first and removed after the loop, so the list is not
			// changed while it is being iterated.
			List<Sensor> sensorToBeRemoved = new ArrayList<Sensor>();
			while(it.hasNext()) {
				Sensor sensor = it.next();
				if(!sensorIds.contains(sensor.getId())) {
					EventHandler.clearSensorAlarms(sensor, deviceData);
					sensorToBeRemoved.add(sensor);
				}else {
					existSensorIds.add(sensor.getId());
				}
			}
			if(CollectionUtils.isNotEmpty(sensorToBeRemoved)) {
				deviceData.getSensors().removeAll(sensorToBeRemoved);
			}
			// After this step, sensorIds holds only ids that had no matching sensor.
			sensorIds.removeAll(existSensorIds);
			for(String id : sensorIds) {
				Sensor sensor = StreamUtils.findFirstValue(deviceData.getSensors(), v -> v.getId().equals(id));
				if(Objects.isNull(sensor)) {
					sensor = new Sensor();
					sensor.setId(id);
					deviceData.getSensors().add(sensor);
				}
			}
		}catch (Exception e) {
			log.error("Failed to sync sensor list from reported members", e);
		}
	}
}
