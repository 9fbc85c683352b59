/*
 * Applies hypervisor rules to remote device operations. Deletes are only checked, saves are
 * refused with a warning, and updates are checked for area moves before the stored row is updated
 * through AssetRemoteDeviceService.
 */
package com.elneza.wp.strategy.impl.crud;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.service.AssetRemoteDeviceService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class HypervisorCrudStrategyImpl extends AbstractCrudStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    /**
     * Throws when rootId is set. Otherwise it returns without removing anything and without
     * calling the base method.
     */
    @Override
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        //vCenter下的hypervisor不能单独删除
        if (StringUtil.isNotBlank(assetRemoteDeviceDao.getRootId())) {
            throw new CustomException(ResultCode.ESXI_HOST_IN_VCENTER_CAN_NOT_DELETE);
        }
    }

    /**
     * Only logs a warning, so nothing is stored.
     */
    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        log.warn("请通过vCenter添加Hypervisor");
    }

    /**
     * A blank incoming area skips the check. For example, area "A2" against a stored "A1" throws
     * AREA_CAN_NOT_MOVE, while the same area passes.
     */
    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        //如果是修改名称或者ip之类的则直接让其修改，如果是关联区域则加上区域的判断逻辑
        if (StringUtil.isNotBlank(assetRemoteDeviceDto.getAreaId())
                && ObjectUtil.notEqual(assetRemoteDeviceDto.getAreaId(), dbData.getAreaId())) {
            throw new CustomException(ResultCode.AREA_CAN_NOT_MOVE);
        }
        // The power source step and the area validation both run on dbData before updateById
        // writes it. The stored row, not the DTO, is what gets saved.
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);
        //检测状态
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);
        iAssetRemoteDeviceService.updateById(dbData);
    }

}
