/*
 * Carries the list of deleted area ids, built through the Lombok constructor.
 */
package com.elneza.wp.bean.event.area;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @title: AreaDeletedEvent
 */
@Data
@AllArgsConstructor
public class AreaDeletedEvent {

    private List<String> areaIds;
}
