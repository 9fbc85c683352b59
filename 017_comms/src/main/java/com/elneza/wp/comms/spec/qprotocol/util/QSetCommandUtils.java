package com.elneza.wp.comms.spec.qprotocol.util;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.command.set.SetCommandParser;
import com.elneza.wp.comms.spec.qprotocol.command.set.SetCommandParserProvider;
import com.elneza.wp.comms.spec.qprotocol.command.set.rule.FieldToCommand;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class QSetCommandUtils {
    private QSetCommandUtils() {
    }

    /**
     * Groups fields by command: one parser per command gathers every field mapped to it. Fields
     * with no command or no parser are dropped. Linked maps keep commands in first-seen order.
     */
    public static Map<CommandID, String> convertParamToCommands(Map<String, String> setValueMap, DeviceData deviceData) {
        Map<CommandID, String> result = new LinkedHashMap<>();
        Map<CommandID, SetCommandParser> commandParserMap = new LinkedHashMap<>();
        int protocolId = deviceData.getAssetDeviceDao().getProtocolId();
        for (Map.Entry<String, String> entry : setValueMap.entrySet()) {
            String fieldName = entry.getKey();
            String setValue = entry.getValue();
            // For these two protocol ids, enableAudible becomes a bare Q_SET with an empty
            // parameter. It is sent only when the value differs from the stored setting. Repeats
            // collapse into one entry.
            if (fieldName.equals(DataTag.enableAudible.name()) && (protocolId == 12 || protocolId == 4)) {
                String oldValue = (String) deviceData.getSetting().get(fieldName);
                if (setValue.equals(oldValue)) {
                    continue;
                }
                result.put(CommandID.Q_SET, "");
                continue;
            }
            CommandID commandID = FieldToCommand.getCommandId(fieldName, protocolId, setValue);
            if (commandID == null) {
                continue;
            }

            // Parsers are cached per command, so several fields aimed at the same command add to
            // one parameter string.
            SetCommandParser commandParser = commandParserMap.get(commandID);
            if (commandParser == null) {
                commandParser = SetCommandParserProvider.getSetCommandParser(commandID);
                if (commandParser != null) {
                    commandParserMap.put(commandID, commandParser);
                }
            }

            if (commandParser == null) {
                continue;
            }

            commandParser.addParam(fieldName, setValue);

        }

        // Parameters are read only after every field has been added. Parser-built commands come
        // after any Q_SET already placed.
        for (Map.Entry<CommandID, SetCommandParser> entry : commandParserMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getParams());
        }
        return result;
    }

    /**
     * An unrecognised action gives an empty map. Only TXX_SET uses the duration, zero-padded to
     * two digits, so 5 gives "05".
     */
    public static Map<CommandID, String> convertTestCommand(int testAction, Integer testDuration) {
        Map<CommandID, String> result = new HashMap<>();
        if (testAction == TestAction.QuickTest.getId()) {
            result.put(CommandID.T_SET, "");
        } else if (testAction == TestAction.TestTillLow.getId()) {
            result.put(CommandID.TL_SET, "");
        } else if (testAction == TestAction.TestSpecificTime.getId()) {
            result.put(CommandID.TXX_SET, DataConvertUtils.zeroPaddingPrefix(String.valueOf(testDuration), 2));
        } else if (testAction == TestAction.CancelTest.getId()) {
            result.put(CommandID.CT_SET, "");
        }
        return result;
    }


    public static Map<CommandID, String> convertScheduleShutdownCommand(int shutdownDelay, int restartDelay) {
        Map<CommandID, String> result = new HashMap<>(1);
        // convert by following mode
        // immediate, .2R[RRRR]
        // [SS]R[RRRR]
        String param = shutdownDelay == 0 ? ".2" : DataConvertUtils.zeroPaddingPrefix(String.valueOf(shutdownDelay), 2);
        // Shutdown 0 with restart 30 gives ".2R0030"; shutdown 5 with restart 30 gives "05R0030".
        param += "R" + DataConvertUtils.zeroPaddingPrefix(String.valueOf(restartDelay), 4);
        result.put(CommandID.SR_SET, param);
        return result;
    }

    public static Map<CommandID, String> convertAcFailShutdownCommand(int lineType, int shutdownDelay) {
        Map<CommandID, String> result = new HashMap<>(1);
        // convert by following mode
        // immediate, .2
        // [SS], with R0001 appended for line type 1
        String param = shutdownDelay == 0 ? ".2" : DataConvertUtils.zeroPaddingPrefix(String.valueOf(shutdownDelay), 2);
        // Delay 3 on line type 1 gives "03R0001"; other line types give just "03".
        if (lineType == 1) {
            param += "R0001";
        }
        result.put(CommandID.S_SET, param);
        return result;
    }
}
