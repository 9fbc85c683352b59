/*
 * Runs one user's device search and then saves what it found. A subclass's constructor resets that
 * user's SearchResult from SearchStatusManager, and `start()` runs `performSearch` and then hands
 * off to a background loop that checks the result once a second. Subclasses feed each partial
 * SearchData into the shared result through `handleSearchDataCommon` and then move its status to
 * 2. At that point the loop marks each added device active as a UPS, gives it to
 * PollingClientManager with its credential and MQTT auth info, and sets the search done.
 */
package com.elneza.wp.comms.search.client;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.entity.MqttDeviceAuthInfoDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.comms.message.event.AddDeviceEvent;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.search.data.SearchResult;
import com.elneza.wp.comms.search.service.SearchStatusManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SearchClient {
    private static final Logger log = LoggerFactory.getLogger(SearchClient.class);

    /**
     * Shared with subclasses; its userId is the key for every SearchStatusManager lookup in this
     * class.
     */
    protected SearchConfig config;

    public SearchClient(SearchConfig searchConfig) {
        this.config = searchConfig;

        // Doing the reset in the constructor ensures the shared result is fresh before
        // `performSearch` starts adding to it.
        SearchResult sr = SearchStatusManager.getSearchResult(config.getUserId());
        sr.resetAndStartNewSearch(config);
    }

    public abstract void performSearch();

    // 执行搜索并执行收尾工作
    public void start() {
        // 执行搜索
        performSearch();

        // The wait runs on the VThreadUtils executor, so `start` returns as soon as
        // `performSearch` returns, while the subclass's async work later sets the status.
        VThreadUtils.executor().submit(() -> {

            long now = System.currentTimeMillis();

            while (true) {
                // 最多等待30分钟
                if (System.currentTimeMillis() - now >= 30 * 60 * 1000) {
                    return;
                }

                SearchResult searchResult = SearchStatusManager.getSearchResult(config.getUserId());

                // 收到STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT状态
                if (searchResult.getStatus() == 2) {

                    // 执行收尾工作
                    log.info("STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT");
                    // A failure here puts its message into the result's diagnostics and does not
                    // stop the status from being set to done below.
                    try {
                        saveAssetDeviceToDbAndStartPolling(searchResult);
                    }
                    catch (Exception e) {
                        searchResult.getDiagnosticInfoList().add(e.getMessage());
                        e.printStackTrace();
                    }
                    // 执行收尾工作结束

                    log.info("STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT end");

                    searchResult.setSearchStatusDone();

                    log.info("setSearchStatusDone");

                    break;
                }

                // status not ready, sleep
                ThreadUtil.safeSleep(1000);
                log.info("等待搜索状态变成 STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT");
            }
        });
    }

    // 将搜索到的设备存入数据库中并开启轮询
    private void saveAssetDeviceToDbAndStartPolling(SearchResult searchResult) {
        log.info("saveAssetDeviceToDbAndStartPolling");
        // 往设备列表里增加新设备
        int addedCount = 0;
        // Devices come from `searchResult.addDevice` calls made in `handleSearchDataCommon`.
        for (AssetDeviceDao deviceDao : searchResult.getDevicesAdded()) {

            log.info("搜索到的新设备通知服务模块添加到设备列表: " + deviceDao.getAlias());

            // 1 data in device table
            deviceDao.setIsActive(true);
            deviceDao.setDeviceType(DeviceType.UPS.getId());
            addedCount++;

            // 2 add polling
            DeviceCredentialDao credentialDao = ObjectUtil.isNotEmpty(searchResult.getCredentialDaoMap()) ? searchResult.getCredentialDaoMap().get(deviceDao.getId()) : null;
            MqttDeviceAuthInfoDao mqttAuthInfoDao = ObjectUtil.isNotEmpty(searchResult.getMqttAuthInfoMap()) ? searchResult.getMqttAuthInfoMap().get(deviceDao.getId()) : null;

            MonitoringSetting monitoringSetting = config.getMonitoringSetting();

            new AddDeviceEvent(deviceDao, credentialDao, mqttAuthInfoDao, monitoringSetting);

            // 通知轮询模块添加新设备并启动轮询
            try {

                log.info("新增和启动轮询线程");

                // A failure for one device is logged and the loop goes on to the next device.
                PollingClientManager.getInstance().addNewDeviceAsync(deviceDao, credentialDao, mqttAuthInfoDao, monitoringSetting);

                log.info("新增和启动轮询线程结束");
            }
            catch (Exception e) {
                e.printStackTrace();
                log.error("handleSearchResult failed to add new device " + deviceDao.getAlias() + " for " + e.getMessage());
            }
        }

        log.info("saveAssetDeviceToDbAndStartPolling end");
    }

    /*
        1、汇总所有搜索客户端搜索到的结果
     */
    protected SearchData handleSearchDataCommon(SearchData s) {
        try {
            // 1 复用已有的搜索数据列表SearchResult
            log.info("handleSearchDataCommon : " + JsonUtils.objectToJsonString(s));

            SearchResult searchResult = SearchStatusManager.getSearchResult(config.getUserId());

            if (s.isFound()) {
                for (AssetDeviceDao deviceDao : s.getDeviceDaoList()) {
                    log.info("add device to search result: " + deviceDao.getAlias());
                    // This overwrites any area the task set, putting every found device in the
                    // configured area.
                    deviceDao.setAreaId(config.getAreaId());

                    searchResult.addDevice(deviceDao);
                }

                if (ObjectUtil.isNotEmpty(s.getCredentialDaoMap())) {
                    searchResult.getCredentialDaoMap().putAll(s.getCredentialDaoMap());
                }

                if (ObjectUtil.isNotEmpty(s.getMqttAuthInfoMap())) {
                    searchResult.getMqttAuthInfoMap().putAll(s.getMqttAuthInfoMap());
                }
            }

            // disabled ups list
            if (ObjectUtil.isNotEmpty(s.getDisabledDeviceList())) {
                searchResult.getDisabledDevices().addAll(s.getDisabledDeviceList());
            }

            if (ObjectUtil.isNotEmpty(s.getDiagnosticInfoList())) {
                searchResult.getDiagnosticInfoList().addAll(s.getDiagnosticInfoList());
            }

            log.info("end handleSearchDataCommon ");
        }
        catch (Exception e) {
            log.error("handle search result error " + e.getMessage());
        }

        return s;
    }
}
