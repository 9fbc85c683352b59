/*
 * Reacts to Spring application events about UPS power alarms, schedules, NMC delay updates and
 * remote device status, and turns them into shutdown, warning or cancel orders for remote shutdown
 * targets. Power-loss history events start a shutdown job. Detect, NMC and schedule events build
 * ShutdownDo lists from the condition service or from connected targets and composites, and
 * restore events build cancel lists. Every list is published as a ShutdownDoEvent, which
 * handleShutdown reduces to one order per target and enqueues on the message producer.
 * handleMessageModel decodes those messages and hands them to the shutdown strategy context.
 * Separately, protection flags are recalculated on IsProtectedEvent, and device status refreshes
 * are deduplicated through a shared concurrent set.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.entity.JobShutdownDao;
import com.elneza.wp.bean.event.device.DeviceHistoryEvents;
import com.elneza.wp.bean.event.device.DeviceStatusEvent;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.bean.event.device.NmcShutdownDelayUpdateEvent;
import com.elneza.wp.bean.event.schedule.ScheduleShutdownAlarmEvent;
import com.elneza.wp.bean.event.schedule.ScheduleShutdownEvent;
import com.elneza.wp.bean.event.shutdown.ShutdownDetectEvent;
import com.elneza.wp.bean.event.shutdown.ShutdownDoEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.bean.vo.assetCompositeGroup.AssetCompositeDeviceVo;
import com.elneza.wp.bean.vo.assetdevice.AssetPowerSourceVo;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.util.DeviceFilterUtils;
import com.elneza.wp.event.OriginalConfigRecoverEvent;
import com.elneza.wp.disruptor.message.MessageEvent;
import com.elneza.wp.disruptor.producer.MsgProducer;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.mapper.JobShutdownMapper;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.ShutdownConditionService;
import com.elneza.wp.service.AssetCompositeDeviceService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.strategy.context.AssetRemoteDeviceCrudStrategyContext;
import com.elneza.wp.strategy.context.ShutdownStrategyContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/*
关机管理
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class ShutdownManager {
    /**
     * Holds the shutdown ids whose status refresh is running right now. Because it is a concurrent
     * key set, handleDeviceStatusEvent can drop a second event for the same id while the first is
     * still in progress on another executor thread.
     */
    private final Set<String> processingDeviceStatusIds = ConcurrentHashMap.newKeySet();
    private final ShutdownConditionService iShutdownConditionService;
    private final ShutdownActionService iShutdownActionService;
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final AssetDeviceMapper assetDeviceMapper;
    private final ShutdownStrategyContext shutdownStrategyContext;
    private final AssetRemoteDeviceCrudStrategyContext crudStrategyContext;
    private final MsgProducer producer;
    private final JobShutdownMapper jobShutdownMapper;
    private final AssetCompositeDeviceService iAssetCompositeDeviceService;

    /**
     * 触发修改是否设备和关机组合
     *
     * @param event 事件（触发）
     */
    @Async
    @EventListener
    public void checkIsProtected(IsProtectedEvent event) {
        // 不进行任何运算，只根据条件和动作去决定是否需要修改
        String shutdownId = event.getShutdownId();
        // A blank id has no record to evaluate, so nothing is written.
        if (StringUtil.isBlank(shutdownId)) {
            return;
        }

        AssetRemoteDeviceDao byId = iAssetRemoteDeviceService.getById(event.getShutdownId());
        if (Objects.isNull(byId)) {
            return;
        }

        // NetApp and NetAppCluster records are not judged alone. Their flag depends on the
        // cluster's power source and on every NetApp filer under it, so they are delegated and
        // return before the single-record update below.
        if (StringUtil.equals(event.getShutdownType(), ShutdownType.NetApp.getValue())) {
            refreshNetAppProtection(byId);
            return;
        }
        if (StringUtil.equals(event.getShutdownType(), ShutdownType.NetAppCluster.getValue())) {
            refreshNetAppClusterProtection(byId);
            return;
        }
        // 判断设备是否有条件和动作
        boolean isProtected = iShutdownConditionService.isShutdownByUps(byId);
        if (isProtected) {
            // 是有条件但没有关机命令也是没用的
            List<?> actions = iShutdownActionService.getShutdownActionListByShutdownId(shutdownId, true);
            if (CollectionUtils2.isEmpty(actions)) {
                isProtected = false;
            }
        }
        // 更新
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        updateWrapper.lambda()
                .set(AssetRemoteDeviceDao::getIsProtected, isProtected)
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .eq(AssetRemoteDeviceDao::getId, shutdownId);
        iAssetRemoteDeviceService.update(updateWrapper);
    }

    /**
     * 刷新
     */
    private void refreshNetAppProtection(AssetRemoteDeviceDao root) {
        // The event record is a filer whose rootId points at the cluster record. The cluster's
        // children are reloaded, so the whole family is recalculated, not only the record named in
        // the event.
        AssetRemoteDeviceDao clusterRaw = iAssetRemoteDeviceService.getById(root.getRootId());
        if (Objects.isNull(clusterRaw)) {
            return;
        }
        List<AssetRemoteDeviceDao> filerList = iAssetRemoteDeviceService.getAssetRemoteDeviceByRootId(clusterRaw.getId());
        List<String> fIds = ListUtil.map(filerList, AssetRemoteDeviceDao::getId);
        // Without a power source on the cluster no filer can be UPS-protected. Every child is set
        // to false in one batch update, and the cluster record itself is left as it is.
        if (StringUtil.isBlank(clusterRaw.getPowerSourceId())) {
//            说明没有绑定设备的isProtected需要全部设置为false
            UpdateWrapper<AssetRemoteDeviceDao> fBatch = Wrappers.update();
            fBatch.lambda()
                    .set(AssetRemoteDeviceDao::getIsProtected, false)
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .in(AssetRemoteDeviceDao::getId, fIds);
            iAssetRemoteDeviceService.update(fBatch);
            return;
        }
        Map<String, Boolean> state = new HashMap<>();
        // Only children of NetApp type are evaluated; other children are neither updated nor
        // counted in the cluster result.
        ListUtil.filter(filerList, i -> Objects.equals(i.getShutdownType(), ShutdownType.NetApp.getValue())).forEach(f -> {
            boolean isProtected = true;
            List<?> actions = iShutdownActionService.getShutdownActionListByShutdownId(f.getId(), true);
            if (CollectionUtils2.isEmpty(actions)) {
                isProtected = false;
            }
            // The cluster's power source and outlet are copied onto the filer in memory only, so
            // the condition check sees the filer as fed by the cluster's source. The update below
            // writes only isProtected and timekey, not these copied fields.
            if (isProtected) {
                f.setPowerSourceId(clusterRaw.getPowerSourceId());
                f.setPowerSourceOutlet(clusterRaw.getPowerSourceOutlet());
                isProtected = iShutdownConditionService.isShutdownByUps(f);
            }
            // 更新
            UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
            updateWrapper.lambda()
                    .set(AssetRemoteDeviceDao::getIsProtected, isProtected)
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getId, f.getId());
            iAssetRemoteDeviceService.update(updateWrapper);
            state.put(f.getId(), isProtected);
        });
//        判断是否所有的都为true
        boolean allProtected = true;
        for (Map.Entry<String, Boolean> e : state.entrySet()) {
            if (!e.getValue()) {
                allProtected = false;
                break;
            }
        }
        clusterRaw.setIsProtected(allProtected);
        // updateById writes the cluster entity as loaded, plus the new flag, unlike the
        // column-limited updates used for the filers. Its timekey is not refreshed here.
        iAssetRemoteDeviceService.updateById(clusterRaw);
    }

    /**
     * Same calculation as refreshNetAppProtection, but the event record is the cluster itself, so
     * its children are found by its own id. The cluster flag is then written with a column-limited
     * update that also refreshes timekey.
     */
    private void refreshNetAppClusterProtection(AssetRemoteDeviceDao cluster) {
        List<AssetRemoteDeviceDao> filerList = iAssetRemoteDeviceService.getAssetRemoteDeviceByRootId(cluster.getId());
        List<String> fIds = ListUtil.map(filerList, AssetRemoteDeviceDao::getId);

        // No bound power source: all children become unprotected and the cluster row is not
        // touched.
        if (StringUtil.isBlank(cluster.getPowerSourceId())) {
//            说明没有绑定设备的isProtected需要全部设置为false
            UpdateWrapper<AssetRemoteDeviceDao> fBatch = Wrappers.update();
            fBatch.lambda()
                    .set(AssetRemoteDeviceDao::getIsProtected, false)
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .in(AssetRemoteDeviceDao::getId, fIds);
            iAssetRemoteDeviceService.update(fBatch);
            return;
        }

        Map<String, Boolean> state = new HashMap<>();
        ListUtil.filter(filerList, i -> Objects.equals(i.getShutdownType(), ShutdownType.NetApp.getValue())).forEach(f -> {
            boolean isProtected = true;
            List<?> actions = iShutdownActionService.getShutdownActionListByShutdownId(f.getId(), true);
            if (CollectionUtils2.isEmpty(actions)) {
                isProtected = false;
            }
            if (isProtected) {
                f.setPowerSourceId(cluster.getPowerSourceId());
                f.setPowerSourceOutlet(cluster.getPowerSourceOutlet());
                isProtected = iShutdownConditionService.isShutdownByUps(f);
            }
            // 更新
            UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
            updateWrapper.lambda()
                    .set(AssetRemoteDeviceDao::getIsProtected, isProtected)
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getId, f.getId());
            iAssetRemoteDeviceService.update(updateWrapper);
            state.put(f.getId(), isProtected);
        });
//        判断是否所有的都为true
        boolean allProtected = true;
        for (Map.Entry<String, Boolean> e : state.entrySet()) {
            if (!e.getValue()) {
                allProtected = false;
                break;
            }
        }
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        updateWrapper.lambda()
                .set(AssetRemoteDeviceDao::getIsProtected, allProtected)
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .eq(AssetRemoteDeviceDao::getId, cluster.getId());
        iAssetRemoteDeviceService.update(updateWrapper);
    }

    /**
     * 触发 关机 事件
     *
     * @param events 历史事件列表
     */
    @EventListener
    @Async
    public void triggerShutDownByBatchEvents(DeviceHistoryEvents events) {
        // A null batch or an empty event list is ignored.
        if (null == events || CollectionUtils2.isEmpty(events.getHistoryEventDaoList())) {
            return;
        }
        // Each event goes to triggerShutDown, called directly on this instance. The events are
        // therefore handled one after another, in list order, on this listener's async thread.
        for (HistoryEventDao historyEventDao : events.getHistoryEventDaoList()) {
            triggerShutDown(historyEventDao);
        }
    }

    /**
     * 检查是否要触发关机容器任务
     *
     * @param historyEventDao 事件
     */
    @EventListener

    @Async

    public void triggerShutDown(HistoryEventDao historyEventDao) {
        String eventCode = historyEventDao.getEventCode();
        String deviceId = historyEventDao.getDeviceId();
        // 只判断停电和市电恢复
        if (ObjectUtil.notEqual(eventCode, EventCode.ACFail.name()) && ObjectUtil.notEqual(eventCode, EventCode.OnBattery.name())) {
            return;
        }
        log.info("triggerShutDown eventCode={} eventState={}", eventCode, historyEventDao.getEventState());

        // A released or inactive state ends the alarm. The power source's shutdowns are cancelled
        // with a reason naming which alarm cleared. Passing false for the NMC flag makes
        // canShutdownComposite allow the composite, so its targets are cancelled too whenever the
        // device has one.
        if (Objects.equals(historyEventDao.getEventState(), EventState.released.getValue()) || Objects.equals(historyEventDao.getEventState(), EventState.inactive.getValue())) {
            // 事件结束，表示市电已恢复 市电恢复时 停止关掉所有相关关机
            AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(deviceId);
            if (EventCode.ACFail.name().equals(eventCode)) {
                publishCancelShutdowns(assetDeviceDao, "AC_OK", false);
            } else if (EventCode.OnBattery.name().equals(eventCode)) {
                publishCancelShutdowns(assetDeviceDao, "NOT_ON_BATTERY", false);
            }
        } else {
            // 事件开始，表示停电了 根据这个事件判断是否要触发设备关机
            DeviceData deviceData = DataBuffer.getDeviceDataById(historyEventDao.getDeviceId());
            if (deviceData == null) {
                return;
            }
            // 从内存中获取实时数据
            List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
            if (!EventHandler.containEvent(activeAlarms, EventCode.ACFail) ||
                    !EventHandler.containEvent(activeAlarms, EventCode.OnBattery)) {
                return;
            }
            // 发布停电任务
            JobShutdownDao jobShutdownDao = new JobShutdownDao();
            jobShutdownDao.setPowerSourceId(deviceId);
            jobShutdownDao.setExeInterval(1000L);
            jobShutdownDao.setLastProcessedTime(System.currentTimeMillis());
            SpringUtil.getApplicationContext().publishEvent(jobShutdownDao);
        }
    }

    /**
     * Returns false as soon as any device listed in the composite detail reports a non-null
     * frequency, voltage or current above -1. Example: voltage 0 is above -1 and blocks, while -1
     * or null on all three readings for every device allows. Without the NMC flag the check is
     * skipped and true is returned; a missing detail or an empty device list also gives true.
     */
    private boolean canShutdownComposite(String compositeId, boolean isTriggerByNmcG2) {
//        如果当前组合下设备除此设备，其他设备都不再供电，就可以关闭组合下的关机设备
        if (isTriggerByNmcG2) {
            AssetCompositeDeviceVo vo = iAssetCompositeDeviceService.getDetail(compositeId);
            if (Objects.nonNull(vo)) {
                List<AssetPowerSourceVo> devices = vo.getDevices();
                if (CollectionUtils2.isNotEmpty(devices)) {
                    for (AssetPowerSourceVo assetPowerSourceVo : devices) {
                        DeviceData deviceData = DataBuffer.getDeviceDataById(assetPowerSourceVo.getId());
                        Integer frequency = DataBuffer.getFrequency(deviceData);
                        if (Objects.nonNull(frequency) && frequency > -1) {
                            return false;
                        }
                        Integer voltage = DataBuffer.getVoltage(deviceData);
                        if (Objects.nonNull(voltage) && voltage > -1) {
                            return false;
                        }
                        Integer amp = DataBuffer.getAmp(deviceData);
                        if (Objects.nonNull(amp) && amp > -1) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 市电恢复时 停止关掉所有相关关机
     */
    private void publishCancelShutdowns(AssetDeviceDao assetDeviceDao, String reason, boolean isTriggerByNmcG2) {
        // Cancels are aimed at remote targets powered by this device and, when
        // canShutdownComposite allows it, by its composite as well.
        List<String> powerSourceIds = new ArrayList<>();
        powerSourceIds.add(assetDeviceDao.getId());
        if (StringUtil.isNotBlank(assetDeviceDao.getCompositeId())) {
            if (canShutdownComposite(assetDeviceDao.getCompositeId(), isTriggerByNmcG2)) {
                powerSourceIds.add(assetDeviceDao.getCompositeId());
            }
        }
        List<AssetRemoteDeviceDao> remoteDevices = iAssetRemoteDeviceService.getAssetRemoteDeviceList(powerSourceIds);
        // NetAppCluster records are dropped, so cancels go only to filers and other direct
        // targets.
        remoteDevices = ListUtil.filter(remoteDevices, f -> ObjectUtil.notEqual(f.getShutdownType(), ShutdownType.NetAppCluster.getValue()));
        if (CollectionUtils2.isNotEmpty(remoteDevices)) {
            List<ShutdownDo> shutdownDoList = new ArrayList<>();
            remoteDevices.forEach(f -> {
                ShutdownDo shutdownDo = new ShutdownDo();
                shutdownDo.setShutdownId(f.getId());
                shutdownDo.setShutdownType(f.getShutdownType());
                shutdownDo.setPowerSourceOutlet(f.getPowerSourceOutlet());
                shutdownDo.setPowerSourceId(f.getPowerSourceId());
                // Each cancel carries remainTime 0 and type "event". handleShutdown prefers a
                // cancel over any shutdown or warning for the same id in the same batch.
                shutdownDo.setState("cancel");
                shutdownDo.setType("event");
                shutdownDo.setRemainTime(0);
                shutdownDo.setReason(reason);
                shutdownDoList.add(shutdownDo);
            });
            if (CollectionUtils2.isNotEmpty(shutdownDoList)) {
                ShutdownDoEvent shutdownDoEvent = new ShutdownDoEvent();
                shutdownDoEvent.setShutdownDoList(shutdownDoList);
                SpringUtil.getApplicationContext().publishEvent(shutdownDoEvent);
            }
        }
    }

    /**
     * Collapses a batch into at most one order per shutdown id, visiting ids in reverse string
     * order. For each id the highest-priority state wins: cancel, then shutdown, then the warning
     * with the smallest remainTime. Example: warnings of 120 and 30 with no cancel or shutdown
     * sends the 30 one. States other than these three produce nothing.
     */
    @Async
    @EventListener
    public void handleShutdown(ShutdownDoEvent shutdownDoEvent) {
        if (Objects.isNull(shutdownDoEvent)) {
            return;
        }
        List<ShutdownDo> shutdownDoList = shutdownDoEvent.getShutdownDoList();
        if (CollectionUtils2.isEmpty(shutdownDoList)) {
            return;
        }
        // groupingBy throws NullPointerException on a null key, so every entry must carry a
        // non-null shutdownId and state.
        Map<String, List<ShutdownDo>> shutdownDoMapsByShutdownId = shutdownDoList.stream().collect(Collectors.groupingBy(ShutdownDo::getShutdownId));
        Set<String> shutdownIds = new TreeSet<>(Comparator.reverseOrder());
        shutdownIds.addAll(shutdownDoMapsByShutdownId.keySet());
        for (String shutdownId : shutdownIds) {
            List<ShutdownDo> sList = shutdownDoMapsByShutdownId.get(shutdownId);
            Map<String, List<ShutdownDo>> sMapsByState = sList.stream().collect(Collectors.groupingBy(ShutdownDo::getState));
            List<ShutdownDo> cancelList = sMapsByState.get("cancel");
            if (CollectionUtils2.isNotEmpty(cancelList)) {
                log.debug("cancelList:{}", cancelList.size());
            }
            List<ShutdownDo> shutdownList = sMapsByState.get("shutdown");
            if (CollectionUtils2.isNotEmpty(shutdownList)) {
                log.debug("shutdownList:{}", shutdownList.size());
            }
            List<ShutdownDo> warnList = sMapsByState.get("warning");
            if (CollectionUtils2.isNotEmpty(warnList)) {
                log.debug("warnList:{}", warnList.size());
            }
            ShutdownDo selectedShutdownDo = null;
            if (CollectionUtils2.isNotEmpty(cancelList)) {
                // Within the cancel and shutdown groups, the first entry in batch order is the one
                // sent.
                selectedShutdownDo = cancelList.getFirst();
            } else if (CollectionUtils2.isNotEmpty(shutdownList)) {
                selectedShutdownDo = shutdownList.getFirst();
            } else if (CollectionUtils2.isNotEmpty(warnList)) {
                warnList = ListUtil.sort(warnList, Comparator.comparing(ShutdownDo::getRemainTime));
                selectedShutdownDo = warnList.getFirst();
            }

            if (Objects.nonNull(selectedShutdownDo)) {
                // The order is serialized to JSON and enqueued with its shutdownType as the
                // message type. handleMessageModel uses that type to recognize it as a shutdown
                // message.
                producer.enqueueMessage(JSONUtil.toJsonStr(selectedShutdownDo), selectedShutdownDo.getShutdownType());
            }
        }
    }

    /**
     * Not async, so dispatch runs on the thread that publishes the MessageEvent. Messages whose
     * type maps to a ShutdownType are decoded back into ShutdownDo and routed by the strategy
     * context. "RecoverConfig" messages are republished as a config recovery event, and any other
     * type is ignored.
     */
    @EventListener
    public void handleMessageModel(MessageEvent model) {
        if (Objects.nonNull(ShutdownType.fromValue(model.getMessageType()))) {
            // 关机
            ShutdownDo shutdownDo = JSONUtil.toBean(model.getData(), ShutdownDo.class);
            shutdownStrategyContext.dispatch(shutdownDo);
        } else if ("RecoverConfig".equals(model.getMessageType())) {
            // 恢复原始配置
            OriginalConfigRecoverEvent originalConfigRecoverEvent = JSONUtil.toBean(model.getData(), OriginalConfigRecoverEvent.class);
            SpringUtil.getApplicationContext().publishEvent(originalConfigRecoverEvent);
        }
    }

    /**
     * Alarm events pass their remaining time, so a positive value turns every order into a
     * warning.
     */
    @Async
    @EventListener
    public void handleScheduleShutdownAlarmEvent(ScheduleShutdownAlarmEvent event) {
        scheduleShutdown(event.getDeviceIds(), event.getRemainTime());
    }

    /**
     * Plain schedule events pass 0, which makes every order an immediate "shutdown".
     */
    @Async
    @EventListener
    public void handleScheduleShutdownEvent(ScheduleShutdownEvent event) {
        scheduleShutdown(event.getDeviceIds(), 0);
    }

    /**
     * 处理计划关机
     *
     * @param deviceIds  设备 id 列表
     * @param remainTime 剩余时间，大于 0 时为预警
     */
    public void scheduleShutdown( List<String> deviceIds, long remainTime) {
        // Builds schedule orders in two passes: first targets powered directly by the listed
        // devices, then targets powered by their composites. deviceIds must not be null.
        // Duplicates are removed first, so a device listed twice yields one order, and the
        // membership checks below use the deduplicated list.
        List<String> distinctIds = deviceIds.stream().distinct().collect(Collectors.toList());
        List<ShutdownDo> shutdownDoList = new ArrayList<>();
//            获取网络设备
        List<AssetRemoteDeviceDao> assetRemoteDeviceList = iAssetRemoteDeviceService.getAssetRemoteDeviceList(distinctIds);
        // The direct pass keeps only targets that are connected and that the condition service
        // reports as shut down by a UPS.
        assetRemoteDeviceList = ListUtil.filter(assetRemoteDeviceList, i -> Objects.equals(i.getConnectionState(), RemoteConnectionState.connected.name()));
        List<AssetRemoteDeviceDao> shutdownByUpsDevices = ListUtil.filter(assetRemoteDeviceList, iShutdownConditionService::isShutdownByUps);

        String shutdownState = "shutdown";
        // State is "warning" for any positive remainTime and "shutdown" for 0 or less.
        if (remainTime > 0L) {
            shutdownState = "warning";
        }

        if (CollectionUtils2.isNotEmpty(shutdownByUpsDevices)) {
            for (AssetRemoteDeviceDao assetRemoteDeviceDao : shutdownByUpsDevices) {
                ShutdownDo shutdownDo = new ShutdownDo();
                shutdownDo.setShutdownId(assetRemoteDeviceDao.getId());
                shutdownDo.setShutdownType(assetRemoteDeviceDao.getShutdownType());
                shutdownDo.setPowerSourceOutlet(assetRemoteDeviceDao.getPowerSourceOutlet());
                shutdownDo.setPowerSourceId(assetRemoteDeviceDao.getPowerSourceId());
                shutdownDo.setState(shutdownState);
                shutdownDo.setType("schedule");
                // Math.toIntExact throws ArithmeticException when remainTime exceeds the int
                // range, which aborts the whole batch before anything is published.
                shutdownDo.setRemainTime(Math.toIntExact(remainTime));
                shutdownDo.setReason("shutdown");
                shutdownDo.setAssetRemoteDeviceDao(assetRemoteDeviceDao);
                shutdownDoList.add(shutdownDo);
            }
        }

        // Several listed devices may share one composite; this list makes each composite be
        // evaluated only once.
        List<String> handledCompositeIds = new ArrayList<>();
        for (String deviceId : distinctIds) {
            // 获取组合
            AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(deviceId);
            if (Objects.isNull(assetDeviceDao) || StringUtil.isBlank(assetDeviceDao.getCompositeId())) {
                continue;
            }
            String compositeId = assetDeviceDao.getCompositeId();
            if (handledCompositeIds.contains(compositeId)) {
                continue;
            }
            handledCompositeIds.add(compositeId);
            // Loads the targets whose power source is the composite id itself.
            List<AssetRemoteDeviceDao> assetRemoteDeviceDaoList = iAssetRemoteDeviceService.getAssetRemoteDeviceList(Collections.singletonList(compositeId));
            if (CollectionUtils2.isEmpty(assetRemoteDeviceDaoList)) {
                continue;
            }
            List<AssetRemoteDeviceDao> compositeShutdownDevices = ListUtil.filter(assetRemoteDeviceDaoList, iShutdownConditionService::isShutdownByUps);
            // 判断关机组合是否可以关机
            if (CollectionUtils2.isEmpty(compositeShutdownDevices)) {
//                            说明当前关机组合不可以关机
                continue;
            }
//            说明组合有可能可以关机这时候需要获取组合下多有可供电的设备是否有也在当次需要关机的队列里，
//            如果没有，需要判断这些设备是否可以存活
            List<AssetDeviceDao> assetDeviceList = assetDeviceMapper.getAssetDeviceListByComposite(compositeId);
//                            筛选出不在当前的设备
            List<AssetDeviceDao> otherDevices = ListUtil.filter(assetDeviceList, a -> !distinctIds.contains(a.getId()));
            // Devices in the composite that are not part of this schedule decide the outcome. If
            // any of them still has normal output, the composite keeps its targets running and
            // none are sent. Example: composite of A and B with only A scheduled; B in normal
            // output skips it, B without normal output sends the orders.
            if (CollectionUtils2.isNotEmpty(otherDevices)) {
//                判断是否可以存活
                List<String> otherDeviceIds = ListUtil.map(otherDevices, AssetDeviceDao::getId);
                List<String> deviceList = DeviceFilterUtils.filterDeviceWithNormalOutput(otherDeviceIds);
                if (ObjectUtil.isNotEmpty(deviceList)) {
//                                    说明当前组合下的其他设备可以存活，则不需要继续推送该组合设备
                    continue;
                }
            }
//            说明该组合设备满足关机，直接将其下所有的关机设备推送给后续的组合
            for (AssetRemoteDeviceDao assetRemoteDeviceDao : compositeShutdownDevices) {
                // Composite orders use the composite id as power source and carry no
                // AssetRemoteDeviceDao, unlike the direct orders.
                ShutdownDo shutdownDo = new ShutdownDo();
                shutdownDo.setShutdownId(assetRemoteDeviceDao.getId());
                shutdownDo.setShutdownType(assetRemoteDeviceDao.getShutdownType());
                shutdownDo.setPowerSourceOutlet(assetRemoteDeviceDao.getPowerSourceOutlet());
                shutdownDo.setPowerSourceId(compositeId);
                shutdownDo.setState(shutdownState);
                shutdownDo.setType("schedule");
                shutdownDo.setRemainTime(Math.toIntExact(remainTime));
                shutdownDo.setReason("shutdown");
                shutdownDoList.add(shutdownDo);
            }
        }
        // Nothing is published when no target qualifies.
        if (CollectionUtils2.isNotEmpty(shutdownDoList)) {
            ShutdownDoEvent shutdownDoEvent = new ShutdownDoEvent();
            shutdownDoEvent.setShutdownDoList(shutdownDoList);
            SpringUtil.getApplicationContext().publishEvent(shutdownDoEvent);
        }
    }

    /**
     * Runs on the named executor. Events with an unknown shutdown type or a blank id are ignored
     * before the dedup set is touched.
     */
    @Async("remoteStatusTaskExecutor")
    @EventListener
    public void handleDeviceStatusEvent(DeviceStatusEvent event) {
        if (Objects.isNull(ShutdownType.fromValue(event.getShutdownType()))) {
            return;
        }

        String shutdownId = event.getShutdownId();
        if (StringUtil.isBlank(shutdownId)) {
            return;
        }

        // add returns false when the id is already present, so a concurrent refresh for the same
        // id is skipped instead of queued. The finally block removes the id even when the lookup
        // or changeStatus throws, so later events for that id are not blocked.
        if (!processingDeviceStatusIds.add(shutdownId)) {
            log.debug("Skip duplicated device status task: deviceId={}", shutdownId);
            return;
        }

        try {
            AssetRemoteDeviceDao assetRemoteDeviceDao = iAssetRemoteDeviceService.getById(shutdownId);
            if (Objects.isNull(assetRemoteDeviceDao)) {
                return;
            }
            crudStrategyContext.changeStatus(assetRemoteDeviceDao);
        } finally {
            processingDeviceStatusIds.remove(shutdownId);
        }
    }

    @Async
    @EventListener
    public void handleShutdownDetectEvent(ShutdownDetectEvent shutdownDetectEvent) {
        // The event's device id is also used as the job row id. Each failed precondition below
        // deletes that row and returns: missing buffer data, a missing asset record, empty
        // realtime values, no active alarms, or OnBattery or ACFail no longer active.
        String triggerId = shutdownDetectEvent.getDeviceId();
        DeviceData deviceData = DataBuffer.getDeviceDataById(triggerId);
        if (Objects.isNull(deviceData)) {
            log.info("{} deviceData null,trigger remove from job shutdown", triggerId);
            jobShutdownMapper.deleteById(triggerId);
            return;
        }

        AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
        if (Objects.isNull(assetDeviceDao)) {
            log.info("{} assetDeviceDao null,trigger remove from job shutdown", triggerId);
            jobShutdownMapper.deleteById(triggerId);
            return;
        }

        if (MapUtil.isEmpty(deviceData.getRealtime())) {
            log.info("{} device realtime null,trigger remove from job shutdown", triggerId);
            jobShutdownMapper.deleteById(triggerId);
            return;
        }

        List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();

        if (CollectionUtils2.isEmpty(activeAlarms)) {
            log.info("{} activeAlarms empty,trigger remove from job shutdown", triggerId);
            jobShutdownMapper.deleteById(triggerId);
            return;
        }

        // Both alarms must still be active. Losing either one counts as power restored and removes
        // the job; no cancel is published here.
        List<DeviceEvent> onBatteryAlarms = ListUtil.filter(activeAlarms, i -> Objects.equals(i.getName(), EventCode.OnBattery.name()));
        if (CollectionUtils2.isEmpty(onBatteryAlarms)) {
            log.info("isNotExistOnBattery - activeAlarms: {}", JSONUtil.toJsonStr(activeAlarms));
            log.info("{} OnBattery restore,trigger remove from job shutdown", triggerId);
            jobShutdownMapper.deleteById(triggerId);
            return;
        }
        List<DeviceEvent> acFallAlarms = ListUtil.filter(activeAlarms, i -> Objects.equals(i.getName(), EventCode.ACFail.name()));
        if (CollectionUtils2.isEmpty(acFallAlarms)) {
            log.info("isNotExistAcFail - activeAlarms: {}", JSONUtil.toJsonStr(activeAlarms));
            log.info("{} AcFail Restore,trigger remove from job shutdown", triggerId);
            jobShutdownMapper.deleteById(triggerId);
            return;
        }

        // Orders come from the condition service for the device and, when it has a composite, for
        // the composite. False is passed as the NMC flag.
        List<ShutdownDo> shutdownDoList = buildShutdownDoList(triggerId, assetDeviceDao.getCompositeId(), false);
//        最终发布
        if (CollectionUtils2.isNotEmpty(shutdownDoList)) {
            ShutdownDoEvent shutdownDoEvent = new ShutdownDoEvent();
            shutdownDoEvent.setShutdownDoList(shutdownDoList);
            SpringUtil.getApplicationContext().publishEvent(shutdownDoEvent);
        }
    }

    /**
     * Device-level orders are requested with true as the third argument, while composite orders
     * receive the caller's NMC flag. The composite orders are appended to the list the service
     * returned for the device, so that list must be mutable.
     */
    private List<ShutdownDo> buildShutdownDoList(String powerSourceId, String powerSourceGroupId, boolean isTriggerByNmcG2) {
        List<ShutdownDo> shutdownDoList = iShutdownConditionService.getShutdownDosByDeviceId(powerSourceId, null, true);
        log.debug("shutdownDoList row count : {}", shutdownDoList.size());
        if (StringUtil.isNotBlank(powerSourceGroupId)) {
            shutdownDoList.addAll(iShutdownConditionService.getShutdownDosByCompositeId(powerSourceGroupId, null, isTriggerByNmcG2));
        }
        return shutdownDoList;
    }

    /**
     * An NMC delay update either cancels or rebuilds the device's orders. A value of -1 while the
     * device is in normal output mode cancels with reason OUTPUT_OK; the composite is included
     * only when canShutdownComposite finds no device in it still reporting readings. Any other
     * value, or -1 without normal output, rebuilds and publishes orders with the NMC flag set.
     */
    @Async
    @EventListener
    public void handleNmcShutdownDelayUpdateEvent(NmcShutdownDelayUpdateEvent nmcEvent) {
        log.info("NmcShutdownDelayUpdateEvent:{}", JSONUtil.toJsonStr(nmcEvent));
        if (Objects.isNull(nmcEvent)) {
            return;
        }

        String deviceId = nmcEvent.getDeviceId();
        // Unlike the detect handler, missing data here only returns; no job row is deleted.
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (Objects.isNull(deviceData)) {
            log.info("{} deviceData null,trigger remove from NmcShutdownDelayUpdateEvent", deviceId);
            return;
        }

        if (MapUtil.isEmpty(deviceData.getRealtime())) {
            log.info("{} device realtime empty,trigger remove from NmcShutdownDelayUpdateEvent", deviceId);
            return;
        }

        AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
        if (Objects.isNull(assetDeviceDao)) {
            log.info("{} assetDeviceDao null,trigger remove from NmcShutdownDelayUpdateEvent", deviceId);
            return;
        }
        if (nmcEvent.getValue() == -1 && DeviceFilterUtils.isInNormalOutputMode(deviceData)) {
//            停止
            publishCancelShutdowns(deviceData.getAssetDeviceDao(), "OUTPUT_OK", true);
            return;
        }
        List<ShutdownDo> shutdownDoList = buildShutdownDoList(deviceId, assetDeviceDao.getCompositeId(), true);
//        最终发布
        if (CollectionUtils2.isNotEmpty(shutdownDoList)) {
            ShutdownDoEvent shutdownDoEvent = new ShutdownDoEvent();
            shutdownDoEvent.setShutdownDoList(shutdownDoList);
            SpringUtil.getApplicationContext().publishEvent(shutdownDoEvent);
        }
    }
}
