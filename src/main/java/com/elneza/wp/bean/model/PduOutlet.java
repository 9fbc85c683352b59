/*
 * Carries one power outlet's switch state, load with its limits, energy, power and power factor
 * for JSON output, leaving out fields that are null.
 */
package com.elneza.wp.bean.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Data
public class PduOutlet {

    private String description;

    private String socketStandardDescription;	

    private String fuseState;

    private Integer onOffState;
    private Integer load;
    private Integer loadLowLimit;
    private Integer loadHighLimit;

    private Integer energy;
    private Integer power;
    private Integer powerFactor;

}
