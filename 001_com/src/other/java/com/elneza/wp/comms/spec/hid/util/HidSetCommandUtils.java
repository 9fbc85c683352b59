package com.elneza.wp.comms.spec.hid.util;

import com.elneza.wp.common.core.constant.ups.InputRangeType;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.profile.HidProfile;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HID command util for setting
 */
public class HidSetCommandUtils {

	/**
	 * Only static conversions are offered, so no instance is ever created.
	 */
	private HidSetCommandUtils() { /* Not used */ }

	/**
	 * Converts device parameters to commands.
	 * @param setValueMap Device Parameter Value Mapping
	 * @return The commands for the given parameters
	 */
	public static Map<HidDataCommand, String> convertParamToCommands(final Map<String, String> setValueMap) {
		// Entries keep the iteration order of setValueMap. Keys with no setting command are
		// dropped, so an empty or all-unknown input gives an empty map.
		final Map<HidDataCommand, String> commandMap = new LinkedHashMap<>(1);
		HidDataCommand command;
		for (final Map.Entry<String, String> entry : setValueMap.entrySet()) {
			command = HidProfile.getSettingCommand(entry.getKey());
			if (command != null) {
				// The device takes the input range as its numeric id, not its name. A name that
				// InputRangeType does not know is dropped rather than sent as is.
				if (command.getTag().equals(DataTag.inputRangeType)) {
					final InputRangeType inputRangeType = InputRangeType.nameOf(entry.getValue());
					if (inputRangeType != null) {
						commandMap.put(command, String.valueOf(inputRangeType.getId()));
					}
				} else {
					commandMap.put(command, entry.getValue());
				}
			}
		}
		return commandMap;
	}

	/**
	 * Converts to the command for self-test.
	 *
	 * @param testAction the TestAction
	 * @return the commands
	 */
	public static Map<HidDataCommand, String> convertTestCommand(final int testAction) {
		final Map<HidDataCommand, String> commandMap = new HashMap<>(1);
		final HidDataCommand command = HidProfile.getControlCommand(DataTag.test.name());
		// Any testAction other than quick, till-low or cancel sends "0".
		String value = "0";
		if (testAction == TestAction.QuickTest.getId()) {

			value = String.valueOf(1);

		} else if (testAction == TestAction.TestTillLow.getId()) {

			value = String.valueOf(2);

		} else if (testAction == TestAction.CancelTest.getId()) {

			value = String.valueOf(3);
		}
		commandMap.put(command, value);
		return commandMap;
	}

	/**
	 * Gets the commands for shutdown value.
	 * @param shutdownDelay the shutdown delay
	 * @param restartDelay the restart delay
	 * @return The commands from shutdown delay
	 */
	public static Map<HidDataCommand, String> convertShutdownAndStartupCommand(final int shutdownDelay,
			final int restartDelay) {
		// The shutdown delay is raised to at least 1 before scaling, so 0 or a negative value
		// still gives 60.
		final int sdDelay = Math.max(shutdownDelay, 1);
		final Map<HidDataCommand, String> commandMap = new LinkedHashMap<>(2);
		final HidDataCommand command1 = HidProfile.getControlCommand(DataTag.masterShutdownDelay.name());
		// The insertion order puts shutdown before startup in the returned map.
		commandMap.put(command1, String.valueOf(sdDelay * 60));
		final HidDataCommand command2 = HidProfile.getControlCommand(DataTag.masterStartupDelay.name());
		// The startup delay counts from the same moment as the shutdown delay, so it includes it.
		// For example, shutdownDelay 2 and restartDelay 3 give 120 and 300.
		commandMap.put(command2, String.valueOf((sdDelay + restartDelay) * 60));
		return commandMap;
	}

	/**
	 * Gets the commands for Ac Fail Shutdown.
	 * @param shutdownDelay the shutdown delay
	 * @return The commands from shutdown delay
	 */
	public static Map<HidDataCommand, String> convertAcFailShutdownCommand(final int shutdownDelay) {
		final Map<HidDataCommand, String> commandMap = new LinkedHashMap<>(1);
		final HidDataCommand command1 = HidProfile.getControlCommand(DataTag.masterShutdownDelay.name());
		// The delay is at least 1, as in convertShutdownAndStartupCommand.
		final int sdDelay = Math.max(shutdownDelay, 1);
		commandMap.put(command1, String.valueOf(sdDelay * 60));
		final HidDataCommand command2 = HidProfile.getControlCommand(DataTag.masterStartupDelay.name());
		// Startup is set 10 past the shutdown value. For example, shutdownDelay 5 gives 300 and
		// 310.
		commandMap.put(command2, String.valueOf(sdDelay * 60 + 10));
		return commandMap;
	}

	/**
	 * Gets the commands for turning on device
	 *
	 * @return the commands for turning on device
	 */
	public static Map<HidDataCommand, String> convertTurnOnCommand() {
		final Map<HidDataCommand, String> commandMap = new LinkedHashMap<>(1);
		final HidDataCommand command1 = HidProfile.getControlCommand(DataTag.masterShutdownDelay.name());
		// These values are the reverse of convertTurnOffCommand, which sends shutdown 1 and
		// startup -1.
		commandMap.put(command1, String.valueOf(-1));
		final HidDataCommand command2 = HidProfile.getControlCommand(DataTag.masterStartupDelay.name());
		commandMap.put(command2, String.valueOf(1));
		return commandMap;
	}

	/**
	 * Gets the commands for turning off device
	 *
	 * @return the commands for turning off device
	 */
	public static Map<HidDataCommand, String> convertTurnOffCommand() {
		final Map<HidDataCommand, String> commandMap = new LinkedHashMap<>(1);
		final HidDataCommand command1 = HidProfile.getControlCommand(DataTag.masterShutdownDelay.name());
		commandMap.put(command1, String.valueOf(1));

		final HidDataCommand command2 = HidProfile.getControlCommand(DataTag.masterStartupDelay.name());
		commandMap.put(command2, String.valueOf(-1));
		return commandMap;
	}

	/**
	 * Gets the commands for Bypass Transfer value.
	 * @return The commands for Bypass Transfer
	 */
	public static Map<HidDataCommand, String> convertBypassTransferCommand() {
		final Map<HidDataCommand, String> commandMap = new LinkedHashMap<>(1);
		final HidDataCommand command = HidProfile.getControlCommand(DataTag.switchOnControl.name());
		commandMap.put(command, String.valueOf(1));
		return commandMap;
	}
}
