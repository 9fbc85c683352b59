/*
 * Turns a Modbus command profile into a queue of read requests, built once by the constructor and
 * kept in queryCommandQueue. Each non-empty item list of the profile (coils, discrete inputs,
 * input registers, holding registers, in that order) is sorted by address and cut into requests.
 * Each request spans at most 1024 addresses for bit lists or 128 for register lists.
 */
package com.elneza.wp.comms.spec.modbus;

import cn.hutool.core.util.ObjectUtil;

import com.digitalpetri.modbus.FunctionCode;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusDataItem;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusNewCommandProfile;
import com.elneza.wp.comms.spec.modbus.request.ModbusReadRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.Data;

@Data
public class ModbusNewProtocol {

	private ModbusNewCommandProfile commandProfile;
    /**
     * Filled only by the constructor through initQueue, so its order follows the profile lists:
     * coils, inputs, input registers, holding registers.
     */
    private List<ModbusReadRequest> queryCommandQueue = new ArrayList<>();

    public ModbusNewProtocol(ModbusNewCommandProfile commandProfile){
        this.commandProfile = commandProfile;
        initQueue();
    }

    private void initQueue() {
        if (ObjectUtil.isNotEmpty(commandProfile.getCoil())){
            // Bit lists use a window of 1024 addresses; the register lists below use 128.
            packOneModbusDataList(commandProfile.getCoil(), FunctionCode.ReadCoils.getCode(), 1024);
        }
        if (ObjectUtil.isNotEmpty(commandProfile.getInputStatus())){
            packOneModbusDataList(commandProfile.getInputStatus(), FunctionCode.ReadDiscreteInputs.getCode(), 1024);
        }
        if (ObjectUtil.isNotEmpty(commandProfile.getInputRegister())){
            packOneModbusDataList(commandProfile.getInputRegister(), FunctionCode.ReadInputRegisters.getCode(), 128);
        }
        if (ObjectUtil.isNotEmpty(commandProfile.getHoldingRegister())){
            packOneModbusDataList(commandProfile.getHoldingRegister(), FunctionCode.ReadHoldingRegisters.getCode(), 128);
        }
    }

    // Groups the items by address into read requests spanning at most readLength addresses each
    private void packOneModbusDataList(List<ModbusDataItem> items, int functionCode, int readLength) {
            List<ModbusDataItem> sortItems = StreamUtils.sorted(items, Comparator.comparing(ModbusDataItem::getAddress));
        while (ObjectUtil.isNotEmpty(sortItems)) {
            ModbusReadRequest request = new ModbusReadRequest();
            request.setFunCode(functionCode);
                int startAddress = sortItems.get(0).getAddress();
                // The package takes every item from the lowest remaining address up to
                // startAddress + readLength, the upper end excluded.
                List<ModbusDataItem> onePackage = StreamUtils.filter(sortItems, v -> v.getAddress() >= startAddress && v.getAddress() < startAddress + readLength);
                // The count runs from the first to the last item of the package, so gaps between
                // items are read too. For example, with window 128 and addresses 0, 5, 130 and
                // 200, the requests are start 0 with count 6, then start 130 with count 71.
                int endAddress = onePackage.get(onePackage.size() - 1).getAddress();
            request.setAddress(startAddress);
                request.setReadCount(endAddress - startAddress + 1);
                queryCommandQueue.add(request);
                // Taking the packaged items out lets the next loop pass start at the lowest
                // address not yet covered; the loop ends once the list is empty.
                sortItems.removeAll(onePackage);
        }
    }
}
