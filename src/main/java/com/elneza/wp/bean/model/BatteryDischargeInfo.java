/*
 * Pairs a discharging flag with its battery discharge record; both start as false and null.
 */
package com.elneza.wp.bean.model;

import com.elneza.wp.bean.entity.BatteryDischargeDao;

import lombok.Data;

@Data
public class BatteryDischargeInfo {

    private boolean discharging;
    private BatteryDischargeDao batteryDischargeDao;

    public BatteryDischargeInfo() {}
}
