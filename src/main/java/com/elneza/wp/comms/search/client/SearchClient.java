/*
 * Base class for device-search clients. The constructor resets the per-user SearchResult held by
 * SearchStatusManager, a subclass's performSearch then launches its tasks, and start waits on a
 * background thread until that shared result reaches status 2 before saving and activating the
 * devices found. Subclasses report each task's SearchData through handleSearchDataCommon and must
 * finally call setSearchCompletedAndStartHandleResult. handleSearchResult does both steps for
 * clients that run a single task. The config's user id is the key for every lookup of the shared
 * result.
 */
package com.elneza.wp.comms.search.client;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.message.event.AddDeviceEvent;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.search.data.SearchResult;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.comms.util.DeviceLicenseUtils;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class SearchClient {
    /**
     * Shared with subclasses. Its user id selects the SearchResult that every stage reads and
     * writes.
     */
    protected SearchConfig config;

    /**
     * The reset runs before any performSearch, so the previous search's state is discarded before
     * new tasks start writing into it.
     */
    public SearchClient(SearchConfig searchConfig) {
        this.config = searchConfig;
        log.info("开始复位上次搜索结果 {}", JsonUtils.objectToJsonString(config));
        SearchStatusManager
                .getSearchResult(this.config.getUserId())
                .resetAndStartNewSearch(this.config);
        log.info("复位上次搜索结果 OK");
    }

    public abstract void performSearch();

    /**
     * performSearch only schedules work and returns at once. Result handling therefore runs on a
     * shared-executor thread, and start itself returns without waiting.
     */
    public void start() {
        log.info("start perform Search");
        this.performSearch();
        log.info("end perform Search");
        // 创建异步线程处理搜索结果
        Comms.getInstance().sharedExecutor().execute(() -> {
            log.info("等待搜索完成，最多等待10min");
            long now = System.currentTimeMillis();
            log.info("等待开始时间：{}", now);
            // Checks once a second for at most 600000 ms (10 minutes). If the status never becomes
            // 2, the loop just ends, and no device is saved or marked done.
            while (System.currentTimeMillis() - now < 10 * 60 * 1000) {
                log.info("检查 searchResult {}", this.config.getUserId());
                SearchResult searchResult = SearchStatusManager.getSearchResult(this.config.getUserId());
                log.info("searchResult {}", JsonUtils.objectToJsonString(searchResult));
                // 2: STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT
                if (searchResult.getStatus() != 2) {
                    ThreadUtil.safeSleep(1000);
                    log.info("等待搜索状态变成 STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT");
                    continue;
                }
                log.info("STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT");
                // A failure while saving is recorded in the result's diagnostic list instead of
                // being thrown, so setSearchStatusDone still runs.
                try {
                    this.saveAssetDeviceToDbAndStartPolling(searchResult);
                } catch (Exception e) {
                    searchResult.getDiagnosticInfoList().add(e.getMessage());
                    log.error("saveAssetDeviceToDbAndStartPolling(searchResult) error.", e);
                }

                log.info("STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT end");

                searchResult.setSearchStatusDone();
                log.info("setSearchStatusDone");
                break;
            }
        });
        log.info("end of SearchClient.start");
    }


    /**
     * Activation is limited by the license quota. For example, with a quota of 2 and three
     * activatable devices, the first two become active and the third inactive. Devices that cannot
     * be activated are set inactive and do not use up quota.
     */
    private void saveAssetDeviceToDbAndStartPolling(SearchResult searchResult) {
        List<AssetDeviceDao> deviceAddList = searchResult.getDevicesAdded();
        if (CollectionUtils.isEmpty(deviceAddList)) {
            log.info("there is not new device to add.");
            return;
        }
        log.info("saveAssetDeviceToDbAndStartPolling");
        int remainingLicenseQuota = DeviceLicenseUtils.getRemainingDevicesNumber();
        log.info("remainingLicenseQuota={}", remainingLicenseQuota);
        int addedCount = 0;
        for (AssetDeviceDao assetDeviceDao : deviceAddList) {
            log.info("搜索到的新设备通知服务模块添加到设备列表: {}", assetDeviceDao.getAlias());
            // 判断是否激活，依据设备是否可激活以及licenses余额是否足够
            if (!DeviceLicenseUtils.canBeActivated(assetDeviceDao)) {
                assetDeviceDao.setIsActive(false);
            } else {
                if (addedCount >= remainingLicenseQuota) {
                    assetDeviceDao.setIsActive(false);
                } else {
                    assetDeviceDao.setIsActive(true);
                    addedCount++;
                }
            }
            log.info("设备IsActive: {},ProtocolId:{}", assetDeviceDao.getIsActive(), assetDeviceDao.getProtocolId());
            // Credentials are matched by device id and stay null when the search collected none
            // for that device.
            DeviceCredentialDao credentialDao = null;
            if (CollectionUtils.isNotEmpty(searchResult.getCredentialDaoMap())) {
                credentialDao = searchResult.getCredentialDaoMap().get(assetDeviceDao.getId());
            }
            AddDeviceEvent addDeviceEvent = new AddDeviceEvent(assetDeviceDao, credentialDao, config.getMonitoringSetting());
            // Each device is published as an AddDeviceEvent and then handed to polling. A failure
            // for one device is logged and the loop moves on to the next. The 500 ms pause spaces
            // out the devices.
            try {
                SpringUtil.getApplicationContext().publishEvent(addDeviceEvent);
                log.info("新增和启动轮询线程");
                PollingClientManager.getInstance().addNewDeviceAsync(assetDeviceDao, credentialDao, config.getMonitoringSetting());
                log.info("新增和启动轮询线程结束");
                ThreadUtil.safeSleep(500L);
            } catch (Exception e) {
                log.error("handleSearchResult failed to add new device alias {}.", assetDeviceDao.getAlias(), e);
            }
        }
        log.info("saveAssetDeviceToDbAndStartPolling end");
    }

    /**
     * Merges one task's data into the shared result. Devices are added only when isFound is true,
     * and each gets its area and type from the config. Disabled devices and diagnostics are merged
     * in either case. Exceptions are logged and swallowed. The input is returned unchanged, so the
     * method can serve as a future stage.
     */
    protected SearchData handleSearchDataCommon(SearchData s) {
        try {
            log.info("handleSearchDataCommon : {}", JsonUtils.objectToJsonString(s));
            SearchResult searchResult = SearchStatusManager
                    .getSearchResult(config.getUserId());
            if (s.isFound()) {
                for (AssetDeviceDao assetDeviceDao : s.getDeviceDaoList()) {
                    log.info("add device to search result: {}", assetDeviceDao.getAlias());
                    assetDeviceDao.setAreaId(config.getAreaId());
                    assetDeviceDao.setDeviceType(config.getDeviceType());
                    searchResult.addDevice(assetDeviceDao);
                }
                if (CollectionUtils.isNotEmpty(s.getCredentialDaoMap())) {
                    searchResult.getCredentialDaoMap().putAll(s.getCredentialDaoMap());
                }
            }
            if (CollectionUtils.isNotEmpty(s.getDisabledDeviceList())) {
                searchResult.getDisabledDevices().addAll(s.getDisabledDeviceList());
            }
            if (CollectionUtils.isNotEmpty(s.getDiagnosticInfoList())) {
                searchResult.getDiagnosticInfoList().addAll(s.getDiagnosticInfoList());
            }

            log.info("end handleSearchDataCommon ");
        } catch (Exception e) {
            log.error("handle search result error {}", e.getMessage());
        }
        return s;
    }

    /**
     * For clients with one task: merge the data, then mark the whole search completed. Clients
     * with several tasks must not mark completion after each one.
     */
    protected SearchData handleSearchResult(SearchData s) {
        handleSearchDataCommon(s);

        SearchResult searchResult = SearchStatusManager
                .getSearchResult(this.config.getUserId());

        searchResult.setSearchCompletedAndStartHandleResult();
        return s;
    }
}
