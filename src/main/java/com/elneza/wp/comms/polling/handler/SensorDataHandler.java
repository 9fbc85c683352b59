/*
 * Reads and writes sensor tag values on the first Sensor in a DeviceData's sensor list, which
 * holds a temperature, a humidity and up to two digital contacts. saveSensorData stores one tag's
 * value, creating that sensor when the list is empty and resizing its contact list through
 * setContactNum. getSensorData reads a tag back, returning null when the sensor or the addressed
 * contact is absent. Only index 0 of the sensor list and indices 0 and 1 of the contact list are
 * used. A value for the second contact forces the contact list to exactly two entries, so the
 * contact count and the contact fields stay consistent.
 */
package com.elneza.wp.comms.polling.handler;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DigitalInput;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.constant.ups.data.DataTag;

import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.CollectionUtils;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SensorDataHandler {

    /**
     * Values are parsed from toString(), so a non-numeric string for a numeric tag throws
     * NumberFormatException. getSensors() must return a non-null, modifiable list because size()
     * and add() are called on it directly.
     */
    public static void saveSensorData(String tagName, Object value, DeviceData deviceData) {
        List<Sensor> sensorList = deviceData.getSensors();
        Sensor sensor;
        // With no sensor yet, a null or negative temperature or humidity, or a null or zero
        // contact count, returns before anything is created; for example a count of "0" is dropped
        // while "2" creates a sensor. Any other tag, even one this method does not store, still
        // creates an empty sensor here.
        if (sensorList.size() == 0) {
            if (tagName.equals(DataTag.sensor1ContactsNum.name())) {
                if (Objects.isNull(value) || Integer.parseInt(value.toString()) < 1) {
                    return;
                } 
            } else if (tagName.equals(DataTag.sensor1Temperature.name()) || tagName.equals(DataTag.sensor1Humidity.name())) {
                if (Objects.isNull(value) || Float.parseFloat(value.toString()) < 0) {
                    return;
                } 
            }
            sensor = new Sensor();
            sensorList.add(sensor);
        } else {
            sensor = sensorList.get(0);
        }

        if (tagName.equals(DataTag.sensor1Temperature.name())) {
            sensor.setSensorTemperature(Objects.isNull(value) ? null : Float.valueOf(value.toString()));
        } else if (tagName.equals(DataTag.sensor1Humidity.name())) {
            sensor.setSensorHumidity(Objects.isNull(value) ? null : Float.valueOf(value.toString()));
        } else if (tagName.equals(DataTag.sensor1ContactsNum.name())) {
            // A null count or a count below 1 empties the contacts; otherwise setContactNum
            // resizes the list, and a count of 3 clears it because only 1 and 2 are handled.
            if (Objects.isNull(value) || Integer.parseInt(value.toString()) < 1) {
                sensor.getContacts().clear();
            } else {
                setContactNum(sensor, Integer.parseInt(value.toString()));
            }
        } else if (tagName.equals(DataTag.sensor1Contact1Name.name())) {
            if (Objects.isNull(value)) {
                // A null first-contact name clears every contact, including the second one.
                setContactNum(sensor, 0);
            } else {
                int currentSize = sensor.getContacts().size();
                // The first contact is created on demand, so its name can arrive before the count
                // tag does.
                if (currentSize == 0) {
                    sensor.getContacts().add(new DigitalInput());
                }
                DigitalInput contact = sensor.getContacts().get(0);
                contact.setName(value.toString());
            }
        } else if (tagName.equals(DataTag.sensor1Contact1Status.name())) {
            if (Objects.isNull(value)) {
                setContactNum(sensor, 0);
            } else {
                int currentSize = sensor.getContacts().size();
                if (currentSize == 0) {
                    sensor.getContacts().add(new DigitalInput());
                }
                DigitalInput contact = sensor.getContacts().get(0);
                // Integer.valueOf throws on a non-integer status string such as "1.0".
                contact.setState(Integer.valueOf(value.toString()));
            }
        } else if (tagName.equals(DataTag.sensor1Contact2Name.name())) {
            // A null value only drops the second contact when two exist. A value pads the list to
            // two, adding a blank first contact if the list was empty, before writing index 1.
            int currentSize = sensor.getContacts().size();
            if (Objects.isNull(value)) {
                if (currentSize == 2) {
                    sensor.getContacts().remove(1);
                }
            } else {
                setContactNum(sensor, 2);
                DigitalInput contact = sensor.getContacts().get(1);
                contact.setName(value.toString());
            }
        } else if (tagName.equals(DataTag.sensor1Contact2Status.name())) {
            int currentSize = sensor.getContacts().size();
            if (Objects.isNull(value)) {
                if (currentSize == 2) {
                    sensor.getContacts().remove(1);
                }
            } else {
                setContactNum(sensor, 2);
                DigitalInput contact = sensor.getContacts().get(1);
                contact.setState(Integer.valueOf(value.toString()));
            }
        }
    }

    /**
     * Returns null for an unknown tag or a missing sensor. The contact count is returned as 0 for
     * a null or empty list, so it never comes back as null once a sensor exists.
     */
    public static Object getSensorData(String tagName, DeviceData deviceData) {
        List<Sensor> sensorList = deviceData.getSensors();

        if (CollectionUtils.isEmpty(sensorList)) {
            return null;
        } else {
            // Sensors beyond index 0 are never read.
            Sensor sensor = sensorList.get(0);
            if (tagName.equals(DataTag.sensor1Temperature.name())) {
                return sensor.getSensorTemperature();
            } else if (tagName.equals(DataTag.sensor1Humidity.name())) {
                return sensor.getSensorHumidity();
            } else if (tagName.equals(DataTag.sensor1ContactsNum.name())) {
                List<DigitalInput> contacts = sensor.getContacts();
                if (CollectionUtils.isEmpty(contacts)) {
                    return 0;
                } else {
                    return contacts.size();
                }
            } else if (tagName.equals(DataTag.sensor1Contact1Name.name())) {
                List<DigitalInput> contacts = sensor.getContacts();
                if (CollectionUtils.isEmpty(contacts)) {
                    return null;
                } else {
                    return contacts.get(0).getName();
                }
            } else if (tagName.equals(DataTag.sensor1Contact1Status.name())) {
                List<DigitalInput> contacts = sensor.getContacts();
                if (CollectionUtils.isEmpty(contacts)) {
                    return null;
                } else {
                    return contacts.get(0).getState();
                }
            } else if (tagName.equals(DataTag.sensor1Contact2Name.name())) {
                List<DigitalInput> contacts = sensor.getContacts();
                // The size check keeps get(1) from throwing when only one contact exists.
                if (CollectionUtils.isEmpty(contacts) || contacts.size() < 2) {
                    return null;
                } else {
                    return contacts.get(1).getName();
                }
            } else if (tagName.equals(DataTag.sensor1Contact2Status.name())) {
                List<DigitalInput> contacts = sensor.getContacts();
                if (CollectionUtils.isEmpty(contacts) || contacts.size() < 2) {
                    return null;
                } else {
                    return contacts.get(1).getState();
                }
            } else {
                return null;
            }
        }
    }

    // Grows or shrinks the contact list to the requested count; any count other than 1 or 2 clears it.
    private static void setContactNum(Sensor sensor, int contactsNum) {
        // Existing contacts keep their name and state. For example, with 1 contact and a request
        // for 2, one blank contact is appended. With 2 contacts and a request for 1, only the
        // second contact is removed.
        int currentNum = sensor.getContacts().size();
        if (contactsNum == 2) {
            if (currentNum == 0) {
                sensor.getContacts().add(new DigitalInput());
                sensor.getContacts().add(new DigitalInput());
            } else if (currentNum == 1) {
                sensor.getContacts().add(new DigitalInput());
            }
        } else if (contactsNum == 1) {
            if (currentNum == 0) {
                sensor.getContacts().add(new DigitalInput());
            } else if (currentNum == 2) {
                sensor.getContacts().remove(1);
            }
        } else {
            sensor.getContacts().clear();
        }
    }

}
