/*
 * Picks the command that sets a given device field under a given protocol. Three static maps,
 * filled once when the class loads and only read afterwards, link field names (DataTag enum names)
 * to CommandID values. getCommandId first tries the override map for protocol 12 or for protocols
 * 13 and 18, then chooses enable or disable commands from the value for a few switch fields, and
 * otherwise falls back to the general map. When nothing matches, it returns null.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set.rule;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.HashMap;
import java.util.Map;

public class FieldToCommand {

	/**
	 * Override for protocol 12 holding only enableAutoRestart (AR_SET), so every other field under
	 * that protocol resolves through the general map.
	 */
	private static Map<String, CommandID> claireFieldToCommandMap = new HashMap<>();
	static {
		claireFieldToCommandMap.put(DataTag.enableAutoRestart.name(), CommandID.AR_SET);
	}
	/**
	 * Override for protocols 13 and 18: the same seven field names that the general map sends to
	 * P_SET are sent here to P_SET_CASTLE instead.
	 */
	private static Map<String, CommandID> castleFieldToCommandMap = new HashMap<>();
	static {
        castleFieldToCommandMap.put(DataTag.inFreqLowLimit.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.inFreqHighLimit.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.bypassVoltLowLimit.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.bypassVoltHighLimit.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.enableAudible.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.enableAutoRestart.name(), CommandID.P_SET_CASTLE);
        castleFieldToCommandMap.put(DataTag.enableBypassWhenTurnOff.name(), CommandID.P_SET_CASTLE);
	}
	/**
	 * Default mapping. Several fields share one command, such as both phase-lock limits going to
	 * SL_SET, so different fields can yield the same CommandID.
	 */
	private static Map<String, CommandID> fieldToCommandMap = new HashMap<>();
	static {
		fieldToCommandMap.put(DataTag.inFreqLowLimit.name(), CommandID.P_SET);
		fieldToCommandMap.put(DataTag.inFreqHighLimit.name(), CommandID.P_SET);
		fieldToCommandMap.put(DataTag.bypassVoltLowLimit.name(), CommandID.P_SET);
		fieldToCommandMap.put(DataTag.bypassVoltHighLimit.name(), CommandID.P_SET);
		fieldToCommandMap.put(DataTag.enableAudible.name(), CommandID.P_SET);
		fieldToCommandMap.put(DataTag.enableAutoRestart.name(), CommandID.P_SET);
		fieldToCommandMap.put(DataTag.enableBypassWhenTurnOff.name(), CommandID.P_SET);
		fieldToCommandMap.put(DataTag.batteryModuleNumber.name(), CommandID.EB_SET);
		fieldToCommandMap.put(DataTag.enableLineReverseAlarm.name(), CommandID.LM_SET);
		fieldToCommandMap.put(DataTag.enableAutoTest.name(), CommandID.AT_SET);
		fieldToCommandMap.put(DataTag.autoTestPeriod.name(), CommandID.TD_SET);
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
		fieldToCommandMap.put(DataTag.enableGreenFunction.name(), CommandID.GR_SET);
		fieldToCommandMap.put(DataTag.inputRangeType.name(), CommandID.IP_SET);
		fieldToCommandMap.put(DataTag.ls1AutoRestartDelay.name(), CommandID.LSARD01_SET);
		fieldToCommandMap.put(DataTag.ls2AutoRestartDelay.name(), CommandID.LSARD02_SET);
		fieldToCommandMap.put(DataTag.ls1AutoShutdownDelay.name(), CommandID.LSASD01_SET);
		fieldToCommandMap.put(DataTag.ls2AutoShutdownDelay.name(), CommandID.LSASD02_SET);
		fieldToCommandMap.put(DataTag.ratingVolt.name(), CommandID.V_SET);
		fieldToCommandMap.put(DataTag.ratingFreq.name(), CommandID.CF_SET);
		fieldToCommandMap.put(DataTag.enableBUSDCAutoRestore.name(), CommandID.QXD_SET);
		fieldToCommandMap.put(DataTag.designBatteryCapacity.name(), CommandID.SASV19_SET);
		fieldToCommandMap.put(DataTag.boostChargeTime.name(), CommandID.QXV_SET);
		fieldToCommandMap.put(DataTag.boostChargeTime6k.name(), CommandID.QXV6k_SET);
		fieldToCommandMap.put(DataTag.floatingVolt.name(), CommandID.QXG_SET);
		fieldToCommandMap.put(DataTag.deepDischargeBackupVolt.name(), CommandID.QXBV_SET);
	}

	/**
	 * Private so the class is used only through its static lookup.
	 */
	private FieldToCommand(){

    }
	/**
	 * Trace for enableAutoRestart: protocol 12 gives AR_SET, 13 gives P_SET_CASTLE, and 5 skips
	 * both overrides and gives P_SET. A null fieldName matches no key or name and ends as null.
	 */
	public static CommandID getCommandId(String fieldName, int protocolId, String value) {
		// protocol 12 uses the Claire overrides, 13 and 18 the Castle overrides
		if (protocolId == 12) {
			// No null values are stored, so a non-null result means the override applies;
			// otherwise the lookup continues below rather than returning.
			if (claireFieldToCommandMap.get(fieldName) != null) {
				return claireFieldToCommandMap.get(fieldName);
			}
		} else if (protocolId == 13 || protocolId == 18) {
            if (castleFieldToCommandMap.get(fieldName) != null) {
                return castleFieldToCommandMap.get(fieldName);
            }
        }
		// These switch fields are in no map, so only the exact strings "1" (FUNCE_SET) and "0"
		// (FUNCD_SET) give a command. Any other value, including null, reaches the final lookup
		// and returns null.
		if (DataTag.enableEcoMode.name().equals(fieldName) || DataTag.enableConverterMode.name().equals(fieldName)
				|| DataTag.batteryDeepDischargeProtect.name().equals(fieldName)) {
			if ("1".equals(value)) {
				return CommandID.FUNCE_SET;
			} else if ("0".equals(value)) {
				return CommandID.FUNCD_SET;
			}
		} else if (DataTag.enableBypassAuto.name().equals(fieldName)) {
			if ("0".equals(value)) {
				return CommandID.FUNCE_SET;
			} else if ("1".equals(value)) {
				return CommandID.FUNCD_SET;
			}
		} 
		// For example, autoTestPeriod under protocol 13 misses the override and the switch checks
		// and returns TD_SET; an unknown name returns null.
		return fieldToCommandMap.get(fieldName);
	}
}
