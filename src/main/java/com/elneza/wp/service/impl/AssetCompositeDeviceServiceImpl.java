/*
 * Manages composite devices, which group asset devices from one area. It keeps the device table's
 * composite id column and the cached DeviceData in DataBuffer in step. Reads page composites with
 * area names filled in, or load one composite with copies of its members. The writes create,
 * update, addDevices, removeDevices and deleteByIds change rows through the mappers first, then
 * mirror the binding onto the cache, where an unbound device holds null while the table holds an
 * empty string. Deleting composites publishes a DeviceDeletedEvent, and whenUpsDelete listens for
 * that type to remove composites left with no devices.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.assetCompositeDevice.AssetCompositeDeviceDto;
import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.vo.assetCompositeGroup.AssetCompositeDeviceVo;
import com.elneza.wp.bean.vo.assetdevice.AssetPowerSourceVo;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.mapper.AreaMapper;
import com.elneza.wp.mapper.AssetCompositeDeviceMapper;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.mybatis.helper.DataSourceHelper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AssetCompositeDeviceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Inherited ServiceImpl members (getById, saveOrUpdate, updateById, remove, removeById,
 * baseMapper) act on the composite table, while the injected mappers cover devices and areas.
 */
@Service
@RequiredArgsConstructor
public class AssetCompositeDeviceServiceImpl extends ServiceImpl<AssetCompositeDeviceMapper, AssetCompositeDeviceDao> implements AssetCompositeDeviceService {

    private final AssetCompositeDeviceMapper assetCompositeDeviceMapper;
    private final AssetDeviceMapper assetDeviceMapper;
    private final AreaMapper areaMapper;


    @Override
    public TableDataInfo<AssetCompositeDeviceDao> selectPage(AssetCompositeDeviceDto dto, PageQuery pageQuery) {
        // pageQuery.build() supplies the page bounds and buildQuery the filter, so every dto field
        // left null or blank widens the result.
        Page<AssetCompositeDeviceDao> page = assetCompositeDeviceMapper.selectPageList(pageQuery.build(), this.buildQuery(dto));
        if (CollectionUtils2.isNotEmpty(page.getRecords())) {
                // All areas are loaded once through DataSourceHelper.execute and matched in memory
                // instead of one query per record; a record whose area id matches no area keeps
                // its area name unset.
                List<AreaDao> areaDaos = DataSourceHelper.execute(() -> areaMapper.selectList());

                if (CollectionUtils2.isNotEmpty(areaDaos)) {
                    for (AssetCompositeDeviceDao assetCompositeDeviceDao : page.getRecords()) {
                        AreaDao areaDao = ListUtil.findFirst(areaDaos, x -> ObjectUtil.equal(x.getAreaId(), assetCompositeDeviceDao.getAreaId()));
                        if (Objects.nonNull(areaDao)) {
                            assetCompositeDeviceDao.setAreaName(areaDao.getAreaName());
                        }
                    }
                }
        }
        return TableDataInfo.build(page);
    }

    private Wrapper<AssetCompositeDeviceDao> buildQuery(AssetCompositeDeviceDto dto) {
        LambdaQueryWrapper<AssetCompositeDeviceDao> wrapper = new LambdaQueryWrapper<>();
        // Each condition is added only when its flag is true: exact id, name as a substring match,
        // and area id within the list the area mapper returns for the requested area and its
        // includeSubArea flag.
        wrapper.eq(Objects.nonNull(dto.getId()), AssetCompositeDeviceDao::getId, dto.getId())
                .like(StringUtil.isNotBlank(dto.getName()), AssetCompositeDeviceDao::getName, dto.getName())
                .in(Objects.nonNull(dto.getAreaId()), AssetCompositeDeviceDao::getAreaId, areaMapper.getAreaIdsByParentAreaId(dto.getAreaId(), dto.getIncludeSubArea()));

        return wrapper;
    }

    @Override
    public AssetCompositeDeviceVo getDetail(String compositeId) {
        // An unknown id returns null rather than throwing, unlike update and addDevices.
        AssetCompositeDeviceDao byId = this.getById(compositeId);

        if (Objects.isNull(byId)) {
            return null;
        }
        AreaDao areaDao = areaMapper.selectById(byId.getAreaId());
        if (Objects.nonNull(areaDao)) {
            byId.setAreaName(areaDao.getAreaName());
        }

        LambdaQueryWrapper<AssetDeviceDao> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(AssetDeviceDao::getCompositeId, compositeId);

        // Members are found through their composite id column, then each is read again by id and
        // copied to AssetPowerSourceVo, skipping any that no longer exist.
        List<AssetDeviceDao> devices = assetDeviceMapper.selectList(wrapper);

        List<AssetPowerSourceVo> powerSourceVos = new ArrayList<>();

        if (CollectionUtils2.isNotEmpty(devices)) {
            devices.forEach(device -> {
                AssetDeviceDao assetDevice = assetDeviceMapper.selectById(device.getId());
                if (Objects.nonNull(assetDevice)) {
                    powerSourceVos.add(BeanCopyUtil2.copy(assetDevice, AssetPowerSourceVo.class));
                }
            });
        }
        // The composite, with its area name, becomes the view object and gets the device list,
        // which is empty when no device references it.
        AssetCompositeDeviceVo result = BeanCopyUtil2.copy(byId, AssetCompositeDeviceVo.class);
        if (Objects.nonNull(result)) {
            result.setDevices(powerSourceVos);
        }

        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void create(AssetCompositeDeviceDto assetCompositeDeviceDto) {
        // Only name and area id come from the dto; the id stays unset, so saveOrUpdate below
        // inserts a new row.
        AssetCompositeDeviceDao assetDeviceCompositeDao = new AssetCompositeDeviceDao();
        assetDeviceCompositeDao.setName(assetCompositeDeviceDto.getName());
        // The area must exist, otherwise AREA_NOT_EXIST is thrown before anything is written.
        AreaDao areaDao = areaMapper.selectById(assetCompositeDeviceDto.getAreaId());
        if (Objects.isNull(areaDao)) {
            throw new CustomException(ResultCode.AREA_NOT_EXIST);
        }
        assetDeviceCompositeDao.setAreaId(areaDao.getAreaId());
        // The duplicate check runs only for a non-empty name, so several composites may share an
        // empty or null name.
        if (StringUtil.isNotEmpty(assetDeviceCompositeDao.getName()) && this.isNameDuplicate(assetDeviceCompositeDao)) {
            throw new CustomException(ResultCode.DEVICE_COMPOSITE_NAME_EXIST);
        }

        // The row is saved before the device list is checked so its id can be written onto the
        // devices; if any check below throws, the rollbackFor = Exception transaction undoes this
        // insert.
        this.saveOrUpdate(assetDeviceCompositeDao);
        if (CollectionUtils2.isEmpty(assetCompositeDeviceDto.getDeviceIds())) {
            throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
        }
        List<AssetDeviceDao> batchDevices = new ArrayList<>();
        // Each listed device must exist, belong to no composite yet (any non-blank composite id
        // fails) and sit in the requested area; the first failure aborts the whole create.
        for (String deviceId : assetCompositeDeviceDto.getDeviceIds()) {
            AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(deviceId);
            if (Objects.isNull(assetDeviceDao)) {
                throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
            }
            if (StringUtil.isNotBlank(assetDeviceDao.getCompositeId())) {
                throw new CustomException(ResultCode.DEVICE_ALREADY_ASSIGN_TO_COMPOSITE);
            }
            if (ObjectUtil.notEqual(assetDeviceDao.getAreaId(), assetCompositeDeviceDto.getAreaId())) {
                throw new CustomException(ResultCode.DEVICE_NOT_IN_SAME_AREA);
            }

            assetDeviceDao.setCompositeId(assetDeviceCompositeDao.getId());
            batchDevices.add(assetDeviceDao);
        }
        if (CollectionUtils2.isNotEmpty(batchDevices)) {
            // Devices are written in one batch call, and only after every one of them has passed
            // the checks.
            assetDeviceMapper.updateById(batchDevices);
        }
        // The cache is touched last, so a failed check leaves it unchanged.
        this.bindDevices(assetCompositeDeviceDto.getDeviceIds(), assetDeviceCompositeDao.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(AssetCompositeDeviceDto assetCompositeDeviceDto) {
        AssetCompositeDeviceDao assetDeviceCompositeDao = this.getById(assetCompositeDeviceDto.getId());
        if (Objects.isNull(assetDeviceCompositeDao)) {
            throw new CustomException(ResultCode.DEVICE_COMPOSITE_NOT_EXIST);
        }

        // The name is always overwritten, even with null, while the area changes only when a
        // non-blank area id is given.
        assetDeviceCompositeDao.setName(assetCompositeDeviceDto.getName());
        if (StringUtil.isNotBlank(assetCompositeDeviceDto.getAreaId())) {
            assetDeviceCompositeDao.setAreaId(assetCompositeDeviceDto.getAreaId());
        }

        // The composite's own id is set here, so isNameDuplicate excludes its row and keeping the
        // current name passes.
        if (StringUtil.isNotEmpty(assetDeviceCompositeDao.getName()) && this.isNameDuplicate(assetDeviceCompositeDao)) {
            throw new CustomException(ResultCode.DEVICE_COMPOSITE_NAME_EXIST);
        }

        this.updateById(assetDeviceCompositeDao);

        // A null or empty device list leaves membership as it is; otherwise the list replaces the
        // current members.
        if (CollectionUtils2.isNotEmpty(assetCompositeDeviceDto.getDeviceIds())) {
            UpdateWrapper<AssetDeviceDao> wrapper = Wrappers.update();
            // Every device now in this composite is detached first by setting its column to an
            // empty string.
            wrapper.lambda().eq(AssetDeviceDao::getCompositeId, assetDeviceCompositeDao.getId())
                    .set(AssetDeviceDao::getCompositeId, StringUtils.EMPTY);

            assetDeviceMapper.update(null, wrapper);

            // Listed devices are then attached one by one; they must exist and match the
            // composite's area, possibly the one just set, but unlike create and addDevices a
            // device already in another composite is not rejected and is moved here.
            assetCompositeDeviceDto.getDeviceIds().forEach(
                    x -> {
                        AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(x);
                        if (Objects.isNull(assetDeviceDao)) {
                            throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
                        }
                        if (ObjectUtil.notEqual(assetDeviceCompositeDao.getAreaId(), assetDeviceDao.getAreaId())) {
                            throw new CustomException(ResultCode.DEVICE_NOT_IN_SAME_AREA);
                        }
                        assetDeviceDao.setCompositeId(assetDeviceCompositeDao.getId());
                        assetDeviceMapper.updateById(assetDeviceDao);
                    }
            );
            // The cache follows the same order: clearing every cached member, then binding the
            // listed ones, leaves devices dropped from the list with a null composite id.
            clearCompositeId(assetCompositeDeviceDto.getId());
            this.bindDevices(assetCompositeDeviceDto.getDeviceIds(), assetCompositeDeviceDto.getId());
        }
    }

    /**
     * Returns true when another composite already has the name: with an id set (update) that row
     * is excluded, without one (create) any row counts. Example: renaming A to B's name finds B,
     * result becomes false and true is returned; renaming A to its own name finds nothing and
     * returns false.
     */
    private boolean isNameDuplicate(AssetCompositeDeviceDao assetCompositeGroupDao) {
        boolean result = true;

        if (StringUtils.isNotBlank(assetCompositeGroupDao.getId())) {
            // id非空,表示修改，排除自身后查询同名数据是否已经存在
            if (this.baseMapper.exists(new LambdaQueryWrapper<AssetCompositeDeviceDao>()
                    .eq(AssetCompositeDeviceDao::getName, assetCompositeGroupDao.getName())
                    .ne(true, AssetCompositeDeviceDao::getId, assetCompositeGroupDao.getId())
            )) {
                result = false;
            }
        } else {
            if (this.baseMapper.exists(new LambdaQueryWrapper<AssetCompositeDeviceDao>()
                    .eq(AssetCompositeDeviceDao::getName, assetCompositeGroupDao.getName())
            )) {
                result = false;
            }
        }

        return !result;
    }

    // Sets the composite id on the cached device data; failures are ignored
    private void bindDevices(List<String> deviceIds, String groupId) {
        // Runs after the caller's table writes and only mirrors them; a failing device skips its
        // own cache update and the loop continues.
        for (String deviceId : deviceIds) {
            try {
                DataBuffer.getDeviceDataById(deviceId).getAssetDeviceDao().setCompositeId(groupId);
            } catch (Exception ignore) {
            }
        }
    }

    // Clears the composite id from every cached device bound to the group
    private void clearCompositeId(String groupId) {
        // Walks every cached device, not only listed ones, and sets null rather than the empty
        // string used in the table; a device whose data throws is skipped by the catch.
        for (DeviceData device : DataBuffer.getAll()) {
            try {
                AssetDeviceDao dao = device.getAssetDeviceDao();
                if (groupId.equals(dao.getCompositeId())) {
                    dao.setCompositeId(null);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Not transactional; a null or empty device list does nothing.
     */
    @Override
    public void removeDevices(AssetCompositeDeviceDto assetCompositeDeviceDto) {
        // Only listed devices that are currently in composite getId() are detached, in the table
        // and in the cached device data.
        if (CollectionUtils2.isNotEmpty(assetCompositeDeviceDto.getDeviceIds())) {
            UpdateWrapper<AssetDeviceDao> wrapper = Wrappers.update();
            wrapper.lambda()
                    .eq(AssetDeviceDao::getCompositeId, assetCompositeDeviceDto.getId())
                    .in(AssetDeviceDao::getId, assetCompositeDeviceDto.getDeviceIds())
                    .set(AssetDeviceDao::getCompositeId, StringUtils.EMPTY);

            // The eq on the composite id keeps a request from detaching devices that belong to
            // another composite; the table gets an empty string and the cache null.
            assetDeviceMapper.update(null, wrapper);
            for (String deviceId : assetCompositeDeviceDto.getDeviceIds()) {
                try {
                    AssetDeviceDao dao = DataBuffer.getDeviceDataById(deviceId).getAssetDeviceDao();
                    if (ObjectUtil.equal(dao.getCompositeId(), assetCompositeDeviceDto.getId())) {
                        dao.setCompositeId(null);
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addDevices(AssetCompositeDeviceDto assetCompositeDeviceDto) {


        // The composite must exist, and its stored area, not the dto's, is what devices are
        // checked against.
        AssetCompositeDeviceDao assetDeviceCompositeDao = getById(assetCompositeDeviceDto.getId());

        if (Objects.isNull(assetDeviceCompositeDao)) {
            throw new CustomException(ResultCode.DEVICE_COMPOSITE_NOT_EXIST);
        }

        if (CollectionUtils2.isNotEmpty(assetCompositeDeviceDto.getDeviceIds())) {
            for (String deviceId : assetCompositeDeviceDto.getDeviceIds()) {
                // Every device is validated before any write, so one bad id leaves all devices
                // unchanged; the missing id is passed into the DEVICE_NOT_EXIST error.
                AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(deviceId);
                if (Objects.isNull(assetDeviceDao)) {
                    throw new CustomException(ResultCode.DEVICE_NOT_EXIST, deviceId);
                }
                // 该设备已经绑定到ups
                if (StringUtil.isNotBlank(assetDeviceDao.getCompositeId()) && ObjectUtil.notEqual(assetDeviceDao.getCompositeId(), assetDeviceCompositeDao.getId())) {
                    // Reached only for a device bound to a different composite; one already in
                    // this composite passes, so re-adding a member is harmless.
                    throw new CustomException(ResultCode.DEVICE_ALREADY_ASSIGN_TO_COMPOSITE);
                }

                if (ObjectUtil.notEqual(assetDeviceDao.getAreaId(), assetDeviceCompositeDao.getAreaId())) {
                    throw new CustomException(ResultCode.DEVICE_NOT_IN_SAME_AREA);
                }
            }
        }

        // One statement sets the composite id on all listed devices, then bindDevices mirrors it
        // in the cache.
        UpdateWrapper<AssetDeviceDao> wrapper = Wrappers.update();
        wrapper.lambda()
                .in(AssetDeviceDao::getId, assetCompositeDeviceDto.getDeviceIds())
                .set(AssetDeviceDao::getCompositeId, assetCompositeDeviceDto.getId());

        assetDeviceMapper.update(null, wrapper);

        this.bindDevices(assetCompositeDeviceDto.getDeviceIds(), assetCompositeDeviceDto.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByIds(List<String> ids) {
        // A null or empty list returns without writing or publishing anything.
        if (CollectionUtils2.isEmpty(ids)) {
            return;
        }

        LambdaQueryWrapper<AssetCompositeDeviceDao> compositeWrapper = Wrappers.lambdaQuery();
        compositeWrapper.in(AssetCompositeDeviceDao::getId, ids);
        this.remove(compositeWrapper);

        // Devices of every deleted composite are detached in one statement, then each id is
        // cleared from the cache.
        UpdateWrapper<AssetDeviceDao> wrapper = Wrappers.update();
        wrapper.lambda()
                .in(AssetDeviceDao::getCompositeId, ids)
                .set(AssetDeviceDao::getCompositeId, StringUtils.EMPTY);

        assetDeviceMapper.update(null, wrapper);
        for (String id : ids) {
            this.clearCompositeId(id);
        }

        // After the writes, an event carrying the deleted ids, with its other two arguments null,
        // is published through the Spring context to every listener of DeviceDeletedEvent, this
        // class's whenUpsDelete included.
        DeviceDeletedEvent deviceDeletedEvent = new DeviceDeletedEvent(ids, null, null);
        SpringUtil.getApplicationContext().publishEvent(deviceDeletedEvent);
    }

    @Async
    @EventListener
    public void whenUpsDelete(DeviceDeletedEvent deviceDeletedEvent) {
        if (Objects.isNull(deviceDeletedEvent)) {
            return;
        }
        // ups id's there
        if (CollectionUtils2.isEmpty(deviceDeletedEvent.getCompositeIdsAffected())) {
            return;
        }

        for (String compositeId : deviceDeletedEvent.getCompositeIdsAffected()) {
            // 查询ups下的所有电箱
            LambdaQueryWrapper<AssetDeviceDao> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(AssetDeviceDao::getCompositeId, compositeId);
            // Each affected composite is checked for remaining devices with one query per id.
            List<AssetDeviceDao> devices = assetDeviceMapper.selectList(wrapper);

            // A composite with no devices left is removed and announced with its own single-id
            // event, which reaches this listener again as well as any other listener of the type.
            if (CollectionUtils2.isEmpty(devices)) {
                this.removeById(compositeId);
                DeviceDeletedEvent newDeviceDeletedEvent = new DeviceDeletedEvent(Collections.singletonList(compositeId), null, null);
                SpringUtil.getApplicationContext().publishEvent(newDeviceDeletedEvent);
            }
        }
    }
}
