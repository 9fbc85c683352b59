/*
 * Starts device searches and reports their status using SearchTaskManager and the injected
 * SearchClientProvider. It also lists the protocol ids that can be added by hand. A search is
 * refused while another is in progress, and only serial, Modbus TCP, SNMP and nmc2 connection
 * types create a client. Every outcome is returned as a ResponseResult error code instead of being
 * thrown.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.comms.api.SearchApi;
import com.elneza.wp.comms.search.client.SearchClient;
import com.elneza.wp.comms.search.client.SearchClientProvider;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.model.SearchStatus;
import com.elneza.wp.comms.search.task.SearchTaskManager;
import com.elneza.wp.comms.spec.modbus.ModbusProtocolKeys;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * SearchApiImpl.
 *
 */
@Slf4j
@Component
@AllArgsConstructor
public class SearchApiImpl implements SearchApi {

  private final SearchClientProvider searchClientProvider;

  /**
   * Synchronized, so the in-progress check and the client start are serialised for this bean
   * instance.
   */
  @Override
  public synchronized ResponseResult startDeviceSearch(SearchConfig searchConfig) {

    // Refuses a new search while one is already running, and returns an error code without
    // starting a client.
    if (SearchTaskManager.isSearchInProgress()) {
      log.info("DEVICE_SEARCH_TASK_IN_PROGRESS");
      return ResponseResult.fromErrorCode(ResultCode.DEVICE_SEARCH_TASK_IN_PROGRESS);

    }
    try {

      switch (ConnectionType.fromId(searchConfig.getType())) {
        case serial:
        case modbusTcp:
        case snmp:
        case nmc2:
          log.info("start search client " + BeanCopyUtil2.toJsonString(searchConfig));
          SearchClient searchClient = searchClientProvider.createSearchClient(searchConfig);
          // The provider may return null for a config it cannot handle; this is reported as an
          // invalid parameter.
          if (Objects.isNull(searchClient)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
          }
          searchClient.start();
          break;

        // Any other connection type is rejected as an invalid parameter.
        default:
          return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
      }
    } catch (Exception e) {

      log.error("searchDevices error " + e.getMessage());
      // Exceptions from type lookup, client creation or start are logged and turned into a system
      // error result.
      return ResponseResult.fromErrorCode(ResultCode.SYSTEM_EXECUTION_ERROR);
    }

    return ResponseResult.success();

  }

  @Override
  public SearchStatus getSearchResults(String userId) {

    return SearchTaskManager.getSearchStatus(userId);
  }

  @Override
  public List<Integer> getProtocolIdsSupportManuallyAdded() {
    // Profile keys come first, then protocol keys, then four fixed ids. The result is a List, so
    // repeated ids are not removed.
    List<Integer> protocolIds = new ArrayList<>();
    protocolIds.addAll(ModbusCommandProfile.getKeys());
    protocolIds.addAll(ModbusProtocolKeys.getKeys());
    protocolIds.add(254);
    protocolIds.add(253);
    protocolIds.add(251);
    protocolIds.add(252);
    return protocolIds;
  }
}
