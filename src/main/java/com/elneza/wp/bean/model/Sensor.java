/*
 * Describes one sensor's communication status, identity, temperature, humidity and contact inputs
 * for JSON output without null fields; reset blanks it but keeps the id.
 */
package com.elneza.wp.bean.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Data;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Data
public class Sensor {

    private String id;

    private Integer sensorCommStatus;

    private String sensorName;

    private String sensorModel;

    private String sensorSerialNumber;

    private Float sensorTemperature;

    private Float sensorHumidity;

    /**
     * Copy-on-write, so iterating contacts never throws ConcurrentModificationException while
     * another thread changes them.
     */
    private List<DigitalInput> contacts = new CopyOnWriteArrayList<>();

    // Clears all readings except the id
    public void reset() {
        this.sensorName = null;
        this.sensorModel = null;
        this.sensorCommStatus = null;
        this.sensorSerialNumber = null;
        this.sensorTemperature = null;
        this.sensorHumidity = null;
        // Emptied in place rather than set to null, so contacts stays non-null after a reset.
        this.contacts.clear();
    }
}
