/*
 * Runs a scheduled shutdown for a set of devices. The JSON job parameter becomes a
 * ScheduleShutdownDao, and DeviceFilterUtils.filterDeviceWithNormalOutput narrows its device ids.
 * For the ids that remain, collectShutdownActions maps keys to the largest value
 * getShutdownActionsNeedTime returns for their remote devices. The dao, the ids, the map and the
 * job log id then go to DeviceControlApi.executeScheduleShutdown. After that call, a
 * ScheduleShutdownEvent is published for the ids when any remain.
 */
package com.elneza.wp.job;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.event.schedule.ScheduleShutdownEvent;
import com.elneza.wp.comms.api.DeviceControlApi;
import com.elneza.wp.comms.util.DeviceFilterUtils;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.quartz.core.handler.JobHandler;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.ShutdownActionService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class ScheduleShutdownJob implements JobHandler {
    private final DeviceControlApi deviceControlApi;
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final ShutdownActionService iShutdownActionService;
    private final AssetDeviceService iAssetDeviceService;

    /**
     * Returns "success" whenever the steps below finish without throwing. param must be JSON
     * matching ScheduleShutdownDao, and jobId is not read.
     */
    @Override
    public String execute(String param, String jobLogId,String jobId) {
        //获取shutdownList
        ScheduleShutdownDao scheduleShutdownDao = JSONUtil.toBean(param, ScheduleShutdownDao.class);
        List<String> shutdownDeviceIds = DeviceFilterUtils.filterDeviceWithNormalOutput(scheduleShutdownDao.getDeviceIds());

        //通过设备id 获取关机动作, 区分远程设备或直接控制的设备
        Map<String, Integer> shutdownActionsMap = new HashMap<>(0);
        if (ObjectUtils.isNotEmpty(shutdownDeviceIds)) {
            shutdownActionsMap = collectShutdownActions(shutdownDeviceIds);
        }
        // Runs whether or not any ids remain, and always before the event below is published.
        deviceControlApi.executeScheduleShutdown(scheduleShutdownDao, shutdownDeviceIds, shutdownActionsMap, jobLogId);

        if (ObjectUtils.isNotEmpty(shutdownDeviceIds)) {
            ScheduleShutdownEvent shutdownEvent = new ScheduleShutdownEvent(shutdownDeviceIds);
            SpringUtil.getApplicationContext().publishEvent(shutdownEvent);
        }
        log.info("executeScheduleShutdown");

        return "success";
    }

    /**
     * Fills the map in two passes. First, remote devices for the requested ids are grouped and
     * keyed by power source id. Second, each requested device with a non-blank composite id is
     * keyed by its own id, using the remote devices found for that composite id. Each key keeps
     * its largest value, so power source P with remote devices giving 30 and 60 ends as P→60.
     */
    private Map<String, Integer> collectShutdownActions(List<String> shutdownDeviceIds) {
        Map<String, Integer> shutdownActionsMap = new HashMap<>();
        //远程设备，按电源id分组
        List<AssetRemoteDeviceDao> remoteDeviceList = iAssetRemoteDeviceService.getAssetRemoteDeviceList(shutdownDeviceIds);
        if (ObjectUtils.isNotEmpty(remoteDeviceList)) {
            Map<String, List<AssetRemoteDeviceDao>> groupedMaps = ListUtil.groupBy(remoteDeviceList, AssetRemoteDeviceDao::getPowerSourceId);
            for (Map.Entry<String, List<AssetRemoteDeviceDao>> powerSourceEntry : groupedMaps.entrySet()) {
                String deviceId = powerSourceEntry.getKey();
                List<AssetRemoteDeviceDao> remoteDevices = powerSourceEntry.getValue();
                for (AssetRemoteDeviceDao remoteDevice : remoteDevices) {
                    int remoteAction = iShutdownActionService.getShutdownActionsNeedTime(remoteDevice);
                    putIfGreater(shutdownActionsMap, deviceId, remoteAction);
                }
            }
        }
        //直接控制的设备
        List<AssetDeviceDao> assetDeviceList = iAssetDeviceService.listByIds(shutdownDeviceIds);
        if(ObjectUtils.isNotEmpty(assetDeviceList)) {
            for (AssetDeviceDao assetDeviceDao : assetDeviceList) {
                String assetDeviceCompositeId = assetDeviceDao.getCompositeId();
                if(StringUtil.isNotBlank(assetDeviceCompositeId) ){
                    List<AssetRemoteDeviceDao> assetDeviceRemoteDaoList= iAssetRemoteDeviceService.getAssetRemoteDeviceList(
                            Collections.singletonList(assetDeviceCompositeId));
                    if(ObjectUtils.isEmpty(assetDeviceRemoteDaoList)){
                        continue;
                    }
                    for (AssetRemoteDeviceDao assetRemoteDeviceDao : assetDeviceRemoteDaoList) {
                        int remoteAction = iShutdownActionService.getShutdownActionsNeedTime(assetRemoteDeviceDao);
                        putIfGreater(shutdownActionsMap, assetDeviceDao.getId(), remoteAction);
                    }
                }
            }
        }
        return shutdownActionsMap;
    }

    /**
     * Stores value when the key has no entry, since isEmpty is true for null, or when value
     * exceeds the stored one. Equal or smaller values leave the entry alone: with 30 stored, 20
     * keeps 30 and 45 replaces it.
     */
    private void putIfGreater(Map<String, Integer> map, String key, int value) {
        Integer currentValue = map.get(key);
        if (ObjectUtils.isEmpty(currentValue)) {
            map.put(key, value);
        } else if (currentValue < value) {
            map.put(key, value);
        }
    }
}
