/*
 * Turns setting changes, test actions, shutdown timings, calibration choices and other device
 * actions into maps from CommandID to a parameter string, which callers then turn into Q-protocol
 * set commands. Every method builds and returns a new map, and no state is shared between calls.
 * Most actions map to fixed command ids with an empty parameter. convertParamToCommands is the one
 * multi-step path: FieldToCommand picks a command per field, a SetCommandParser per command
 * collects the fields, and each parser's combined parameters are read out once all fields are
 * processed.
 */
package com.elneza.wp.comms.spec.qprotocol.util;

import com.elneza.wp.comms.constant.ProtocolID;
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
import java.util.TreeMap;

public class QSetCommandUtils {
    /**
     * Only static methods are offered, and the private constructor keeps the class from being
     * instantiated.
     */
    private QSetCommandUtils() {
    }

    /**
     * The result is a LinkedHashMap, so commands keep the order in which they were first produced.
     * A Q_SET added inside the loop lands before every parser-built command, because those are
     * only copied in after the loop. Fields with no command mapping or no parser are dropped
     * without notice, so the result can be empty.
     */
    public static Map<CommandID, String> convertParamToCommands(Map<String, String> setValueMap, DeviceData deviceData) {
        Map<CommandID, String> result = new LinkedHashMap<>();
        Map<CommandID, SetCommandParser> commandParserMap = new LinkedHashMap<>();
        // The protocol id is read once and is used both for the audible special case and for every
        // field-to-command lookup.
        int protocolId = deviceData.getAssetDeviceDao().getProtocolId();
        for (Map.Entry<String, String> entry : setValueMap.entrySet()) {
            String fieldName = entry.getKey();
            String setValue = entry.getValue();
            // On these two protocols, enableAudible bypasses the parser path. An unchanged value
            // is skipped. A changed value produces Q_SET with an empty parameter, so the requested
            // value itself is never sent. setValue must be non-null, since equals is called on it.
            if (fieldName.equals(DataTag.enableAudible.name()) && (protocolId == ProtocolID.PROTOCOL_CLAIRE || protocolId == ProtocolID.PROTOCOL_CTLOFFLINE)) {
                String oldValue = deviceData.getSetting().get(fieldName);
                if (setValue.equals(oldValue)) {
                    continue;
                }
                result.put(CommandID.Q_SET, "");
                continue;
            }
            // The lookup also receives setValue, so the command chosen for a field can depend on
            // the value being set.
            CommandID commandID = FieldToCommand.getCommandId(fieldName, protocolId, setValue);
            if (commandID == null) {
                continue;
            }

            // Within one call, each command id gets at most one parser. When several fields map to
            // the same command, they accumulate into one parser and are sent as a single command.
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

        // Parameters are read only after every field has been added, so each parser's getParams
        // reflects all of its fields.
        for (Map.Entry<CommandID, SetCommandParser> entry : commandParserMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getParams());
        }
        return result;
    }

    /**
     * Maps a TestAction id to a single command. An id that matches none of the four branches
     * returns an empty map. testDuration is read only for TestSpecificTime.
     */
    public static Map<CommandID, String> convertTestCommand(int testAction, Integer testDuration) {
        Map<CommandID, String> result = new HashMap<>();
        if (testAction == TestAction.QuickTest.getId()) {
            result.put(CommandID.T_SET, "");
        } else if (testAction == TestAction.TestTillLow.getId()) {
            result.put(CommandID.TL_SET, "");
        } else if (testAction == TestAction.TestSpecificTime.getId()) {
            // The duration goes through zeroPaddingPrefix with width 2. A null duration becomes
            // the text "null" through String.valueOf before padding.
            result.put(CommandID.TXX_SET, DataConvertUtils.zeroPaddingPrefix(String.valueOf(testDuration), 2));
        } else if (testAction == TestAction.CancelTest.getId()) {
            result.put(CommandID.CT_SET, "");
        }
        return result;
    }


    /**
     * A shutdown delay of 0 selects the fixed ".2" form, and any other delay uses the width-2
     * padded form. The restart delay always follows "R" at width 4. For example, shutdownDelay 0
     * with restartDelay 1 gives ".2R0001".
     */
    public static Map<CommandID, String> convertScheduleShutdownCommand(int shutdownDelay, int restartDelay) {
        Map<CommandID, String> result = new HashMap<>(1);
        // convert by following mode
        // immediate, .2R[RRRR]
        // [SS]R[RRRR]
        String param = shutdownDelay == 0 ? ".2" : DataConvertUtils.zeroPaddingPrefix(String.valueOf(shutdownDelay), 2);
        param += "R" + DataConvertUtils.zeroPaddingPrefix(String.valueOf(restartDelay), 4);
        result.put(CommandID.SR_SET, param);
        return result;
    }

    /**
     * No restart delay is taken here. Only lineType 1 adds the fixed "R0001" suffix, so a delay of
     * 0 on line type 1 gives ".2R0001", and on any other line type it gives ".2".
     */
    public static Map<CommandID, String> convertAcFailShutdownCommand(int lineType, int shutdownDelay) {
        Map<CommandID, String> result = new HashMap<>(1);
        // convert by following mode
        // immediate, .2
        // [SS], with R0001 appended for line type 1
        String param = shutdownDelay == 0 ? ".2" : DataConvertUtils.zeroPaddingPrefix(String.valueOf(shutdownDelay), 2);
        if (lineType == 1) {
            param += "R0001";
        }
        result.put(CommandID.S_SET, param);
        return result;
    }

    /**
     * 开机命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertTurnOnCommand(Integer protocol) {
        // Two commands are returned in a HashMap, so their iteration order is not the order in
        // which they are put. The same holds for the turn-off and clear-event pairs.
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.CON_SET, "");
        result.put(CommandID.SON_SET, "");
        return result;
    }

    /**
     * 关机命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertTurnOffCommand(Integer protocol) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.COFF_SET, "");
        result.put(CommandID.SOFF_SET, "");
        return result;
    }

    /**
     * 恢复出厂设置命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertResetFactoryCommand(Integer protocol) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.PF_SET, "");
        return result;
    }

    /**
     * 校正指定参数命令
     *
     * @param type 电池校正点
     * @param setValue       设置的值
     * @return 命令
     */
    public static Map<CommandID, String> convertSetCalibration(Integer type, String setValue, Integer protocolId) {
        Map<CommandID, String> result = new HashMap<>(1);
        switch (type) {
            case 0:
                result.put(CommandID.SATE10_SET, setValue);
                break;
            case 1:
                result.put(CommandID.SATE11_SET, setValue);
                break;
            case 2:
                result.put(CommandID.SATE12_SET, setValue);
                break;
            case 3:
                result.put(CommandID.SATE07_SET, setValue);
                break;
            case 4:
                result.put(CommandID.SATE08_SET, setValue);
                break;
            case 5:
                result.put(CommandID.SATE09_SET, setValue);
                break;
            case 6:
                result.put(CommandID.SATE04_SET, setValue);
                break;
            case 7:
                result.put(CommandID.SATE05_SET, setValue);
                break;
            case 8:
                result.put(CommandID.SATE06_SET, setValue);
                break;
            case 9:
                result.put(CommandID.SATE00_SET, setValue);
                break;
            case 10:
                result.put(CommandID.SATE01_SET, setValue);
                break;
            case 11:
                result.put(CommandID.SATE13_SET, setValue);
                break;
            case 12:
                result.put(CommandID.SATE14_SET, setValue);
                break;
            case 13:
                result.put(CommandID.SATE15_SET, setValue);
                break;
            case 14:
                result.put(CommandID.SATE16_SET, setValue);
                break;
            case 15:
                result.put(CommandID.SATE17_SET, setValue);
                break;
            case 16:
                result.put(CommandID.SATE18_SET, setValue);
                break;
            case 17:
                result.put(CommandID.SAFS1800750_SET, "");
                break;
            case 18:
                result.put(CommandID.SAFS2000000_SET, "");
                break;
            case 19:
                result.put(CommandID.SAFS2000001_SET, "");
                break;
            case 20:
                result.put(CommandID.SAFS21_SET, "");
                break;
            case 21:
                result.put(CommandID.SAFS18_GET, "");
                break;
            case 22:
                result.put(CommandID.SAFS19_GET, "");
                break;
            case 23:
                result.put(CommandID.SAFS22_SET, "");
                break;
            default:break;
        }
        return result;
    }

    /**
     * 导出事件记录命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertExportEventsCommand(Integer protocol) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.SAQL_SET, "");
        return result;
    }

    /**
     * 导出错误日志命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertExportFaultsCommand(Integer protocol) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.SAFTQALL_SET, "");

        return result;
    }

    /**
     * 清除事件记录命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertClearEventCommand(Integer protocol) {
        Map<CommandID, String> result = new HashMap<>(1);
        // Clearing events sends both the SACL and SAETCLR commands.
        result.put(CommandID.SACL_SET, "");
        result.put(CommandID.SAETCLR_SET, "");
        return result;
    }

    /**
     * 清除错误日志命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertClearFaultCommand(Integer protocol) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.CLRF_SET, "");
        return result;
    }

    /**
     * 设置人机界面命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertSetHMICommand(Integer protocol) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.SASU0100_SET, "");
        return result;
    }

    /**
     * 设置电池寿命因子命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertSetAgeFactorCommand(Integer protocol) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.SASU0200_SET, "");
        return result;
    }

    /**
     * 设置序列号命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertSetSerialNumberCommand(Integer protocol, String sn) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.SASV07D_SET, sn);
        return result;
    }

    /**
     * 设置UUID命令
     *
     * @param protocol 协议
     * @return 命令
     */
    public static Map<CommandID, String> convertSetUUIDCommand(Integer protocol, String uuid) {
        Map<CommandID, String> result = new HashMap<>(1);
        result.put(CommandID.SASU08_SET, uuid);
        return result;
    }

    /**
     * 设置连接字符串命令
     *
     * @param protocol      协议
     * @param connectString 连接字符串
     * @return 命令
     */
    public static Map<CommandID, String> convertSetConnectStringCommand(Integer protocol, String connectString) {
        // A TreeMap sorts the chunks by CommandID's natural ordering rather than by insertion
        // order. This requires CommandID to be comparable.
        Map<CommandID, String> result = new TreeMap<>();
        int connectStringLength = connectString.length();
        // Integer division by 42 truncates. A length of 200 gives 4, while lengths below 126 or of
        // 210 and above give a count matching neither branch and return an empty map.
        int sendNumber = (int) (connectStringLength / 42.0);
        // The first four 42-character chunks go to SASU101–104, and the remaining 0–41 characters
        // go to SASU105. A length of exactly 168 therefore sends an empty SASU105.
        if (sendNumber == 4) {
            result.put(CommandID.SASU101_SET, connectString.substring(0, 42));
            result.put(CommandID.SASU102_SET, connectString.substring(42, 84));
            result.put(CommandID.SASU103_SET, connectString.substring(84, 126));
            result.put(CommandID.SASU104_SET, connectString.substring(126, 168));
            result.put(CommandID.SASU105_SET, connectString.substring(168, connectStringLength));
        } else if (sendNumber == 3) {
            result.put(CommandID.SASU101_SET, connectString.substring(0, 42));
            result.put(CommandID.SASU102_SET, connectString.substring(42, 84));
            result.put(CommandID.SASU103_SET, connectString.substring(84, 126));
            result.put(CommandID.SASU105_SET, connectString.substring(126, connectStringLength));
        }
        return result;
    }
}
