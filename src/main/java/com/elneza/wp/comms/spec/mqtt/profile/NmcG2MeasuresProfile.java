/*
 * Holds a fixed, ordered table of MqttMeasureItem entries, each pairing a dotted "UPS." path,
 * sometimes with bracketed indices, with a DataTag and a DataType. The static initializer fills it
 * once, when the class loads, in groups: identity and configuration, input, battery, output,
 * bypass, then status and shutdown delays. Callers reach it only through getMqttMeasureItems,
 * which returns a read-only view, so they see entries in the order they are added here. Some
 * entries carry a fifth string argument naming a configuration tag and its accepted values.
 */
package com.elneza.wp.comms.spec.mqtt.profile;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.spec.mqtt.model.mqtt.MqttMeasureItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Lombok generates a private no-argument constructor, so the class cannot be instantiated and is
 * used only through its static members.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2MeasuresProfile {
	
	/**
	 * Backing list shared by every caller; only the static block below writes to it, so it is
	 * complete before the getter can run.
	 */
	private static List<MqttMeasureItem> mqttMeasureItems = new ArrayList<>();

	static {
		// base info
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerSummary.iModel", DataTag.model, DataType.STRING));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerSummary.iSerialNumber", DataTag.serialNumber, DataType.STRING));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerSummary.iVersion", DataTag.firmwareVersion, DataType.STRING));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.ConverterType", DataTag.upsType, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.Flow[4].ConfigFrequency", DataTag.ratingFreq, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.Flow[4].ConfigVoltage", DataTag.ratingVolt, DataType.INTEGER));
		// Fills inputPhaseNumber, the tag named in the conditions on the phase 2 and phase 3 input
		// voltages.
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Type", DataTag.inputPhaseNumber, DataType.INTEGER));
		// Fills inputSourceNumber, the tag named in the conditions on all four bypass entries.
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Input[2].FlowID", DataTag.inputSourceNumber, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.OutletSystem.Outlet[1].Count", DataTag.lsNumber, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.BatterySystem.Battery.Technology", DataTag.batteryChemistryType, DataType.INTEGER));

		// Measures
		// input
		mqttMeasureItems.add(new MqttMeasureItem(
				"UPS.PowerConverter.Input[1].Phase[1].Voltage|UPS.PowerConverter.Input[1].Voltage", DataTag.inputVolt1,
				DataType.FLOAT));
		// The fourth argument is null and the fifth names inputPhaseNumber with the values 2 and 3
		// separated by "|". Phase 3 below lists only 3, and phase 1 carries no condition.
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Input[1].Phase[2].Voltage", DataTag.inputVolt2,
				DataType.FLOAT, null, "config,inputPhaseNumber,2|3"));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Input[1].Phase[3].Voltage", DataTag.inputVolt3,
				DataType.FLOAT, null, "config,inputPhaseNumber,3"));
		mqttMeasureItems.add(
				new MqttMeasureItem("UPS.PowerConverter.Input[1].Frequency", DataTag.inputFreq, DataType.FLOAT));

		mqttMeasureItems.add(
				new MqttMeasureItem("UPS.PowerSummary.Temperature", DataTag.upsTemperature, DataType.FLOAT));
		
		// battery
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerSummary.Voltage", DataTag.batVoltP, DataType.FLOAT));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerSummary.RemainingCapacity", DataTag.batCapacity, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerSummary.RunTimeToEmpty", DataTag.batRemainTime, DataType.INTEGER));

		// output
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Output.Frequency", DataTag.outputFreq, DataType.FLOAT));
		// Like the phase 1 input voltage, the path joins two paths with "|": the per-phase path
		// first, then the whole-output path.
		mqttMeasureItems.add(new MqttMeasureItem(
				"UPS.PowerConverter.Output.Phase[1].Voltage|UPS.PowerConverter.Output.Voltage", DataTag.outputVolt1,
				DataType.FLOAT));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Output.Phase[2].Voltage", DataTag.outputVolt2,
				DataType.FLOAT, null, "config,outputPhaseNumber,2|3"));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Output.Phase[3].Voltage", DataTag.outputVolt3,
				DataType.FLOAT, null, "config,outputPhaseNumber,3"));

		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerSummary.PercentLoad", DataTag.loadPercent, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Output.ApparentPower", DataTag.loadTotalVa, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Output.ActivePower", DataTag.loadTotalWatt, DataType.INTEGER));

		// bypass
		mqttMeasureItems.add(new MqttMeasureItem(
				"UPS.PowerConverter.Input[2].Phase[1].Voltage|UPS.PowerConverter.Input[2].Voltage", DataTag.bypassVolt1,
				DataType.FLOAT, null, "config,inputSourceNumber,2"));
		// Every bypass entry, including phase 1 above, carries the same condition naming
		// inputSourceNumber with the single value 2.
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Input[2].Phase[2].Voltage", DataTag.bypassVolt2,
				DataType.FLOAT, null, "config,inputSourceNumber,2"));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Input[2].Phase[3].Voltage", DataTag.bypassVolt3,
				DataType.FLOAT, null, "config,inputSourceNumber,2"));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerConverter.Input[2].Frequency", DataTag.bypassFreq,
				DataType.FLOAT, null, "config,inputSourceNumber,2"));
		
		// else
		mqttMeasureItems.add(new MqttMeasureItem("UPS.BatterySystem.Battery.Test", DataTag.testStatus, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.BatterySystem.Charger.Status", DataTag.chargerStatus, DataType.INTEGER));

		// Outlet[1] supplies the outlet count (lsNumber) above. Outlet[2] and Outlet[3] map to ls1
		// and ls2, both here and in the shutdown-delay entries below.
		mqttMeasureItems.add(new MqttMeasureItem("UPS.OutletSystem.Outlet[2].PresentStatus.SwitchOnOff",
				DataTag.ls1Status, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.OutletSystem.Outlet[3].PresentStatus.SwitchOnOff",
				DataTag.ls2Status, DataType.INTEGER));

		// ls shutdown delay
		mqttMeasureItems.add(new MqttMeasureItem("UPS.PowerSummary.DelayBeforeShutdown", DataTag.masterShutdownDelay,
				DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.OutletSystem.Outlet[2].DelayBeforeShutdown",
				DataTag.ls1ShutdownDelay, DataType.INTEGER));
		mqttMeasureItems.add(new MqttMeasureItem("UPS.OutletSystem.Outlet[3].DelayBeforeShutdown",
				DataTag.ls2ShutdownDelay, DataType.INTEGER));

	}

	/**
	 * Each call wraps the static list in Collections.unmodifiableList. The view throws
	 * UnsupportedOperationException on add or remove but reads the same backing list, so no copy
	 * is made.
	 */
	public static List<MqttMeasureItem> getMqttMeasureItems() {
		return Collections.unmodifiableList(mqttMeasureItems);
	}
	
}
