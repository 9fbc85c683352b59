/*
 * Serial port settings: detecting and rescanning ports, connecting the saved ones, and adding or
 * removing one port given as a string, with ComPortSetting as the returned settings.
 */
package com.elneza.wp.service;

import com.elneza.wp.bean.po.sysconfig.ComPortSetting;

/**
 * 串口配置服务接口
 */
public interface ComPortSettingService {
    ComPortSetting detectAndSaveComPorts();

    /**
     * 开启串口自动探测
     */
    void updateAutoDetect();

    /**
     * 重新扫描串口设备
     */
    void rescanSystemComPorts();

    void connectSavedComPorts();

    ComPortSetting getComPortSetting();

    void addComPort(String comPort);

    void removeComPort(String comPort);
}
