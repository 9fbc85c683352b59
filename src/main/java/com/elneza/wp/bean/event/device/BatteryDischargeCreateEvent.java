/*
 * Subclasses BatteryDischargeDao without adding members, so it has exactly the inherited state.
 */
package com.elneza.wp.bean.event.device;

import com.elneza.wp.bean.entity.BatteryDischargeDao;

public class BatteryDischargeCreateEvent extends BatteryDischargeDao {

}
