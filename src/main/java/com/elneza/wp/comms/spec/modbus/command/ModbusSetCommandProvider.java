/*
 * Maps each settable data tag to a Modbus write-command template for two UPS protocols. The maps
 * are built once when the class loads. getSetCommand picks a map by protocol id and returns a
 * clone of the stored template, so a caller can fill in the value to write without changing shared
 * state. The two protocols use different register addresses and function codes for the same tag,
 * and only the Salicru templates carry a register width.
 */
package com.elneza.wp.comms.spec.modbus.command;

import com.digitalpetri.modbus.FunctionCode;
import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Both maps hold the same thirteen tags, keyed by DataTag.name(), so each key equals the name
 * field of the command stored under it.
 */
public class ModbusSetCommandProvider {

    /**
     * Filled only in the static block and never modified afterwards. Brasanex entries use the
     * three-argument constructor, so writeRegisterCount stays 0 and type stays INTEGER. The delay
     * tags use WriteMultipleRegisters and the rest WriteSingleRegister.
     */
    private static final Map<String, ModbusCommand> BRASANEX_MODBUS_SET_COMMAND_MAP = new HashMap<>();

    /**
     * Every Salicru entry uses WriteMultipleRegisters through the five-argument constructor with
     * type INTEGER. writeRegisterCount is 2 for the six delay tags and 1 for every other tag. For
     * example, masterShutdownDelay at 728 spans registers 728 and 729, so masterStartupDelay
     * starts at 730. Unlike the Brasanex layout, each shutdown delay sits below its restart delay
     * (737 before 739, 741 before 743).
     */
    private static final Map<String, ModbusCommand> SALICRU_MODBUS_SET_COMMAND_MAP = new HashMap<>();

    static {

        // ratingFreq
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.ratingFreq.name(),
                new ModbusCommand(DataTag.ratingFreq.name(), FunctionCode.WriteSingleRegister.getCode(), 249));

        // ratingVolt
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.ratingVolt.name(),
                new ModbusCommand(DataTag.ratingVolt.name(), FunctionCode.WriteSingleRegister.getCode(), 250));

        // Enable auto restart
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.enableAutoRestart.name(),
                new ModbusCommand(DataTag.enableAutoRestart.name(), FunctionCode.WriteSingleRegister.getCode(), 251));

        // Set hardware audible alarms
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.enableAudible.name(),
                new ModbusCommand(DataTag.enableAudible.name(), FunctionCode.WriteSingleRegister.getCode(), 252));

        // Enable inverter/converter mode
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.enableConverterMode.name(),
                new ModbusCommand(DataTag.enableConverterMode.name(), FunctionCode.WriteSingleRegister.getCode(), 253));

        // Enable Eco Mode
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.enableEcoMode.name(),
                new ModbusCommand(DataTag.enableEcoMode.name(), FunctionCode.WriteSingleRegister.getCode(), 254));

        // ls1AutoRestartDelay
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.ls1AutoRestartDelay.name(),
                new ModbusCommand(DataTag.ls1AutoRestartDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        272));

        // ls1AutoShutdownDelay
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.ls1AutoShutdownDelay.name(),
                new ModbusCommand(DataTag.ls1AutoShutdownDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        274));

        // ls2AutoRestartDelay
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.ls2AutoRestartDelay.name(),
                new ModbusCommand(DataTag.ls2AutoRestartDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        276));

        // ls2AutoShutdownDelay
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.ls2AutoShutdownDelay.name(),
                new ModbusCommand(DataTag.ls2AutoShutdownDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        278));

        // Tests
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.test.name(),
                new ModbusCommand(DataTag.test.name(), FunctionCode.WriteSingleRegister.getCode(), 240));

        // masterShutdownDelay
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.masterShutdownDelay.name(),
                new ModbusCommand(DataTag.masterShutdownDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        256));

        // masterStartupDelay
        BRASANEX_MODBUS_SET_COMMAND_MAP.put(DataTag.masterStartupDelay.name(),
                new ModbusCommand(DataTag.masterStartupDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        258));

        // ratingFreq
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.ratingFreq.name(),
                new ModbusCommand(DataTag.ratingFreq.name(), FunctionCode.WriteMultipleRegisters.getCode(), 703,
                        DataType.INTEGER, 1));

        // ratingVolt
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.ratingVolt.name(),
                new ModbusCommand(DataTag.ratingVolt.name(), FunctionCode.WriteMultipleRegisters.getCode(), 704,
                        DataType.INTEGER, 1));

        // Enable auto restart
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.enableAutoRestart.name(),
                new ModbusCommand(DataTag.enableAutoRestart.name(), FunctionCode.WriteMultipleRegisters.getCode(), 714,
                        DataType.INTEGER, 1));

        // Set hardware audible alarms
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.enableAudible.name(),
                new ModbusCommand(DataTag.enableAudible.name(), FunctionCode.WriteMultipleRegisters.getCode(), 727,
                        DataType.INTEGER, 1));

        // Enable inverter/converter mode
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.enableConverterMode.name(),
                new ModbusCommand(DataTag.enableConverterMode.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        713, DataType.INTEGER, 1));

        // Enable Eco Mode
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.enableEcoMode.name(),
                new ModbusCommand(DataTag.enableEcoMode.name(), FunctionCode.WriteMultipleRegisters.getCode(), 718,
                        DataType.INTEGER, 1));

        // ls1AutoRestartDelay
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.ls1AutoRestartDelay.name(),
                new ModbusCommand(DataTag.ls1AutoRestartDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        739, DataType.INTEGER, 2));

        // ls1AutoShutdownDelay
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.ls1AutoShutdownDelay.name(),
                new ModbusCommand(DataTag.ls1AutoShutdownDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        737, DataType.INTEGER, 2));

        // ls2AutoRestartDelay
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.ls2AutoRestartDelay.name(),
                new ModbusCommand(DataTag.ls2AutoRestartDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        743, DataType.INTEGER, 2));

        // ls2AutoShutdownDelay
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.ls2AutoShutdownDelay.name(),
                new ModbusCommand(DataTag.ls2AutoShutdownDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        741, DataType.INTEGER, 2));

        // Tests
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.test.name(),
                new ModbusCommand(DataTag.test.name(), FunctionCode.WriteMultipleRegisters.getCode(), 700,
                        DataType.INTEGER, 1));

        // masterShutdownDelay
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.masterShutdownDelay.name(),
                new ModbusCommand(DataTag.masterShutdownDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        728, DataType.INTEGER, 2));

        // masterStartupDelay
        SALICRU_MODBUS_SET_COMMAND_MAP.put(DataTag.masterStartupDelay.name(),
                new ModbusCommand(DataTag.masterStartupDelay.name(), FunctionCode.WriteMultipleRegisters.getCode(),
                        730, DataType.INTEGER, 2));
    }

    /**
     * Private so the class is reached only through its static lookup.
     */
    private ModbusSetCommandProvider() {

    }

    /**
     * Matches fieldName exactly against the map keys. Any protocol id other than the two handled
     * here yields null rather than an exception.
     */
    public static ModbusCommand getSetCommand(String fieldName, int protocolId) {

        // 256: Brasanex Modbus protocol, 257: Salicru Modbus protocol
        if (protocolId == ProtocolID.PROTOCOL_MODBUS_BRASANEX) {
            // Cloning keeps the template in the map unchanged when the caller sets a value on the
            // result. If fieldName has no entry, get returns null and the clone call throws
            // NullPointerException.
            return BRASANEX_MODBUS_SET_COMMAND_MAP.get(fieldName).clone();
        } else if (protocolId == ProtocolID.PROTOCOL_MODBUS_SALICRU) {
            // Same lookup against the Salicru map. For a delay tag the returned copy has
            // writeRegisterCount 2, and for any other tag it has 1.
            return SALICRU_MODBUS_SET_COMMAND_MAP.get(fieldName).clone();
        }

        // Reached only when the protocol id matches neither Modbus variant, so callers must handle
        // a null result.
        return null;
    }

}
