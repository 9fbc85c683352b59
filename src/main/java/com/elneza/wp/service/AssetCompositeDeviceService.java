/*
 * Composite devices over AssetCompositeDeviceDao: paging, a detail view, create and update from
 * one AssetCompositeDeviceDto, adding or removing member devices through the same DTO, and
 * deleting whole composites by an id list.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.assetCompositeDevice.AssetCompositeDeviceDto;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.vo.assetCompositeGroup.AssetCompositeDeviceVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

public interface AssetCompositeDeviceService extends IService<AssetCompositeDeviceDao> {

    TableDataInfo<AssetCompositeDeviceDao> selectPage(AssetCompositeDeviceDto searchCondition, PageQuery pageQuery);

    /**
     * Returns the detail as AssetCompositeDeviceVo, while selectPage returns the bare entities.
     */
    AssetCompositeDeviceVo getDetail(String compositeDeviceId);

    void create(AssetCompositeDeviceDto assetCompositeDeviceDto);

    void update(AssetCompositeDeviceDto assetCompositeDeviceDto);

    /**
     * Takes devices out of a composite. Deleting whole composites by id is
     * deleteByIds.
     */
    void removeDevices(AssetCompositeDeviceDto assetCompositeDeviceDto);

    /**
     * Counterpart of removeDevices, driven by the same AssetCompositeDeviceDto type.
     */
    void addDevices(AssetCompositeDeviceDto assetCompositeDeviceDto);

    void deleteByIds(List<String> ids);

}
