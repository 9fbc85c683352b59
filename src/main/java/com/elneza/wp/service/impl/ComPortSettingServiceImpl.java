/*
 * Keeps the stored serial-port setting and the live ports held by comPortApi in step. The setting
 * is read and written through sysConfigService under the ComPortSetting simple class name, and the
 * auto-detect flag is always copied from comPortApi rather than trusted from storage. With
 * auto-detect on, the port list comes from comPortApi.refreshComPorts, on demand or when a
 * RescanSystemComPortsEvent is published. With it off, the saved list is the source, and
 * connectSavedComPorts replays it into comPortApi.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.po.sysconfig.ComPortSetting;
import com.elneza.wp.comms.api.ComPortApi;
import com.elneza.wp.comms.message.event.RescanSystemComPortsEvent;
import com.elneza.wp.service.ComPortSettingService;
import com.elneza.wp.service.SysConfigService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

import brasanex.common.AppConfig;

@Service
public class ComPortSettingServiceImpl implements ComPortSettingService {
    @Autowired
    SysConfigService sysConfigService;
    @Autowired
    ComPortApi comPortApi;
    @Override
    public ComPortSetting detectAndSaveComPorts() {
        // A new setting is built instead of loading the stored one, so this call replaces whatever
        // was saved before.
        ComPortSetting setting = new ComPortSetting();
        setting.setAutoDetect(comPortApi.isAutoDetect());
        if (setting.getAutoDetect()) {
            setting.setComPorts(comPortApi.refreshComPorts());
        } else {
            // With auto-detect off on a non-Linux host, no port list is set here and the setting
            // is saved with only the flag.
            if (AppConfig.isLinux()){
                // Without auto-detection, fall back to the usual Linux serial devices
                List<String> ports = new ArrayList<>();
                // Copied into an ArrayList so the list can grow; the Arrays.asList view alone is
                // fixed-size.
                ports.addAll(Arrays.asList("/dev/ttyS0", "/dev/ttyS1", "/dev/ttyUSB0", "/dev/ttyUSB1"));
                setting.setComPorts(ports);
                comPortApi.setComPorts(ports);
            }
        }
        sysConfigService.saveConfig(ComPortSetting.class.getSimpleName(), setting);
        return setting;
    }

    @Override
    public void updateAutoDetect() {
        // Only the flag is refreshed; the stored port list is kept as it is.
        ComPortSetting comPortSetting = getComPortSetting();
        comPortSetting.setAutoDetect(comPortApi.isAutoDetect());
        sysConfigService.saveConfig(ComPortSetting.class.getSimpleName(), comPortSetting);
    }

    @Override
    @EventListener(RescanSystemComPortsEvent.class)
    public void rescanSystemComPorts() {
        if (comPortApi.isAutoDetect()) {
            // Starts from the stored setting rather than a new one, then overwrites the flag and
            // the port list.
            ComPortSetting setting = sysConfigService.getConfig(ComPortSetting.class);
            setting.setAutoDetect(true);
            setting.setComPorts(comPortApi.refreshComPorts());
            sysConfigService.saveConfig(ComPortSetting.class.getSimpleName(), setting);
        }
    }

    @Override
    public void connectSavedComPorts() {
        ComPortSetting comPortSetting = getComPortSetting();
        // Saved ports are replayed only in manual mode; a null or empty list registers nothing.
        if(!comPortSetting.getAutoDetect()){
            List<String> comPorts = comPortSetting.getComPorts();
            if(ObjectUtil.isNotEmpty(comPorts)){
                for (String comPort : comPorts) {
                    comPortApi.addComPort(comPort);
                }
            }
        }
    }

    @Override
    public ComPortSetting getComPortSetting() {
        return sysConfigService.getConfig(ComPortSetting.class);
    }

    @Override
    public void addComPort(String comPortName) {
        ComPortSetting setting = sysConfigService.getConfig(ComPortSetting.class);
        // A setting saved without a list, such as one from the non-Linux manual path, gets an
        // empty one before the add.
        if (Objects.isNull(setting.getComPorts())) {
            setting.setComPorts(new ArrayList<>());
        }
        // There is no duplicate check, so a name already present is stored twice; the setting is
        // saved before the port is registered with comPortApi.
        setting.getComPorts().add(comPortName);
        sysConfigService.saveConfig(ComPortSetting.class.getSimpleName(), setting);
        comPortApi.addComPort(comPortName);
    }

    @Override
    public void removeComPort(String comPortName) {
        ComPortSetting setting = sysConfigService.getConfig(ComPortSetting.class);
        if (Objects.nonNull(setting.getComPorts())) {
            // List.remove drops only the first matching entry, and only the stored list changes;
            // comPortApi is not called here.
            setting.getComPorts().remove(comPortName);
        }
        sysConfigService.saveConfig(ComPortSetting.class.getSimpleName(), setting);
    }
}
