/*
 * Defines dotted message keys for remedial advice, such as checking cables, the battery, charger,
 * wiring, EPO or cooling, reducing load, or seating a card.
 */
package com.elneza.wp.common.core.constant.ups;

/**
 * Values are lookup keys, not display text; a constant's name and its key text differ in places,
 * so refer to keys through the constants.
 */
public interface AdviseConstants {
    String SERVICE_REQUIRED = "advise.service.required";
    String CHECK_COMMUNICATION_CABLE = "advise.check.communication.cable";
    String REDUCE_LOAD = "advise.reduce.load";
    String CHECK_BATTERY = "advise.check.battery";
    String CHECK_CHARGE = "advise.check.charger";
    String CHECK_OUTPUT_SHORT = "advise.check.output.short";
    String INCREASE_TEMPERATURE = "advise.increase.temperature";
    String DECREASE_TEMPERATURE = "advise.decrease.temperature";
    String CHECK_EPO = "advise.check.epo";
    String CHECK_BYPASS_WIRING = "advise.check.bypass.wiring";
    String CHECK_INPUT_WIRING = "advise.check.input.wiring";
    String CHECK_AIR_CONDITIONER = "advise.check.air.conditioner";
    String INSERT_CARD_TIGHTLY = "advise.check.card.inserted.tightly";
    String CHECK_BMS_COMMUNICATION_CABLE = "advise.check.bms.communication.cable";
    String CHECK_INPUT_UNBALANCE = "advise.check.input.unbalance";
    String CHECK_SENSOR_CABLE = "advise.check.sensor.cable";
}
