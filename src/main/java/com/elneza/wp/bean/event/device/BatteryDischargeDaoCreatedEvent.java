/*
 * Wraps one battery discharge entity, with constructor, accessors, equals and hashCode generated
 * by Lombok.
 */
package com.elneza.wp.bean.event.device;

import com.elneza.wp.bean.entity.BatteryDischargeDao;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BatteryDischargeDaoCreatedEvent {

    private BatteryDischargeDao batteryDischargeDao;

}
