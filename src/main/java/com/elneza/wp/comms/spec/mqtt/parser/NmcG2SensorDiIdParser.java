/*
 * Brings one sensor's list of digital inputs in line with the members reported in a payload.
 * Inputs that are no longer listed are removed, new ids are added as empty inputs, and matching
 * inputs are kept. The ids come from the last '/' segment of each member's @id.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DigitalInput;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SensorDiIdParser {
	public static void parse(String[] topicItems, JsonNode data, DeviceData deviceData) {
		if(ObjectUtil.isEmpty(data)) return;
        String sensorId = topicItems[0];
        Sensor sensor = SensorUtils.findOrCreateSensor(sensorId, deviceData.getSensors());
        if(Objects.isNull(sensor)) return;
        int count = data.get("members@count").asInt();
        // A zero or negative count empties the input list. No alarm handling is done here.
        if(count<=0) {
        	sensor.getContacts().clear();
        	return;
        }
        try {
			JsonNode members = data.get("members");
			List<String> contactIds = new ArrayList<String>();
			// For example, an @id of "x/contacts/2" yields input id "2". If there are fewer
			// members than the count, the loop throws, and the exception is ignored before the
			// list is touched.
			for(int i=0;i<count;i++) {
				JsonNode node = members.get(i);
		    	String value = node.get("@id").asText();
		    	String[] arr = value.split("[/]");
		    	contactIds.add(arr[arr.length-1]);
			}
			Iterator<DigitalInput> it = sensor.getContacts().iterator();
			List<String> existIds = new ArrayList<String>();
			while(it.hasNext()) {
				DigitalInput di = it.next();
				if(!contactIds.contains(di.getId())) {
					// Removing through the iterator allows the list to change while it is being
					// iterated.
					it.remove();
				}else {
					existIds.add(di.getId());
				}
			}
			// After this step, contactIds holds only ids that had no existing input.
			contactIds.removeAll(existIds);
			for(String id : contactIds) {
				DigitalInput di = new DigitalInput();
				di.setId(id);
				sensor.getContacts().add(di);
			}
		}catch(Exception e) {
			
		}
	}
}
