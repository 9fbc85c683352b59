/*
 * Writes and reads shutdown log entries, filling in a readable name for each entry's power source.
 * Both saveLog overloads resolve the power source id against plain asset devices first (alias) and
 * then composite devices (name), then hand the entry to ShutdownLogService; they are marked
 * @Async, so under Spring's async support the caller does not wait. searchLogs and listLogs query
 * stored logs and name each record's power source by matching against device lists loaded once per
 * call.
 */
package com.elneza.wp.businessService;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.dto.log.ShutdownLogDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownLogDao;
import com.elneza.wp.bean.vo.log.shutdownlog.ShutdownLogVo;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AssetCompositeDeviceService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.ShutdownLogService;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * shutdown logger.
 */

@Component
@RequiredArgsConstructor
public class ShutdownLogManager {

    /**
     * Plain asset devices give power-source names by alias; composite devices below give them by
     * name.
     */
    private final AssetDeviceService iAssetDeviceService;

    private final AssetCompositeDeviceService iAssetCompositeDeviceService;

    private final ShutdownLogService iShutdownLogService;

    /**
     * Save log.
     *
     * @param assetRemoteDeviceDao the asset remote device dao
     * @param shutdownDo           the shutdown do
     * @param result               the result
     * @param retry                the retry
     * @param remark               the remark
     * @param shutdownAction       the shutdown action
     */
    @Async
    public void saveLog(AssetRemoteDeviceDao assetRemoteDeviceDao, ShutdownDo shutdownDo, String result, Integer retry, String remark, ShutDownAction shutdownAction) {
        // With a null remote device the alias lookup is skipped, but the log is still published.
        if (Objects.nonNull(assetRemoteDeviceDao)) {
            // The power source id is tried against plain devices first, so a plain device alias
            // wins over a composite name with the same id.
            AssetDeviceDao assetDeviceRes = iAssetDeviceService.getById(assetRemoteDeviceDao.getPowerSourceId());
            if (Objects.nonNull(assetDeviceRes)) {
                assetRemoteDeviceDao.setPowerSourceAlias(assetDeviceRes.getAlias());
            } else {
                AssetCompositeDeviceDao assetCompositeDevice = iAssetCompositeDeviceService.getById(assetRemoteDeviceDao.getPowerSourceId());
                if (Objects.nonNull(assetCompositeDevice)) {
                    assetRemoteDeviceDao.setPowerSourceAlias(assetCompositeDevice.getName());
                }
            }
        }
        // String.valueOf turns a null result into the text "null" rather than passing null on.
        iShutdownLogService.publishShutdownLog(assetRemoteDeviceDao, shutdownDo, String.valueOf(result), retry, remark, shutdownAction);
    }

    /**
     * Save log.
     *
     * @param shutdownLogDao the shutdown log dao
     */
    @Async
    public void saveLog(ShutdownLogDao shutdownLogDao) {
        // The entry must be non-null, since its power source id is read before any check.
        AssetDeviceDao assetDevice = iAssetDeviceService.getById(shutdownLogDao.getPowerSourceId());
        // Stays empty when the id matches neither a plain nor a composite device.
        String powerSourceName = "";
        if (Objects.nonNull(assetDevice)) {
            powerSourceName = assetDevice.getAlias();
        } else {
            AssetCompositeDeviceDao assetCompositeDevice = iAssetCompositeDeviceService.getById(shutdownLogDao.getPowerSourceId());
            if (Objects.nonNull(assetCompositeDevice)) {
                powerSourceName = assetCompositeDevice.getName();
            }
        }
        // The name is set before addLog, so the stored entry carries it.
        shutdownLogDao.setPowerSourceName(powerSourceName);
        iShutdownLogService.addLog(shutdownLogDao);
    }

    /**
     * search shutdown logger.
     *
     * @param shutdownLogDto shutdownLogDto info
     * @param pageQuery      page query
     * @return the list
     */
    public TableDataInfo<ShutdownLogVo> searchLogs(ShutdownLogDto shutdownLogDto, PageQuery pageQuery) {
        // Names are filled in after paging, so only the records of the requested page are touched.
        Page<ShutdownLogVo> shutdownLogPage = iShutdownLogService.queryPageList(shutdownLogDto, pageQuery);
        if (CollectionUtils2.isNotEmpty(shutdownLogPage.getRecords())) {
            // Both full device lists are loaded once and matched in memory, so each page costs two
            // list queries rather than lookups per record.
            List<AssetDeviceDao> assetDevices = iAssetDeviceService.list();
            List<AssetCompositeDeviceDao> assetCompositeDevices = iAssetCompositeDeviceService.list();
            // Renaming is skipped when both device lists are empty; records whose id matches
            // nothing keep the name the query returned.
            if (CollectionUtils2.isNotEmpty(assetDevices) || CollectionUtils2.isNotEmpty(assetCompositeDevices)) {
                shutdownLogPage.getRecords().forEach(
                        shutdownLogVo -> {
                            AssetDeviceDao assetDevice = ListUtil.findFirst(assetDevices, item -> Objects.equals(item.getId(), shutdownLogVo.getPowerSourceId()));
                            if (Objects.nonNull(assetDevice)) {
                                shutdownLogVo.setPowerSourceName(assetDevice.getAlias());
                            } else {
                                AssetCompositeDeviceDao assetCompositeDevice = ListUtil.findFirst(assetCompositeDevices, item -> Objects.equals(item.getId(), shutdownLogVo.getPowerSourceId()));
                                if (Objects.nonNull(assetCompositeDevice)) {
                                    shutdownLogVo.setPowerSourceName(assetCompositeDevice.getName());
                                }
                            }
                        }
                );
            }

        }
        return TableDataInfo.build(shutdownLogPage);
    }

    /**
     * list shutdown logger.
     *
     * @param shutdownLogDto shutdownLogDto info
     * @return the list
     */
    public List<ShutdownLogVo> listLogs(ShutdownLogDto shutdownLogDto) {
        // Returns every matching log without paging.
        List<ShutdownLogVo> shutdownLogVos = iShutdownLogService.getShutdownLogList(shutdownLogDto);
        if (CollectionUtils2.isNotEmpty(shutdownLogVos)) {
            List<AssetDeviceDao> assetDevices = iAssetDeviceService.list();
            // Only plain asset devices are consulted here, so records whose power source is a
            // composite device keep the name the query returned.
            if (CollectionUtils2.isNotEmpty(assetDevices)) {
                shutdownLogVos.forEach(
                        shutdownLogVo -> {
                            AssetDeviceDao assetDevice = ListUtil.findFirst(assetDevices, item -> Objects.equals(item.getId(), shutdownLogVo.getPowerSourceId()));
                            if (Objects.nonNull(assetDevice)) {
                                shutdownLogVo.setPowerSourceName(assetDevice.getAlias());
                            }
                        }
                );
            }
        }
        return shutdownLogVos;
    }
}
