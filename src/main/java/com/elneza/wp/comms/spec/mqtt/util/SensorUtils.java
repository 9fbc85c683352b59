package com.elneza.wp.comms.spec.mqtt.util;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DigitalInput;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.spec.mqtt.model.mqtt.MqttAlarmItem;
import com.elneza.wp.comms.spec.mqtt.profile.NmcG2EventProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Finds the sensors and contacts of a network card in the device data, by id or physical name,
 * and turns a sensor alarm code into the event of that sensor.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SensorUtils {

    /**
     * Returns the sensor with this id, adding a new one when there is none. A null id gives null.
     */
    public static Sensor findOrCreateSensor(String sensorId, List<Sensor> sensors) {
        if (Objects.isNull(sensorId) || Objects.isNull(sensors)) {
            return null;
        }
        for (Sensor sensor : sensors) {
            if (sensorId.equals(sensor.getId())) {
                return sensor;
            }
        }
        Sensor sensor = new Sensor();
        sensor.setId(sensorId);
        sensors.add(sensor);
        return sensor;
    }

    /**
     * Returns the sensor's contact with this id, adding a new one when there is none.
     */
    public static DigitalInput findOrCreateDi(String diId, Sensor sensor) {
        if (Objects.isNull(diId) || Objects.isNull(sensor)) {
            return null;
        }
        for (DigitalInput di : sensor.getContacts()) {
            if (diId.equals(di.getId())) {
                return di;
            }
        }
        DigitalInput di = new DigitalInput();
        di.setId(diId);
        sensor.getContacts().add(di);
        return di;
    }

    public static DigitalInput getDigitalInputByPhysicalName(String physicalName, List<DigitalInput> contacts) {
        if (Objects.isNull(contacts)) {
            return null;
        }
        for (DigitalInput di : contacts) {
            if (Objects.equals(physicalName, di.getPhysicalName())) {
                return di;
            }
        }
        return null;
    }

    /**
     * The position of the sensor with this id in the device's sensor list, as [sensor]; for a
     * contact id, [sensor, contact], where contact C1 is 0 and C2 is 1. Not found gives an empty
     * list.
     */
    public static List<Integer> getIndexById(String id, DeviceData deviceData) {
        List<Integer> indexes = new ArrayList<>();
        if (Objects.isNull(id)) {
            return indexes;
        }
        List<Sensor> sensors = deviceData.getSensors();
        for (int i = 0; i < sensors.size(); i++) {
            Sensor sensor = sensors.get(i);
            if (id.equals(sensor.getId())) {
                indexes.add(i);
                return indexes;
            }
            List<DigitalInput> contacts = sensor.getContacts();
            for (int j = 0; j < contacts.size(); j++) {
                DigitalInput di = contacts.get(j);
                if (id.equals(di.getId())) {
                    indexes.add(i);
                    indexes.add("C2".equals(di.getPhysicalName()) ? 1 : "C1".equals(di.getPhysicalName()) ? 0 : j);
                    return indexes;
                }
            }
        }
        return indexes;
    }

    /**
     * The profile maps a sensor alarm code to the event of sensor 1 (and contact 1); this gives the
     * same event for the sensor and contact at the given indexes, or null when there is none.
     */
    public static EventCode getSensorEventCode(String code, List<Integer> indexArr) {
        if (Objects.isNull(indexArr) || indexArr.isEmpty()) {
            return null;
        }
        for (MqttAlarmItem item : NmcG2EventProfile.getSensorAlarmItems()) {
            if (!item.getCode().equals(code)) {
                continue;
            }
            String name = item.getEventCode().name().replaceFirst("^Sensor1", "Sensor" + (indexArr.get(0) + 1));
            if (indexArr.size() > 1) {
                name = name.replaceFirst("Alarm1Active$", "Alarm" + (indexArr.get(1) + 1) + "Active");
            }
            try {
                return EventCode.valueOf(name);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
