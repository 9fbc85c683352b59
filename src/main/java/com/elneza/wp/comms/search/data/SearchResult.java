/*
 * Tracks one device search from start to finish: its status code, start and end times, and the
 * lists of devices that were added, could not be added, or already existed, plus diagnostics. It
 * also keeps the search config and a credential map for internal use. A run goes through
 * resetAndStartNewSearch (status 1), setSearchCompletedAndStartHandleResult (status 2) and
 * setSearchStatusDone (status 3, which also stamps the end time), with addDevice called in
 * between. Every accessor is synchronized on the instance, but the list and map getters return the
 * collections themselves rather than copies.
 */
package com.elneza.wp.comms.search.data;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j

public class SearchResult {
    /**
     * These are the status codes; status stays at the int default 0 until the first search starts.
     */
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT =2;

    public static final int STATUS_DONE = 3;

    @Schema(description = "Start time of search")
    private LocalDateTime startTime;

    @Schema(description = "End time of search")
    private LocalDateTime endTime;
    @Schema(description = "Search status,  0-no search on process, 1-on searching, 2-handling result, 3-done")
    private int status;

    @Schema(description = "New devices discovered and added successfully")
    private List<AssetDeviceDao> devicesAdded = new Vector<>();

    @Schema(description = "New devices discovered but cannot be added for communication protocol was disabled or credential incorrect")
    private List<String> disabledDevices = new Vector<>();

    /**
     * This list is replaced, not cleared, at each new search by filterByType's result, which may
     * be null when the config's exclude list is null.
     */
    @Schema(description = "The devices with these IPs already exists")
    private List<String> existDevices = new Vector<>();

    @Schema(hidden = true, name = "Diagnostic information")
    private List<String> diagnosticInfoList = new Vector<>();
    @Schema(hidden = true, name = "The search parameters of latest task")
    @JsonIgnore
    private SearchConfig searchConfig;

    /**
     * This map is left untouched by resetAndStartNewSearch, so its entries carry over from one
     * search to the next on the same instance.
     */
    @Schema(hidden = true, name = "Search data internal used")
    @JsonIgnore
    private Map<String, DeviceCredentialDao> credentialDaoMap = new HashMap<>();

    public synchronized void addDevice(AssetDeviceDao assetDeviceDao){
        devicesAdded.add(assetDeviceDao);
    }

    public synchronized void setSearchCompletedAndStartHandleResult(){
        this.status = STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT;
    }

    public synchronized void setSearchStatusDone(){
        this.status = STATUS_DONE;
        this.endTime = LocalDateTime.now();
    }

    /**
     * searchConfig must be non-null. It is first read after the times and three lists have been
     * reset, so a null config throws with those already cleared but status and config unchanged.
     * The method holds the instance lock throughout, so other synchronized readers never see a
     * half-reset state.
     */
    public synchronized void resetAndStartNewSearch(SearchConfig searchConfig){
        this.startTime = LocalDateTime.now();
        this.endTime = null;
        devicesAdded.clear();
        disabledDevices.clear();
        diagnosticInfoList.clear();
        existDevices = filterByType(searchConfig.getType(), searchConfig.getExcludeIps());
        this.status = STATUS_PROCESSING;
        this.searchConfig = searchConfig;
        log.info("set status to STATUS_PROCESSING");
    }

    /**
     * Returns the entries of ips that match a device already in DataBuffer with the same connect
     * type. For example, with ips [A, B, C], an snmp device at A and a modbusTcp device at B, type
     * snmp gives [A]. A null or empty ips is returned as is.
     */
    private List<String> filterByType(int type, List<String> ips) {
        if (ObjectUtil.isEmpty(ips)) return ips;
        List<String> result = new ArrayList<>();
        // Only modbusTcp, nmc2 and snmp searches are checked; any other type gets an empty list.
        if (type != ConnectionType.modbusTcp.getId() && type !=  ConnectionType.nmc2.getId() && type != ConnectionType.snmp.getId()) {
            return result;
        }
        // list of all devices users already added.
        List<DeviceData> deviceDataList = DataBuffer.getAll();
        List<AssetDeviceDao> assetDeviceDaoList = StreamUtils.toList(deviceDataList, DeviceData::getAssetDeviceDao);
        List<AssetDeviceDao> sameTypeDevices = StreamUtils.filter(assetDeviceDaoList, v -> {
            if (v.getConnectType() == type && ips.contains(v.getIp())) {
                return true;
            }
            return false;
        });
        // If no stored device matches, the fresh empty list is returned.
        if (ObjectUtil.isEmpty(sameTypeDevices)) return result;
        List<String> sameTypeIps = StreamUtils.toList(sameTypeDevices, AssetDeviceDao::getIp);
        // Filtering ips instead of returning sameTypeIps keeps the caller's order and any
        // duplicates.
        result = StreamUtils.filter(ips, v -> sameTypeIps.contains(v));
        return result;
    }

    public synchronized LocalDateTime getStartTime() {
        return startTime;
    }

    public synchronized void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public synchronized LocalDateTime getEndTime() {
        return endTime;
    }

    public synchronized void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public synchronized List<AssetDeviceDao> getDevicesAdded() {
        return devicesAdded;
    }

    public synchronized void setDevicesAdded(List<AssetDeviceDao> devicesAdded) {
        this.devicesAdded = devicesAdded;
    }

    public synchronized List<String> getDisabledDevices() {
        return disabledDevices;
    }

    public synchronized void setDisabledDevices(List<String> disabledDevices) {
        this.disabledDevices = disabledDevices;
    }

    public synchronized List<String> getExistDevices() {
        return existDevices;
    }

    public synchronized void setExistDevices(List<String> existDevices) {
        this.existDevices = existDevices;
    }

    public synchronized List<String> getDiagnosticInfoList() {
        return diagnosticInfoList;
    }

    public synchronized void setDiagnosticInfoList(List<String> diagnosticInfoList) {
        this.diagnosticInfoList = diagnosticInfoList;
    }

    public synchronized SearchConfig getSearchConfig() {
        return searchConfig;
    }

    public synchronized void setSearchConfig(SearchConfig searchConfig) {
        this.searchConfig = searchConfig;
    }

    public synchronized Map<String, DeviceCredentialDao> getCredentialDaoMap() {
        return credentialDaoMap;
    }

    public synchronized void setCredentialDaoMap(Map<String, DeviceCredentialDao> credentialDaoMap) {
        this.credentialDaoMap = credentialDaoMap;
    }
}
