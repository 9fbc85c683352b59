/*
 * Holds mutable polling state: queues of commands waiting to be sent, scheduling timestamps and
 * accelerated-polling settings. The copy-on-write lists let iterations see a snapshot while other
 * threads change them.
 */
package com.elneza.wp.comms.spec.modbus.model;

import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Data;

@Data
public class ModbusParameters {

    private List<ModbusCommand> settingCommandQueue = new CopyOnWriteArrayList<>();

    private List<ModbusCommandID> queryOnceCommandQueue = new CopyOnWriteArrayList<>();

    private List<ModbusCommandID> commandToBeRemovedFromOnceQueue = new CopyOnWriteArrayList<>();

    private Long lastQueryTime = null;

    private Long endTimeOfAcceleratedPolling = null;

    private int acceleratedInterval = 3;

}
