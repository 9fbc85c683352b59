package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.assetCompositeDevice.AssetCompositeDeviceDto;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.vo.assetCompositeGroup.AssetCompositeDeviceVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * Service for composite devices that group several asset devices.
 */
public interface IAssetCompositeDeviceService extends IService<AssetCompositeDeviceDao> {

    TableDataInfo<AssetCompositeDeviceDao> queryPageList(AssetCompositeDeviceDto searchCondition, PageQuery pageQuery);

    AssetCompositeDeviceVo getDetailByCompositeDeviceId(String compositeDeviceId);

    void addAssetCompositeDevice(AssetCompositeDeviceDto searchCondition);

    void updateAssetComposite(AssetCompositeDeviceDto searchCondition);

    /**
     * Takes devices out of a composite. Deleting whole composites by id is
     * removeAssetCompositeDevice.
     */
    void removeFromAssetCompositeDevice(AssetCompositeDeviceDto searchCondition);

    /**
     * Adds devices to an existing composite device.
     */
    void addDevicesToCompositeDevice(AssetCompositeDeviceDto searchCondition);

    void removeAssetCompositeDevice(List<String> ids);

}
