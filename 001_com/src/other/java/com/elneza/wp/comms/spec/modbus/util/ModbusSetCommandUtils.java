/*
 * Builds lists of Modbus set commands from user settings and device actions. Each method looks up
 * the command for a data tag and protocol from ModbusSetCommandProvider. It then converts the
 * requested value to the unit the device takes, stores it with setValue and returns the commands
 * in list order. Times given in minutes are written as seconds, and some settings are sent scaled
 * by ten.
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

public class ModbusSetCommandUtils {

    /**
     * Walks the map in the map's own order. A field with no command for this protocol is skipped,
     * so the result can be shorter than the map or empty.
     */
    public static List<ModbusCommand> convertParamToCommands(Map<String, String> setValueMap, int protocolId){
        List<ModbusCommand> result = new ArrayList<>();
        for(Map.Entry<String,String> entry : setValueMap.entrySet()) {
            String fieldName = entry.getKey();
            ModbusCommand command = ModbusSetCommandProvider.getSetCommand(fieldName, protocolId);
            if(command!=null) {
                // Rated frequency and voltage are sent in tenths, e.g. "50" becomes 500.
                if(fieldName.equals(DataTag.ratingFreq.name()) ||
                    fieldName.equals(DataTag.ratingVolt.name())) {
                    command.setValue(Integer.parseInt(entry.getValue()) * 10);
                }else if(fieldName.equals(DataTag.enableAudible.name())) {
                    // The audible setting is shifted up by one, so "0" is sent as 1 and "1" as 2.
                    command.setValue(Integer.parseInt(entry.getValue()) + 1);
                }
                else if(DataType.FLOAT.equals(command.getType())){
                    // Float fields are scaled by ten and truncated, e.g. "12.34" gives 123.4 and
                    // then 123.
                    command.setValue((int) (Float.parseFloat(entry.getValue()) * 10));
                }else {
                    // Other values are parsed as whole numbers; text such as "1.5" makes
                    // Integer.parseInt throw NumberFormatException.
                    command.setValue(Integer.parseInt(entry.getValue()));
                }
                result.add(command);
            }
        }
        return result;
    }

    /**
     * convert testtype to command
     */
    public static List<ModbusCommand> convertTestCommand(int testAction, int protocolId){
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.test.name(), protocolId);
        // QuickTest maps to 1, TestTillLow to 2 and CancelTest to 3; any other action id leaves
        // the value at 0.
        int value = 0;
        if(testAction == TestAction.QuickTest.getId()){
            value = 1;
        }else if(testAction == TestAction.TestTillLow.getId()){
            value = 2;
        }else if(testAction == TestAction.CancelTest.getId()){
            value = 3;
        }
        command.setValue(value);
        result.add(command);
        return result;
    }

    /**
     * convert for RTU directly
     */
    public static List<ModbusCommand> convertRtuTestCommand(int testAction, Integer testDuration, int protocolId){
        List<ModbusCommand> result = new ArrayList<>();
        int value = 0;
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.test.name(), protocolId);
        if(testAction == TestAction.QuickTest.getId()){
            value = 1;
        }else if(testAction == TestAction.TestTillLow.getId()){
            value = 2;
        }
        else if(testAction == TestAction.TestSpecificTime.getId()){
            // A timed test writes a different command, the test duration, with minutes turned into
            // seconds, e.g. 5 gives 300.
            command = ModbusSetCommandProvider.getSetCommand(DataTag.testDuration.name(), protocolId);
            value = testDuration * 60;
        }
        else if(testAction == TestAction.CancelTest.getId()){
            value = 3;
        }

        // If the provider has no command for the tag, the list comes back empty rather than null.
        if(command!=null){
            command.setValue(value);
            result.add(command);
        }
        return result;
    }
    /**
     * convert to shutdownDelay command and startupDelay command
     */
    public static List<ModbusCommand> convertShutdownAndStartupCommand(int shutdownDelay, int restartDelay,int protocolId){
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command1 = ModbusSetCommandProvider.getSetCommand(DataTag.masterShutdownDelay.name(), protocolId);
        // The shutdown delay arrives in minutes and is written in seconds.
        command1.setValue(shutdownDelay * 60);
        result.add(command1);

        ModbusCommand command2 = ModbusSetCommandProvider.getSetCommand(DataTag.masterStartupDelay.name(), protocolId);
        // The startup delay includes the shutdown delay, so both count from the same moment:
        // shutdown 2 and restart 3 give 120 and 300.
        command2.setValue(shutdownDelay * 60 + restartDelay *60);
        result.add(command2);
        return result;
    }

    public static List<ModbusCommand> convertAcFailShutdownCommand(int shutdownDelay,int protocolId){
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.masterShutdownDelay.name(), protocolId);
        command.setValue(shutdownDelay* 60);
        result.add(command);

        ModbusCommand command2 = ModbusSetCommandProvider.getSetCommand(DataTag.masterStartupDelay.name(), protocolId);
        // Startup is set 10 seconds after shutdown, e.g. 2 minutes gives 120 and 130.
        command2.setValue(shutdownDelay* 60+10);
        result.add(command2);
        return result;
    }

    public static List<ModbusCommand> convertTurnOnCommand(int protocolId){
        List<ModbusCommand> result = new ArrayList<>();
        ModbusCommand command = ModbusSetCommandProvider.getSetCommand(DataTag.masterShutdownDelay.name(), protocolId);
        // Turning on writes -1 as the shutdown delay and 1 as the startup delay.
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
        // Turning off is the mirror of turning on: 1 for the shutdown delay and -1 for the startup
        // delay.
        command.setValue(1);
        result.add(command);

        ModbusCommand command2 = ModbusSetCommandProvider.getSetCommand(DataTag.masterStartupDelay.name(), protocolId);
        command2.setValue(-1);
        result.add(command2);
        return result;
    }
    /**
     * convert the bypass transfer cmd
     */
    public static List<ModbusCommand> convertBypassTransferCommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertResetFactoryCommand(Integer protocolId){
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

    public static List<ModbusCommand> convertSetCalibration(Integer type,String  setValue,Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertExportEventsCommand(Integer protocolId){
        return  null;
    }

    public static List<ModbusCommand> convertExportFaultsCommand(Integer protocolId){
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
