/*
 * Starts device searches and reports their results. searchDevices checks a shared in-progress
 * flag, picks a SearchClient for the requested connection type and starts it. getSearchResult
 * reads stored results per user from SearchStatusManager. It also lists the protocol ids that can
 * be added by hand, drawn from two Modbus registries plus four fixed SNMP ids.
 */
package com.elneza.wp.comms.api.impl;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.api.SearchApi;
import com.elneza.wp.comms.search.client.SearchClient;
import com.elneza.wp.comms.search.client.SearchClientProvider;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchResult;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.comms.spec.modbus.ModbusProtocolProvider;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusNewProfileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Search device for all protocol
 */
@Component
@Slf4j
@RequiredArgsConstructor
public class SearchApiImpl implements SearchApi {

    /**
     * The Spring bean, for callers outside injection such as the desktop tool.
     */
    public static SearchApiImpl getInstance() {
        return SpringUtil.getBean(SearchApiImpl.class);
    }
    
    private final SearchClientProvider searchClientProvider;
    
    @Override
    public synchronized ResponseResult searchDevices(SearchConfig searchConfig) {
        if (SearchStatusManager.isSearchInProgress()) {
            log.info("DEVICE_SEARCH_TASK_IN_PROGRESS");
            return ResponseResult.fromErrorCode(ResultCode.DEVICE_SEARCH_TASK_IN_PROGRESS);
        }
        try {
            // Only serial, Modbus TCP, SNMP and nmc2 types are searchable; any other type returns
            // COMMON_PARAMETER_INVALID without starting a client.
            switch (ConnectionType.idOf(searchConfig.getType())) {
                case serial:
                case modbusTcp:
                case snmp:
                case nmc2:
                    log.info("start search client " + JsonUtils.objectToJsonString(searchConfig));
                    SearchClient searchClient = searchClientProvider.getSearchClient(searchConfig);
                    // The provider may return no client for this config, and that case is reported
                    // as an invalid parameter.
                    if (Objects.isNull(searchClient)) {
                        return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
                    }
                    searchClient.start();
                    break;
                default:
                    return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
            }
        } catch (Exception e) {
            log.error("searchDevices error " + e.getMessage());
            return ResponseResult.fromErrorCode(ResultCode.SYSTEM_EXECUTION_ERROR);
        }
        // Success means a client was started without error; the devices found are read separately
        // through getSearchResult.
        return ResponseResult.success();
    }
    
    @Override
    public SearchResult getSearchResult(String userId) {
        return SearchStatusManager.getSearchResult(userId);
    }
    
    /**
     * The result of the desktop tool's search, kept under its one user id.
     */
    public SearchResult getSearchResult() {
        return SearchStatusManager.getSearchResult("00000000-0000-0000-0000-000000000000");
    }

    @Override
    public List<Integer> getProtocolIdsSupportManuallyAdded() {
        // Ids are appended in order: new Modbus profile keys, then Modbus protocol keys, then the
        // four SNMP ids. Duplicates across these sources are not removed.
        List<Integer> result = new ArrayList<>();
        result.addAll(ModbusNewProfileProvider.getKeys());
        result.addAll(ModbusProtocolProvider.getKeys());
        // fixed protocol ids that are not provided by a profile
        result.add(ProtocolID.PROTOCOL_SNMP_EPPC);
        result.add(ProtocolID.PROTOCOL_SNMP_1628);
        result.add(ProtocolID.PROTOCOL_SNMP_1628_EATON);
        result.add(ProtocolID.PROTOCOL_SNMP_STORK);
        return result;
    }
    
}
