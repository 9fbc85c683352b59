/*
 * Wraps a single area DTO and exposes it through Lombok-generated accessors.
 */
package com.elneza.wp.bean.event.area;

import com.elneza.wp.bean.dto.area.AreaDto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @title: AreaUpdatedEvent
 */
@Data
@AllArgsConstructor
public class AreaUpdatedEvent {

    private AreaDto areaDto;

}
