/*
 * Turns a device profile's coils, discrete inputs, input registers and holding registers into a
 * list of Modbus read requests, built once in the constructor. Each group is sorted by address and
 * cut into requests whose address span stays within a per-type limit, so nearby items share one
 * read. The queue holds coil requests first, then discrete inputs, input registers and holding
 * registers, each in ascending address order.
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

/**
 * 组包好的Modbus请求指令
 **/
@Data
public class ModbusNewProtocol {
    /*设备型号协议*/
    private ModbusNewCommandProfile commandProfile;

    /*组包好的查询配置*/
    private List<ModbusReadRequest> queryCommandQueue = new ArrayList<>();

    public ModbusNewProtocol(ModbusNewCommandProfile commandProfile) {
        this.commandProfile = commandProfile;
        // The queue is filled here, so queryCommandQueue is usable right after construction. An
        // empty profile group adds no request.
        initQueue();
    }

    private void initQueue() {
        if (ObjectUtil.isNotEmpty(commandProfile.getCoil())) {
            //线圈 读取
            packOneModbusDataList(commandProfile.getCoil(), FunctionCode.ReadCoils.getCode(), 1024);
        }

        if (ObjectUtil.isNotEmpty(commandProfile.getInputStatus())) {
            //离散输入状态 读取
            packOneModbusDataList(commandProfile.getInputStatus(), FunctionCode.ReadDiscreteInputs.getCode(), 1024);
        }

        if (ObjectUtil.isNotEmpty(commandProfile.getInputRegister())) {
            //输入寄存器 读取
            packOneModbusDataList(commandProfile.getInputRegister(), FunctionCode.ReadInputRegisters.getCode(), 128);
        }

        if (ObjectUtil.isNotEmpty(commandProfile.getHoldingRegister())) {
            //保持寄存器 读取
            packOneModbusDataList(commandProfile.getHoldingRegister(), FunctionCode.ReadHoldingRegisters.getCode(), 128);
        }
    }

    /**
     * 对 同一种 modbus指令 进行拆包
     * 依据 FC类型 最大读写长度以及 Address长度 进行拆包
     * 以便多包合一
     *
     * @param items
     * @param readCmd
     */
    private void packOneModbusDataList(List<ModbusDataItem> items, int readCmd, int readLength) {

        List<ModbusDataItem> sortItems = StreamUtils.sorted(items, Comparator.comparing(ModbusDataItem::getAddress));

        while (ObjectUtil.isNotEmpty(sortItems)) {
            ModbusReadRequest request = new ModbusReadRequest();
            request.setFunCode(readCmd);

            // sortItems is ascending, so its first element is the lowest remaining address and
            // starts the next request.
            int startAddress = sortItems.get(0).getAddress();
            // This takes every item whose address lies in startAddress..startAddress+readLength-1
            // inclusive. For example, addresses 0, 5 and 130 with length 128 give a read at 0 for
            // 6, then a read at 130 for 1.
            List<ModbusDataItem> onePackage = StreamUtils.filter(sortItems, v -> v.getAddress() >=    startAddress && v.getAddress() < startAddress + readLength);
            // onePackage always contains at least the first item, so its last element is the
            // highest address inside the span.
            int endAddress = onePackage.get(onePackage.size() - 1).getAddress();
            request.setAddress(startAddress);
            // The count covers the whole span, including unused addresses between items; items at
            // 10 and 40 give one read of 31 units from address 10.
            request.setReadCount(endAddress - startAddress + 1);
            queryCommandQueue.add(request);
            // Each pass removes at least the starting item, which is what ends the loop.
            sortItems.removeAll(onePackage);
        }
    }
}
