package com.elneza.wp.comms.spec.modbus.model;

import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;
import lombok.Data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Polling state for one connection. The lists are CopyOnWriteArrayList, so iterating them never
 * throws ConcurrentModificationException when entries are added or removed meanwhile.
 */
@Data
public class ModbusParameters {
    /**
     * queue to store all the set command
     */
    private List<ModbusCommand> settingCommandQueue = new CopyOnWriteArrayList<>();

    /**
     * parameter to store the all one time poll commands
     */
    private List<ModbusCommandID> queryOnceCommandQueue =new CopyOnWriteArrayList<>();

    /**
     * parameter to store the new added command when sending the query once command
     */
    private List<ModbusCommandID> commandToBeRemovedFromOnceQueue =new CopyOnWriteArrayList<>();

    /**
     * parameter to set when last query happens
     */
    private Long lastQueryTime = null;

    /**
     * end time of the accelerated polling
     */
    private Long endTimeOfAcceleratedPolling = null;

    /**
     * interval of the accelerated polling
     */
    private int acceleratedInterval = 3;

}
