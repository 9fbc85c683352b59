/*
 * Turns requested settings and UPS actions into lists of ModbusCommand objects that are ready to
 * be written. Each command is fetched from ModbusSetCommandProvider by a DataTag name and the
 * protocol id, then given a scaled integer value. Tags with no command for the protocol are
 * dropped, so the list can be shorter than the request or empty. Delays come in as minutes and are
 * stored as seconds, ratings and FLOAT fields are stored times ten, and test actions become small
 * codes.
 */
package com.elneza.wp.comms.spec.modbus.util;

import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.ModbusSetCommandProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ModbusSetCommandUtils {

    /**
     * Example: {ratingVolt=230} gives 2300, {enableAudible=0} gives 1, and a FLOAT field "12.5"
     * gives 125, since the int cast drops digits after the first decimal. Text that is not a
     * number makes parseInt or parseFloat throw NumberFormatException, which ends the whole
     * conversion. Commands are added in the map's own iteration order.
     */
    public static List<ModbusCommand> convertParamToCommands(Map<String, String> setValueMap, int protocolId) {
        List<ModbusCommand> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : setValueMap.entrySet()) {
            String fieldName = entry.getKey();
            ModbusCommand command = ModbusSetCommandProvider.getSetCommand(fieldName, protocolId);
            if (command != null) {
                // These ratings are parsed as whole numbers before the times-ten scaling, so text
                // such as "50.5" is not accepted on this path.
                if (fieldName.equals(DataTag.ratingFreq.name()) || fieldName.equals(DataTag.ratingVolt.name())) {
                    command.setValue(Integer.parseInt(entry.getValue()) * 10);
                } else if (fieldName.equals(DataTag.enableAudible.name())) {
                    // The audible setting is shifted up by one, so input 0 is written as 1 and
                    // input 1 as 2.
                    command.setValue(Integer.parseInt(entry.getValue()) + 1);
                } else {
                    if (DataType.FLOAT.equals(command.getType())) {
                        command.setValue((int) (Float.parseFloat(entry.getValue()) * 10));
                    } else {
                        command.setValue(Integer.parseInt(entry.getValue()));
                    }
                }
                result.add(command);
            }
        }
        return result;
    }

    /**
     * Maps a TestAction id to 1 for QuickTest, 2 for TestTillLow and 3 for CancelTest; any other
     * id is still sent, with the value 0.
     */
    public static List<ModbusCommand> convertTestCommand(int testAction, int protocolId) {
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.test.name(), protocolId);
        if (Objects.isNull(command)) {
            return result;
        }
        int value = 0;
        if (testAction == TestAction.QuickTest.getId()) {
            value = 1;
        } else if (testAction == TestAction.TestTillLow.getId()) {
            value = 2;
        } else if (testAction == TestAction.CancelTest.getId()) {
            value = 3;
        }
        command.setValue(value);
        result.add(command);
        return result;
    }

    /**
     * Uses the same codes as convertTestCommand, except that TestSpecificTime writes to the
     * testDuration command with minutes turned into seconds (5 gives 300). testDuration is unboxed
     * only in that branch, so other actions can pass null.
     */
    public static List<ModbusCommand> convertRtuTestCommand(int testAction, Integer testDuration, int protocolId) {
        List<ModbusCommand> result = new ArrayList<>();
        int value = 0;
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.test.name(), protocolId);

        if (testAction == TestAction.QuickTest.getId()) {
            value = 1;
        } else if (testAction == TestAction.TestTillLow.getId()) {
            value = 2;
        } else if (testAction == TestAction.TestSpecificTime.getId()) {
            // This replaces the test command fetched above, so the null check below applies to the
            // duration command instead.
            command = ModbusSetCommandProvider.getSetCommand(DataTag.testDuration.name(), protocolId);
            value = testDuration * 60;
        } else if (testAction == TestAction.CancelTest.getId()) {
            value = 3;
        }
        if (command != null) {
            command.setValue(value);
            result.add(command);
        }
        return result;
    }

    /**
     * Example: shutdownDelay 2 and restartDelay 3 give 120 and 300 seconds, because the startup
     * delay is measured from the same moment as the shutdown delay. Either command is left out if
     * the provider has none.
     */
    public static List<ModbusCommand> convertShutdownAndStartupCommand(int shutdownDelay, int restartDelay, int protocolId) {
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command1 = ModbusSetCommandProvider.getSetCommand(DataTag.masterShutdownDelay.name(), protocolId);
        if (Objects.nonNull(command1)) {
            command1.setValue(shutdownDelay * 60);
            result.add(command1);
        }
        ModbusCommand command2 = ModbusSetCommandProvider.getSetCommand(DataTag.masterStartupDelay.name(), protocolId);
        if (Objects.nonNull(command2)) {
            // startup delay is shutdown delay plus restart delay
            command2.setValue((shutdownDelay * 60) + (restartDelay * 60));
            result.add(command2);
        }
        return result;
    }

    /**
     * Schedules a shutdown after shutdownDelay minutes and a startup 10 seconds after it, so 1
     * minute gives 60 and 70.
     */
    public static List<ModbusCommand> convertAcFailShutdownCommand(int shutdownDelay, int protocolId) {
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.masterShutdownDelay.name(), protocolId);
        if (Objects.nonNull(command)) {
            command.setValue(shutdownDelay * 60);
            result.add(command);
        }
        ModbusCommand command2 = ModbusSetCommandProvider.getSetCommand(DataTag.masterStartupDelay.name(), protocolId);
        if (Objects.nonNull(command2)) {
            command2.setValue((shutdownDelay * 60) + 10);
            result.add(command2);
        }
        return result;
    }

    public static List<ModbusCommand> convertTurnOnCommand(int protocolId){
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.masterShutdownDelay.name(), protocolId);
        // Turning on writes -1 to the shutdown delay and 1 to the startup delay. The turn-off
        // command below writes the same two values the other way round.
        command.setValue(-1);
        result.add(command);

        ModbusCommand command2 = ModbusSetCommandProvider.getSetCommand(DataTag.masterStartupDelay.name(), protocolId);
        command2.setValue(1);
        result.add(command2);
        return result;
    }

    public static List<ModbusCommand> convertTurnOffCommand(int protocolId){
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.masterShutdownDelay.name(), protocolId);
        command.setValue(1);
        result.add(command);

        ModbusCommand command2 = ModbusSetCommandProvider.getSetCommand(DataTag.masterStartupDelay.name(), protocolId);
        command2.setValue(-1);
        result.add(command2);
        return result;
    }

    public static List<ModbusCommand> convertResetFactoryCommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertSetCalibration(Integer type,String  setValue,Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertExportEventsCommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertExportFaultsCommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertClearEventCommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertClearFaultCommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertSetHMICommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertSetAgeFactorCommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertSetSerialNumberCommand(Integer protocolId,String  sn){
        return  null;
    }

    public static List<ModbusCommand> convertSetUUIDCommand(Integer protocolId,String  uuid){
        return  null;
    }

    public static List<ModbusCommand> convertSetConnectStringCommand(Integer protocolId,String  connectString){
        return  null;
    }
}
