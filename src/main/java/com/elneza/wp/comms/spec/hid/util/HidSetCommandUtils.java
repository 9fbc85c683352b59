package com.elneza.wp.comms.spec.hid.util;

import com.elneza.wp.common.core.constant.ups.InputRangeType;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.profile.HidProfile;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HidSetCommandUtils {
    private HidSetCommandUtils() {
        //do nothing
    }

    /**
     * Convert setting parameter Map to Command Map.
     * Input range types are converted from their name to their id.
     *
     * @param setValueMap setting parameter Map
     * @return Command Map
     */
    public static Map<HidDataCommand, String> convertParamToCommands(Map<String, String> setValueMap) {
        // Insertion order follows the input map's iteration order. Keys with no setting command
        // are dropped, so an empty or fully unknown input gives an empty result.
        Map<HidDataCommand, String> result = new LinkedHashMap<>(1);
        for (Map.Entry<String, String> entry : setValueMap.entrySet()) {
            HidDataCommand command = HidProfile.getSettingCommand(entry.getKey());
            if (command != null) {
                if (command.getTag().equals(DataTag.inputRangeType)) {
                    // An input range name that does not resolve is skipped rather than sent as raw
                    // text.
                    InputRangeType inputRangeType = InputRangeType.nameOf(entry.getValue());
                    if (inputRangeType != null) {
                        result.put(command, String.valueOf(inputRangeType.getId()));
                    }
                } else {
                    result.put(command, entry.getValue());
                }
            }
        }

        return result;
    }

    /**
     * QuickTest=1, TestTillLow=2, CancelTest=3, otherwise 0
     * reference to TestAction enum
     *
     * @param testAction testAction
     * @return command
     */
    public static Map<HidDataCommand, String> convertTestCommand(int testAction) {
        Map<HidDataCommand, String> result = new HashMap<>(1);

        HidDataCommand command = HidProfile.getControlCommand(DataTag.test.name());
        // Any action id other than the three below sends 0.
        String value = "0";
        if (testAction == TestAction.QuickTest.getId()) {
            value = String.valueOf(1);
        } else if (testAction == TestAction.TestTillLow.getId()) {
            value = String.valueOf(2);
        } else if (testAction == TestAction.CancelTest.getId()) {
            value = String.valueOf(3);
        }
        result.put(command, value);
        return result;
    }

    /**
     * shutdown & startup command, values sent in seconds
     *
     * @param shutdownDelay shutdownDelay minute
     * @param restartDelay  restartDelay minute
     * @return shutdown delay and startup delay commands
     */
    public static Map<HidDataCommand, String> convertShutdownAndStartupCommand(int shutdownDelay, int restartDelay) {
        // Delays under one minute are raised to one, so a request of 0 still waits 60 seconds.
        int sdDelay = Math.max(shutdownDelay, 1);
        Map<HidDataCommand, String> result = new LinkedHashMap<>(2);
        HidDataCommand command1 = HidProfile.getControlCommand(DataTag.masterShutdownDelay.name());
        result.put(command1, String.valueOf(sdDelay * 60));

        HidDataCommand command2 = HidProfile.getControlCommand(DataTag.masterStartupDelay.name());
        // The startup delay includes the shutdown delay. For example, shutdown 2 and restart 3
        // give 120 and 300 seconds.
        result.put(command2, String.valueOf((sdDelay + restartDelay) * 60));
        return result;
    }

    /**
     * Sends the shutdown delay in seconds, with a startup delay ten seconds later. For example, 0
     * or 1 minute gives 60 and 70.
     */
    public static Map<HidDataCommand, String> convertAcFailShutdownCommand(int shutdownDelay) {
        Map<HidDataCommand, String> result = new LinkedHashMap<>(1);
        HidDataCommand command1 = HidProfile.getControlCommand(DataTag.masterShutdownDelay.name());
        int sdDelay = Math.max(shutdownDelay, 1);
        result.put(command1, String.valueOf(sdDelay * 60));

        HidDataCommand command2 = HidProfile.getControlCommand(DataTag.masterStartupDelay.name());
        result.put(command2, String.valueOf(sdDelay * 60 + 10));
        return result;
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
}
