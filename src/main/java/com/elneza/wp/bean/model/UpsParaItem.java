/*
 * Holds one UPS control parameter: its current value plus metadata on its type, unit and allowed
 * range. Lombok generates the accessors, equals, hashCode and toString, and Jackson leaves null
 * fields out of the JSON.
 */
package com.elneza.wp.bean.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpsParaItem implements Cloneable {
    @Schema(description = "Ups control parameter name")
    private String name;

    @Schema(description = "Ups control parameter current value")
    private String value;

    @Schema(description = "Data type. Can be: " +
            "STRING, INTEGER, FLOAT ")
    private String type;

    @Schema(description = "Data unit. Can be: " +
            "Hz, V, %, DAY, SECOND and blank ")
    private String unit;


    @Schema(description = "Data range type. Can be: " +
            "BOOLEAN, OPTION, RANGE.")
    private String rangeType;

    @Schema(description = "Data range. For example: " +
            "[0,1] for BOOLEAN type, " +
            "[5,10,15,20] for OPTION type, " +
            "[-1~32767] for RANGE type.")
    private String range;

    /**
     * Being primitive, this is never null, so NON_NULL never drops it from JSON; it stays true
     * unless set.
     */
    @Schema(description = "If settable now.")
    private boolean settable = true;


    /**
     * Leaves value null, so it is omitted from JSON until set.
     */
    public UpsParaItem(String name, String type, String unit, String rangeType, String range) {
        this.name = name;
        this.type = type;
        this.unit = unit;
        this.rangeType = rangeType;
        this.range = range;
    }

    /**
     * Object.clone copies each field; all fields are strings or a boolean, so the copy shares only
     * immutable values.
     */
    public UpsParaItem copy() throws CloneNotSupportedException {
        return (UpsParaItem) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
