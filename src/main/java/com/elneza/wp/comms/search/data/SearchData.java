/*
 * Collects the results of a network search: whether anything was found, the devices, credentials
 * keyed by string, disabled device entries and diagnostic messages.
 */
package com.elneza.wp.comms.search.data;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lombok.Data;

/**
 * Network search data
 *
 */
@Data
public class SearchData {

  private boolean isFound;
  /**
   * Vector makes each add on these lists synchronized, while the credential map is a plain
   * HashMap.
   */
  private List<AssetDeviceDao> deviceDaoList = new Vector<>();
  private Map<String, DeviceCredentialDao> credentialDaoMap = new HashMap<>();
  private List<String> disabledDeviceList = new Vector<>();
  private List<String> diagnosticInfoList = new Vector<>();
  
  public void addDiagnosticInfo(String diagnosticInfo) {
    // Each message is kept once, compared with equals; the check and the add are two separate
    // calls.
    if (!diagnosticInfoList.contains(diagnosticInfo)) {
      diagnosticInfoList.add(diagnosticInfo);
    }
  }
}
