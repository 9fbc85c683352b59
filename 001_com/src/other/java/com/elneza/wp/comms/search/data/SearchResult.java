/*
 * Tracks one user's search run through four status codes. resetAndStartNewSearch starts a run at
 * PROCESSING, setSearchCompletedAndStartHandleResult moves it to the result-handling stage, and
 * setSearchStatusDone ends it with an end time. The config and both maps are marked @JsonIgnore
 * and stay out of the JSON; the lists, status and times are serialized.
 */
package com.elneza.wp.comms.search.data;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.entity.MqttDeviceAuthInfoDao;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@Data
public class SearchResult {
    public static final int STATUS_NOT_STARTED = 0;

    public static final int STATUS_PROCESSING = 1;

    public static final int STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT = 2;

    public static final int STATUS_DONE = 3;

    private String userId;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    /**
     * Volatile lets readers see the latest stage without taking the lock. It starts at 0, which is
     * STATUS_NOT_STARTED, until a search is started.
     */
    private volatile int status;

    private List<AssetDeviceDao> devicesAdded = new Vector<AssetDeviceDao>();

    private List<String> disabledDevices = new Vector<String>();

    private List<String> existDevices = new Vector<String>();

    private List<String> diagnosticInfoList = new Vector<>();

    @JsonIgnore
    private SearchConfig searchConfig;

    @JsonIgnore
    private Map<String, DeviceCredentialDao> credentialDaoMap = new HashMap<String, DeviceCredentialDao>();

    @JsonIgnore
    private Map<String, MqttDeviceAuthInfoDao> mqttAuthInfoMap = new HashMap<String, MqttDeviceAuthInfoDao>();

    public SearchResult(String userId) {
        this.userId = userId;
    }

    public synchronized void addDevice(AssetDeviceDao assetDeviceDao) {
        devicesAdded.add(assetDeviceDao);
    }

    public synchronized void setSearchCompletedAndStartHandleResult() {
        this.status = SearchResult.STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT;
    }

    public synchronized void setSearchStatusDone() {
        this.status = SearchResult.STATUS_DONE;
        this.endTime = LocalDateTime.now();
    }

    public synchronized void resetAndStartNewSearch(SearchConfig searchConfig) {
        this.startTime = LocalDateTime.now();
        // Clearing the end time means a running search shows none until setSearchStatusDone stamps
        // it.
        this.endTime = null;
        this.devicesAdded.clear();
        this.disabledDevices.clear();
        this.diagnosticInfoList.clear();
        // This list is replaced with whatever the config returns, not cleared like the others. The
        // two maps are left as they are.
        this.existDevices = searchConfig.getExcludeIps();
        this.status = SearchResult.STATUS_PROCESSING;

        this.searchConfig = searchConfig;
    }

}
