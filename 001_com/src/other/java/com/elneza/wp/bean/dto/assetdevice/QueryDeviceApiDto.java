/*
 * Asset-device query filter: AssetDeviceDao fields plus a sub-area inclusion flag and a warranty
 * status list.
 */
package com.elneza.wp.bean.dto.assetdevice;

import com.elneza.wp.bean.entity.AssetDeviceDao;

import java.util.List;

import lombok.Data;

@Data
public class QueryDeviceApiDto  extends AssetDeviceDao {

    private Boolean includeSubArea;
    /**
     * 质保状态
     */
    private List<Integer> warrantyStatus;
}
