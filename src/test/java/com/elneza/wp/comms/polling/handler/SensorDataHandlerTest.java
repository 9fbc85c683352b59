/*
 * Checks that SensorDataHandler.saveSensorData, called with a sensor tag name on a DeviceData that
 * has no sensors, adds exactly one sensor holding the value. This holds whether the value comes as
 * a String ("21.5") or as a Float (40.5f), and for the temperature field and the humidity field
 * alike.
 */
package com.elneza.wp.comms.polling.handler;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;

import org.junit.jupiter.api.Test;

/** The first reading of a device's sensor creates the sensor and is stored on it. */
class SensorDataHandlerTest {

    @Test
    void firstFractionalReadingsCreateTheSensor() {
        DeviceData temperature = new DeviceData();
        SensorDataHandler.saveSensorData(DataTag.sensor1Temperature.name(), "21.5", temperature);
        assertThat(temperature.getSensors()).singleElement().satisfies(s -> assertThat(s.getSensorTemperature()).isEqualTo(21.5f));

        DeviceData humidity = new DeviceData();
        SensorDataHandler.saveSensorData(DataTag.sensor1Humidity.name(), 40.5f, humidity);
        assertThat(humidity.getSensors()).singleElement().satisfies(s -> assertThat(s.getSensorHumidity()).isEqualTo(40.5f));
    }
}
