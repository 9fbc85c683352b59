/*
 * Pairs a list of area permission rows with an int type code whose values are not defined in this
 * class.
 */
package com.elneza.wp.bean.event.area;

import com.elneza.wp.bean.entity.AreaPermissionDao;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @title: AreaPermissionChangedEvent
 */
@Data
@AllArgsConstructor
public class AreaPermissionChangedEvent {

    private int type;

    private List<AreaPermissionDao> areaPermissionDaoList;
}
