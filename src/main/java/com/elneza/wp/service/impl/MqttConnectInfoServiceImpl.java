/*
 * Reads and sets a boolean connection flag on connect-info rows keyed by client id. getCidList
 * returns only the cid column, as strings, of rows whose flag equals the argument.
 * updateConnectStatus loads one row by id, changes its flag and writes it back, and does nothing
 * when no row has that id.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.MqttConnectInfoDao;
import com.elneza.wp.mapper.MqttConnectInfoMapper;
import com.elneza.wp.service.IMqttConnectInfoService;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class MqttConnectInfoServiceImpl extends ServiceImpl<MqttConnectInfoMapper, MqttConnectInfoDao> implements IMqttConnectInfoService {
    @Override
    public List<String> getCidList(Boolean isConnecting) {
        LambdaQueryWrapper<MqttConnectInfoDao> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Only the cid column is selected, so each result row carries a single value, which
        // listObjs turns into a String with toString.
        lambdaQueryWrapper.select(MqttConnectInfoDao::getCid);
        lambdaQueryWrapper.eq(MqttConnectInfoDao::getIsConnecting, isConnecting);
        return listObjs(lambdaQueryWrapper, Object::toString);
    }

    @Override
    public void updateConnectStatus(String clientId, Boolean isConnecting) {
        MqttConnectInfoDao info = getById(clientId);
        if (Objects.isNull(info)) {
            return;
        }
        info.setIsConnecting(isConnecting);
        updateById(info);
    }
}
