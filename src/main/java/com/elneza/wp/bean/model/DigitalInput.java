/*
 * Holds one digital input's id, names and state for JSON output, leaving out null fields; the
 * enable and active-low flags are never serialized.
 */
package com.elneza.wp.bean.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Data
public class DigitalInput {
    private String id;
    private String physicalName;
    private String name;
    private Integer state;

    @JsonIgnore
    private Boolean enable;

    @JsonIgnore
    private Boolean activeLow;

}
