/*
 * Holds one sensor's communication status, name, model, serial number, temperature and humidity
 * readings, and two named contact states. Lombok generates accessors, equality and toString, and
 * Jackson leaves null fields out when serializing.
 */
package com.elneza.wp.bean.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class Sensor {
    private Integer sensorCommStatus;
    private String sensorName;
    private String sensorModel;
    private String sensorSerialNumber;
    private Float sensorTemperature;
    private Float sensorHumidity;
    private String contact1Name;
    private Integer contact1State;
    private String contact2Name;
    private Integer contact2State;
}
