/*
 * Resolves which set command carries a given data field, using three static tables filled once
 * when the class loads: a common table plus override tables for PROTOCOL_CLAIRE and the Castle
 * protocols. getCommandId first checks the override table for the protocol, then routes ECO and
 * converter mode by value, then falls back to the common table. The IDs it returns are among those
 * SetCommandParserProvider switches on to choose a parser.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set.rule;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.HashMap;
import java.util.Map;

public class FieldToCommand {

    /**
     * Read only for PROTOCOL_CLAIRE. It holds a single override that sends enableAutoRestart to
     * AR_SET instead of P_SET.
     */
    private static Map<String, CommandID> claireFieldToCommandMap = new HashMap<>();

    /**
     * Read for PROTOCOL_CASTLE and PROTOCOL_CASTLE6_20. It redirects all seven P_SET tags to
     * P_SET_CASTLE, which still gets a PSetCommandParser.
     */
    private static Map<String, CommandID> castleFieldToCommandMap = new HashMap<>();

    /**
     * Common table for every protocol. It has no ECO or converter-mode entry, so those fields
     * resolve only through the value check in getCommandId.
     */
    private static Map<String, CommandID> fieldToCommandMap = new HashMap<>();

    static {

        // P_SET mapping
        fieldToCommandMap.put(DataTag.inFreqLowLimit.name(), CommandID.P_SET);
        fieldToCommandMap.put(DataTag.inFreqHighLimit.name(), CommandID.P_SET);
        fieldToCommandMap.put(DataTag.bypassVoltLowLimit.name(), CommandID.P_SET);
        fieldToCommandMap.put(DataTag.bypassVoltHighLimit.name(), CommandID.P_SET);
        fieldToCommandMap.put(DataTag.enableAudible.name(), CommandID.P_SET);
        fieldToCommandMap.put(DataTag.enableAutoRestart.name(), CommandID.P_SET);
        fieldToCommandMap.put(DataTag.enableBypassWhenTurnOff.name(), CommandID.P_SET);

        // EB_SET, TD_SET and CF_SET get an IntSetCommandParser with length 2, while LM_SET and
        // AT_SET get the pass-through parser.
        fieldToCommandMap.put(DataTag.batteryModuleNumber.name(), CommandID.EB_SET);
        fieldToCommandMap.put(DataTag.enableLineReverseAlarm.name(), CommandID.LM_SET);
        fieldToCommandMap.put(DataTag.enableAutoTest.name(), CommandID.AT_SET);
        fieldToCommandMap.put(DataTag.autoTestPeriod.name(), CommandID.TD_SET);
        // Each high/low pair shares one command, so both values can reach a single
        // IntRangeSetCommandParser. That parser tells them apart by "High" or "Low" in the tag
        // name and emits the high value first.
        fieldToCommandMap.put(DataTag.phaseLockHighLimitInPercent.name(), CommandID.SL_SET);
        fieldToCommandMap.put(DataTag.phaseLockLowLimitInPercent.name(), CommandID.SL_SET);
        fieldToCommandMap.put(DataTag.bypassVoltHighLimitInPercent.name(), CommandID.BV_SET);
        fieldToCommandMap.put(DataTag.bypassVoltLowLimitInPercent.name(), CommandID.BV_SET);
        fieldToCommandMap.put(DataTag.bypassFreqLowLimitInPercent.name(), CommandID.BF_SET);
        fieldToCommandMap.put(DataTag.bypassFreqHighLimitInPercent.name(), CommandID.BF_SET);
        fieldToCommandMap.put(DataTag.inFreqHighLimitInPercent.name(), CommandID.SF_SET);
        fieldToCommandMap.put(DataTag.inFreqLowLimitInPercent.name(), CommandID.SF_SET);
        fieldToCommandMap.put(DataTag.ecoFreqHighLimitInPercent.name(), CommandID.EF_SET);
        fieldToCommandMap.put(DataTag.ecoFreqLowLimitInPercent.name(), CommandID.EF_SET);
        fieldToCommandMap.put(DataTag.ecoVoltHighLimitInPercent.name(), CommandID.EV_SET);
        fieldToCommandMap.put(DataTag.ecoVoltLowLimitInPercent.name(), CommandID.EV_SET);

        // Green Function
        fieldToCommandMap.put(DataTag.enableGreenFunction.name(), CommandID.GR_SET);

        fieldToCommandMap.put(DataTag.inputRangeType.name(), CommandID.IP_SET);

        fieldToCommandMap.put(DataTag.enableLineReverseAlarm.name(), CommandID.LM_SET);

        // The load-segment delays go to LsTimerSetCommandParser, which uses length 5 and sends
        // "-1" as "99999". ratingVolt uses length 3 and ratingFreq uses length 2.
        fieldToCommandMap.put(DataTag.ls1AutoRestartDelay.name(), CommandID.LSARD01_SET);
        fieldToCommandMap.put(DataTag.ls2AutoRestartDelay.name(), CommandID.LSARD02_SET);
        fieldToCommandMap.put(DataTag.ls1AutoShutdownDelay.name(), CommandID.LSASD01_SET);
        fieldToCommandMap.put(DataTag.ls2AutoShutdownDelay.name(), CommandID.LSASD02_SET);
        fieldToCommandMap.put(DataTag.ratingVolt.name(), CommandID.V_SET);
        fieldToCommandMap.put(DataTag.ratingFreq.name(), CommandID.CF_SET);

        // Battery settings, each sent as given. boostChargeTime6k has no entry: no QXV6k command
        // profile is loaded.
        fieldToCommandMap.put(DataTag.enableBUSDCAutoRestore.name(), CommandID.QXD_SET);
        fieldToCommandMap.put(DataTag.designBatteryCapacity.name(), CommandID.SASV19_SET);
        fieldToCommandMap.put(DataTag.boostChargeTime.name(), CommandID.QXV_SET);
        fieldToCommandMap.put(DataTag.floatingVolt.name(), CommandID.QXG_SET);
        fieldToCommandMap.put(DataTag.deepDischargeBackupVolt.name(), CommandID.QXBV_SET);

        //////// CLAIRE ///////////
        claireFieldToCommandMap.put(DataTag.enableAutoRestart.name(), CommandID.AR_SET);

        ///////// CASTLE ///////////
        castleFieldToCommandMap.put(DataTag.inFreqLowLimit.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.inFreqHighLimit.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.bypassVoltLowLimit.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.bypassVoltHighLimit.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.enableAudible.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.enableAutoRestart.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.enableBypassWhenTurnOff.name(), CommandID.P_SET_CASTLE);


    }

    private FieldToCommand() { }


    /**
     * Returns null when no table matches, including for an unknown or null fieldName. value
     * matters only for ECO and converter mode. For example, enableAutoRestart gives AR_SET under
     * PROTOCOL_CLAIRE, P_SET_CASTLE under either Castle protocol, and P_SET otherwise.
     */
    public static CommandID getCommandId(String fieldName, int protocolId, String value) {
        // Protocol specific mappings take precedence over the common mapping.
        // ECO and converter mode map to FUNCE_SET or FUNCD_SET depending on the value.

        if (protocolId == ProtocolID.PROTOCOL_CLAIRE) {
            if (claireFieldToCommandMap.get(fieldName) != null) {
                return claireFieldToCommandMap.get(fieldName);
            }
        } else if (protocolId == ProtocolID.PROTOCOL_CASTLE || protocolId == ProtocolID.PROTOCOL_CASTLE6_20) {
            if (castleFieldToCommandMap.get(fieldName) != null) {
                return castleFieldToCommandMap.get(fieldName);
            }
        }

        // Neither override table holds these tags, so this routing is the same for every protocol.
        // A value other than "1" or "0" falls through to the common table, which has no entry for
        // them, so the result is null.
        if (DataTag.enableEcoMode.name().equals(fieldName) || DataTag.enableConverterMode.name().equals(fieldName)) {
            if ("1".equals(value)) {
                // Both flags with "1" go to the same command, whose FuncESetCommandParser sets one
                // bit for each flag equal to "1".
                return CommandID.FUNCE_SET;
            }
            if ("0".equals(value)) {
                return CommandID.FUNCD_SET;
            }
        }

        return fieldToCommandMap.get(fieldName);
    }


}
