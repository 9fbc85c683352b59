/*
 * Keeps the database view of remote SPS clients in step with the messages they send, and pushes
 * power-source data, alarms and settings back to them. An info message from an SPS creates or
 * updates its record and its shutdown action, or it triggers a removal event. The removal listener
 * deletes the record with its MQTT, condition and action rows, then sends a cleared setting.
 * Device data and alarm events go to the online SPS clients assigned to the affected device id. A
 * manual search scans addresses over UDP, logs in to each SPS that responds over REST and stores
 * new clients as connecting, while a restart routine resets every returned client and announces
 * the restart over UDP.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.event.device.DeviceDataChangedEvent;
import com.elneza.wp.bean.event.device.DeviceHistoryEvents;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.bean.event.device.SpsRemoveEvent;
import com.elneza.wp.bean.event.notification.StartSuccessNotifyEvent;
import com.elneza.wp.bean.event.shutdown.SpsSettingChangeEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.vo.assetRemoteDevice.AssetSpsSearchVo;
import com.elneza.wp.bean.vo.assetdevice.AssetPowerSourceVo;
import com.elneza.wp.bean.vo.mqttconnectinfo.MqttConnectInfoRegisterVo;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventLevel;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.enums.ApplicationEnum;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.RunState;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.enums.shutdown.SpsAction;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.LogUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.mqtt.mica.configuration.MqttSetting;
import com.elneza.wp.common.sps.message.event.SendDeviceDataEvent;
import com.elneza.wp.common.sps.message.event.SpsInfoEvent;
import com.elneza.wp.common.sps.message.info.SpsInfoMessage;
import com.elneza.wp.common.sps.message.protectionlimits.ProtectionLimit;
import com.elneza.wp.common.sps.message.protectionlimits.ProtectionLimitSetting;
import com.elneza.wp.common.sps.sender.MessageSender;
import com.elneza.wp.common.sps.service.SpsRestService;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.discovery.udp.client.UdpScanner;
import com.elneza.wp.discovery.udp.client.UdpSender;
import com.elneza.wp.discovery.udp.model.UdpScanRequest;
import com.elneza.wp.rest.model.device.DeviceInfo;
import com.elneza.wp.rest.model.sps.PowerSource;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.ShutdownConditionService;
import com.elneza.wp.service.AssetCompositeDeviceService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.security.MqttRegisterService;
import com.elneza.wp.service.IMqttConnectInfoService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * SPS管理器
 * 用于处理与远程SPS实例相关的操作，如状态更新、事件处理、配置管理等
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class RemoteSpsManager {

    // 远程SPS资产服务，用于管理SPS设备信息
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    // 资产设备服务，用于获取功率源设备信息
    private final AssetDeviceService iAssetDeviceService;
    // 复合设备服务，用于获取复合设备信息
    private final AssetCompositeDeviceService iAssetCompositeDeviceService;
    // 系统配置API，用于获取系统配置信息
    private final SysConfigApi sysConfigApi;
    // 消息发送器，用于向SPS发送消息
    private final MessageSender messageSender;
    // 关机动作服务，用于处理关机动作相关配置
    private final ShutdownActionService iShutdownActionService;
    // 关机条件服务，用于处理关机条件相关配置
    private final ShutdownConditionService iShutdownConditionService;
    // MQTT连接信息服务，用于管理MQTT连接信息
    private final IMqttConnectInfoService iMqttConnectInfoService;

    // MQTT服务器端口配置
    @Value("${mqtt.server.mqtt-ssl-listener.port}")
    private Integer configMqttPort;

    /**
     * 处理SPS信息事件
     * 当SPS设备信息发生变化时被调用，用于更新设备信息或处理设备注册/注销
     *
     * @param spsInfoEvent SPS信息事件对象
     */
    @Async
    @EventListener
    public void handleSpsInfoEvent(SpsInfoEvent spsInfoEvent) {
        // The client id is the lookup key for the stored SPS record, and it is also written as the
        // create or update user.
        String clientId = spsInfoEvent.getClientId();
        // 将事件负载转换为SPS信息数据对象
        SpsInfoMessage deviceData = JSONUtil.toBean(spsInfoEvent.getPayload(), SpsInfoMessage.class);
        // A payload that does not parse into a message object ends handling here, before any
        // lookup or write.
        if (Objects.isNull(deviceData)) {
            return;
        }
        // 根据客户端ID查询远程SPS设备
        AssetRemoteDeviceDao assetRemoteDeviceDao = iAssetRemoteDeviceService.getSpsByClientId(clientId);
        // 处理删除SPS请求
        if (Objects.nonNull(deviceData.getDeleteSps()) && deviceData.getDeleteSps().equals(true)) {
            // 发布SPS移除事件并处理相关配置清理
            if (Objects.nonNull(assetRemoteDeviceDao)) {
                // Removal is handed to handleSpsRemoveEvent through an event. A delete request
                // from an SPS that has no stored record is ignored.
                SpsRemoveEvent spsRemoveEvent = new SpsRemoveEvent();
                spsRemoveEvent.setSps(assetRemoteDeviceDao);
                // 根据是否为空决定是否删除SPS
                if (StringUtil.isEmpty(deviceData.getPowerSourceId())){
                    spsRemoveEvent.setDeleteSps(true);
                    spsRemoveEvent.setSpsDisAssignPowerSource(false);
                }else {
                    spsRemoveEvent.setDeleteSps(false);
                    spsRemoveEvent.setSpsDisAssignPowerSource(true);
                }
                // 发布移除事件
                SpringUtil.publishEvent(spsRemoveEvent);
            }
            // No record is created or updated for a delete request, whichever branch ran above.
            return;
        }
        // 如果设备不存在，创建新设备记录；否则更新现有记录
        if (Objects.isNull(assetRemoteDeviceDao)) {
            // A new record gets a fresh UUID before saving, so the shutdown action and the event
            // below can reference its id.
            assetRemoteDeviceDao = new AssetRemoteDeviceDao();
            assetRemoteDeviceDao.setId(IdUtil.fastUUID());
            assetRemoteDeviceDao.setClientId(clientId);
            assetRemoteDeviceDao.setCreateUser(clientId);
        } else {
            assetRemoteDeviceDao.setUpdateUser(clientId);
        }
        // 获取功率源设备信息
        AssetDeviceDao assetDeviceDao = iAssetDeviceService.getById(deviceData.getPowerSourceId());
        // The power source id may name a single device or a composite device. The single-device
        // service is tried first, and the composite service is tried only when that lookup returns
        // null.
        String areaId;
        boolean isCompositePowerSource;
        // 根据功率源ID判断是单设备还是复合设备
        if (Objects.isNull(assetDeviceDao)) {
            AssetCompositeDeviceDao assetCompositeDeviceDao = iAssetCompositeDeviceService.getById(deviceData.getPowerSourceId());
            if (Objects.isNull(assetCompositeDeviceDao)) {
                // When neither service knows the id, the method returns before saveSps. A new SPS
                // therefore stays unsaved, and an existing one keeps its stored fields; only the
                // update user changes, and only in memory.
                LogUtils.logMessage(log, "sps set powerSourceId invalid");
                return;
            }
            isCompositePowerSource = true;
            areaId = assetCompositeDeviceDao.getAreaId();
        } else {
            isCompositePowerSource = false;
            areaId = assetDeviceDao.getAreaId();
        }
        // 更新或设置SPS设备信息
        assetRemoteDeviceDao.setAreaId(areaId);
        assetRemoteDeviceDao.setIsCompositePowerSource(isCompositePowerSource);
        assetRemoteDeviceDao.setOs(deviceData.getOs());
        assetRemoteDeviceDao.setMac(deviceData.getMac());
        // The address comes from the event's client IP rather than the payload. The description
        // joins that IP and the reported service port with a colon.
        assetRemoteDeviceDao.setIp(spsInfoEvent.getClientIp());
        assetRemoteDeviceDao.setTimekey(deviceData.getTMs());
        assetRemoteDeviceDao.setHostname(deviceData.getHostname());
        assetRemoteDeviceDao.setName(deviceData.getDescName());
        assetRemoteDeviceDao.setDescription((spsInfoEvent.getClientIp() + ":" + deviceData.getServicePort()));
        assetRemoteDeviceDao.setPowerSourceId(deviceData.getPowerSourceId());
        assetRemoteDeviceDao.setPowerSourceOutlet(deviceData.getPowerSourceOutlet());
        // Every info message that gets this far forces the state to connected and running.
        assetRemoteDeviceDao.setConnectionState(RemoteConnectionState.connected.name());
        assetRemoteDeviceDao.setRunState(RunState.running.name());
        assetRemoteDeviceDao.setPort(deviceData.getServicePort());
        iAssetRemoteDeviceService.saveSps(assetRemoteDeviceDao);
        // 处理关机动作配置
        ShutdownActionDao shutdownActionDao = iShutdownActionService.getOnlyOneShutdownActionDao(assetRemoteDeviceDao.getId(), ShutdownType.SPS.getValue());
        if (Objects.isNull(shutdownActionDao)) {
            shutdownActionDao = new ShutdownActionDao();
        }
        shutdownActionDao.setShutdownId(assetRemoteDeviceDao.getId());
        shutdownActionDao.setShutdownType(assetRemoteDeviceDao.getShutdownType());
        // 根据设备数据中的动作信息设置关机动作
        if (Objects.isNull(deviceData.getAction())) {
            // A missing action disables the action but still stores SHUT_DOWN as its value. A
            // non-null action that matches none of the three SpsAction values enables the action
            // and leaves the previous action value as it was, which is null for a new row.
            shutdownActionDao.setActionStatus(false);
            shutdownActionDao.setActionValue(ShutDownAction.SHUT_DOWN.getValue());
        } else {
            shutdownActionDao.setActionStatus(true);
            if (deviceData.getAction().equals(SpsAction.SHUTDOWN.getValue())) {
                shutdownActionDao.setActionValue(ShutDownAction.SHUT_DOWN.getValue());
            } else if (deviceData.getAction().equals(SpsAction.HIBERNATE.getValue())) {
                shutdownActionDao.setActionValue(ShutDownAction.HIBERNATE.getValue());
            } else if (deviceData.getAction().equals(SpsAction.NONE.getValue())) {
                shutdownActionDao.setActionValue(ShutDownAction.NO_ACTION.getValue());
            }
        }
        // 设置关机延迟和持续时间
        if (Objects.nonNull(deviceData.getShutdownDelay())) {
            // Delay and duration are only overwritten when the SPS reports them, so null fields
            // keep the stored values.
            shutdownActionDao.setShutdownDelay(deviceData.getShutdownDelay());
        }
        if (Objects.nonNull(deviceData.getShutdownDuration())) {
            shutdownActionDao.setShutdownDuration(deviceData.getShutdownDuration());
        }
        // 保存或更新关机动作配置
        if (Objects.nonNull(shutdownActionDao.getId())) {
            iShutdownActionService.updateById(shutdownActionDao);
        } else {
            iShutdownActionService.save(shutdownActionDao);
        }
        // 发布受保护事件
        IsProtectedEvent isProtectedEvent = new IsProtectedEvent();
        // Published after both saves, so the event carries the id of the stored SPS record. The
        // event is sent through the application context directly, while the removal event above
        // uses SpringUtil.publishEvent.
        isProtectedEvent.setShutdownId(assetRemoteDeviceDao.getId());
        isProtectedEvent.setShutdownType(assetRemoteDeviceDao.getShutdownType());
        SpringUtil.getApplicationContext().publishEvent(isProtectedEvent);
    }

    /**
     * 处理发送设备数据事件
     * 当需要向SPS发送设备数据时被调用
     *
     * @param sendDeviceDataEvent 发送设备数据事件对象
     */
    @Async
    @EventListener
    public void handleSendDeviceDataEvent(SendDeviceDataEvent sendDeviceDataEvent) {
        // The list named spsIds holds the device id from the event. That id is used as a power
        // source id to find the online SPS clients fed by this device.
        List<String> spsIds = new ArrayList<>();
        spsIds.add(sendDeviceDataEvent.getDeviceId());
        // 查询所有在线的远程SPS设备并取出需要接收数据的设备
        List<AssetRemoteDeviceDao> connectedSpsList = iAssetRemoteDeviceService.getOnlineSpsListByPowerSourceIds(spsIds, true);
        // If no online SPS is assigned to this device, nothing is read from the buffer or sent.
        if (CollectionUtils2.isEmpty(connectedSpsList)) {
            return;
        }
        String deviceId = sendDeviceDataEvent.getDeviceId();
        // 从缓存中获取设备数据
        DeviceData cachedDeviceData = DataBuffer.getDeviceDataById(deviceId);
        // Data is sent only when the buffer holds an entry for the device together with its asset
        // record. Missing entries are skipped without a log.
        if (Objects.nonNull(cachedDeviceData)) {
            AssetDeviceDao assetDeviceDao = cachedDeviceData.getAssetDeviceDao();
            if (Objects.nonNull(assetDeviceDao)) {
                // 判断设备连接状态
                boolean isConnected = cachedDeviceData.isConnected();
                // An inactive asset is always reported as disconnected, whatever the buffer's
                // connection flag says.
                if (!assetDeviceDao.getIsActive()) {
                    isConnected = false;
                }
                // 发送设备数据到SPS
                messageSender.sendUpsData(deviceId, cachedDeviceData.getRealtime(), isConnected);
            }
        }
    }

    /**
     * 处理设备历史事件
     * 将设备的历史事件转换为单个事件进行处理
     *
     * @param deviceHistoryEvents 设备历史事件对象
     */
    @Async
    @EventListener
    public void handleAlarmsToSpsEvent(DeviceHistoryEvents deviceHistoryEvents) {
        // A null event or an empty list is ignored. Otherwise each history event goes through
        // handleAlarmToSpsEvent in list order, as a plain method call rather than a published
        // event.
        if (deviceHistoryEvents == null || CollectionUtils2.isEmpty(deviceHistoryEvents.getHistoryEventDaoList())) {
            return;
        }
        // 遍历所有历史事件进行处理
        for (HistoryEventDao historyEventDao : deviceHistoryEvents.getHistoryEventDaoList()) {
            handleAlarmToSpsEvent(historyEventDao);
        }
    }

    /**
     * 处理单个告警事件
     * 当设备事件状态变化时被调用，用于向远程SPS发送告警信息
     *
     * @param historyEventDao 历史事件对象
     */
    @Async
    @EventListener
    public void handleAlarmToSpsEvent(HistoryEventDao historyEventDao) {
        // 过滤非激活状态或低于一般告警级别的事件
        if (historyEventDao.getEventState().intValue() == EventState.inactive.getValue().intValue() || historyEventDao.getEventLevel() < EventLevel.GeneralAlarm.getLevel()) {
            // Events in the inactive state are never forwarded. Neither are events whose level
            // number is below the general alarm level.
            return;
        }
        // 根据事件状态确定通知类型
        String type = "warning";
        if(historyEventDao.getEventState().intValue() == EventState.released.getValue().intValue()) {
            type = "cancel";
        }

        // 处理通信丢失事件的特殊逻辑
        String eventCode = historyEventDao.getEventCode();
        int eventState = historyEventDao.getEventState();
        // For an active communication-lost event, device data is pushed first, but only when the
        // buffered asset is inactive. The buffer's connection flag is then sent unchanged, whereas
        // handleSendDeviceDataEvent forces it to false for inactive assets.
        if(Objects.equals(eventCode, EventCode.CommunicationLost.name()) && Objects.equals(eventState,EventState.active.getValue())) {
            // 从缓存中获取设备数据
            String deviceId = historyEventDao.getDeviceId();
            DeviceData cachedDeviceData = DataBuffer.getDeviceDataById(deviceId);
            if(Objects.nonNull(cachedDeviceData)) {
                AssetDeviceDao assetDeviceDao = cachedDeviceData.getAssetDeviceDao();
                if(Objects.nonNull(assetDeviceDao) && !assetDeviceDao.getIsActive()) {
                    // 判断设备连接状态
                    boolean isConnected = cachedDeviceData.isConnected();
                    // 发送设备数据到SPS
                    messageSender.sendUpsData(deviceId,cachedDeviceData.getRealtime(), isConnected);
                }
            }
        }
        // 查询所有在线的远程SPS设备
        List<String> spsIds = new ArrayList<>();
        // This is the same lookup as in handleSendDeviceDataEvent: the event's device id is
        // treated as a power source id.
        spsIds.add(historyEventDao.getDeviceId());
        List<AssetRemoteDeviceDao> connectedSpsList = iAssetRemoteDeviceService.getOnlineSpsListByPowerSourceIds(spsIds, true);

        if (CollectionUtils2.isEmpty(connectedSpsList)) {
            LogUtils.logMessage(log, "no sps online,give up push event: {}", historyEventDao.getEventCode());
            return;
        }
        // 向所有在线的SPS设备发送告警命令
        for (AssetRemoteDeviceDao assetRemoteDeviceDao : connectedSpsList) {
            // Each online SPS gets a command with type warning or cancel, the category "event",
            // the event code and a null last argument.
            messageSender.sendShutdownCommand(assetRemoteDeviceDao.getClientId(), assetRemoteDeviceDao.getName(),
                    type, "event", historyEventDao.getEventCode(), null);
        }
    }

    /**
     * 处理SPS移除事件
     * 当需要移除SPS设备或取消功率源分配时被调用
     *
     * @param spsRemoveEvent SPS移除事件对象
     */
    @Async
    @EventListener
    public void handleSpsRemoveEvent(SpsRemoveEvent spsRemoveEvent) {
        // The record comes from the event itself, not from a fresh database read.
        AssetRemoteDeviceDao assetRemoteDeviceDao = spsRemoveEvent.getSps();
        // 如果需要删除SPS设备，则执行删除操作
        if (spsRemoveEvent.isDeleteSps()) {
            // Deletion runs before the message is sent. The message still uses the client id, name
            // and power source fields of the in-memory record.
            LogUtils.logMessage(log, "sps[{}-{}] is deleted", assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getClientId());
            deleteSps(assetRemoteDeviceDao);
        }
        // 发送设置变更消息，清除功率源分配信息
        messageSender.sendSettingChange(assetRemoteDeviceDao.getClientId(), assetRemoteDeviceDao.getName(), 0, 0, 0,
                assetRemoteDeviceDao.getPowerSourceId(), assetRemoteDeviceDao.getPowerSourceOutlet(), "", "", "", "", new ArrayList<>(), true);

    }

    /**
     * 检查电源插座是否在保护限制范围内
     * 验证延迟和持续时间是否在配置的安全范围内
     *
     * @param segId 电源插座段ID
     * @param segDelayDuration 段延迟持续时间
     * @param segDuration 段持续时间
     * @return 如果在限制范围内返回true，否则返回false
     */
    private boolean isWithinProtectionLimits(Integer segId, Integer segDelayDuration, Integer segDuration) {
        // Returns false for a null segment, a missing setting or an empty limit list. It returns
        // true when limits exist but none has this segment id.
        if (Objects.isNull(segId)) {
            return false;
        }
        // 获取保护限制设置
        ProtectionLimitSetting protectionLimitSetting = sysConfigApi.getConfig(ProtectionLimitSetting.class);
        if (Objects.isNull(protectionLimitSetting)) {
            return false;
        }

        List<ProtectionLimit> protectionLimitList = protectionLimitSetting.getLimits();
        if (CollectionUtils2.isEmpty(protectionLimitList)) {
            return false;
        }

        // 遍历所有保护限制配置进行验证
        for (ProtectionLimit protectionLimit : protectionLimitList) {
            // The first limit with an equal segment id decides the result. Delay and duration are
            // unboxed here, so they must be non-null once a match is found.
            if (segId.equals(protectionLimit.getSegId())) {
                // 检查延迟是否在允许范围内
                boolean whetherDelayLegal = segDelayDuration >= protectionLimit.getSegDelayDurationMin() && segDelayDuration <= protectionLimit.getSegDelayDurationMax();
                // 检查持续时间是否在允许范围内
                boolean whetherDurationLegal = segDuration >= protectionLimit.getSegDurationMin() && segDuration <= protectionLimit.getSegDurationMax();
                return whetherDelayLegal && whetherDurationLegal;
            }
        }

        return true;
    }

    /**
     * 向所有已连接的SPS发送设备数据
     * 用于同步或广播设备数据给所有连接的SPS
     *
     * @return 处理结果消息
     */
    public String sendDeviceDataToConnectedSps() {
        // 查询所有已连接的SPS设备
        List<AssetRemoteDeviceDao> connectedSpsList = iAssetRemoteDeviceService.getSpsListByClientConnectStatus(true);
        // The returned strings are status messages for the caller: one for no connected SPS, one
        // for no active device, and "success" otherwise.
        if (CollectionUtils2.isEmpty(connectedSpsList)) {
            return "no connecting sps";
        }
        // 提取所有功率源ID并查询对应的激活设备
        List<String> sourceIds = ListUtil.mapToList(connectedSpsList, AssetRemoteDeviceDao::getPowerSourceId);
        // The power source ids of all connected SPS clients select the active assigned devices.
        // Each device then goes through handleSendDeviceDataEvent, which repeats the online lookup
        // for that device.
        List<AssetDeviceDao> assetDeviceDaoList = iAssetDeviceService.selectAssetDeviceBySpsPowerSourceList(sourceIds, true);
        if (CollectionUtils2.isEmpty(assetDeviceDaoList)) {
            return "no active device";
        }
        // 为每个设备发送数据事件
        for (AssetDeviceDao assetDeviceDao : assetDeviceDaoList) {
            SendDeviceDataEvent sendDeviceDataEvent = new SendDeviceDataEvent();
            sendDeviceDataEvent.setIsDelay(false);
            sendDeviceDataEvent.setDeviceId(assetDeviceDao.getId());
            // Called as a plain method rather than published, so other listeners for this event
            // type are not reached, and devices are handled one after another in this loop.
            handleSendDeviceDataEvent(sendDeviceDataEvent);
        }
        return "success";
    }

    /**
     * 处理设备数据变化事件
     * 当设备数据发生变化时被调用，用于向SPS发送更新后的设备数据
     *
     * @param deviceDataChangedEvent 设备数据变化事件对象
     */
    @Async
    @EventListener
    public void sendDeviceDataWhenDataChanged(DeviceDataChangedEvent deviceDataChangedEvent){
        SendDeviceDataEvent sendDeviceDataEvent = new SendDeviceDataEvent();
        sendDeviceDataEvent.setIsDelay(false);
        // The device id is read through the event's device data and its asset record, so both must
        // be non-null.
        sendDeviceDataEvent.setDeviceId(deviceDataChangedEvent.getDeviceData().getAssetDeviceDao().getId());
        handleSendDeviceDataEvent(sendDeviceDataEvent);
    }

    /**
     * 删除SPS设备及其相关信息
     * 包括从数据库中删除设备记录以及相关的MQTT连接信息、关机条件和动作配置
     *
     * @param assetRemoteDeviceDao 远程SPS设备对象
     */
    public void deleteSps(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // 从数据库中删除SPS设备记录
        iAssetRemoteDeviceService.removeById(assetRemoteDeviceDao);

        // 删除MQTT连接信息
        iMqttConnectInfoService.removeById(assetRemoteDeviceDao.getClientId());

        // 删除关机条件配置
        LambdaQueryWrapper<ShutdownConditionDao> removeShutdownConditionWrapper = new LambdaQueryWrapper<>();
        // Conditions and actions are keyed by the SPS record id, while the MQTT connection row
        // above is keyed by the client id.
        removeShutdownConditionWrapper.eq(ShutdownConditionDao::getShutdownId, assetRemoteDeviceDao.getId());
        // Removal goes through a query wrapper, so every condition or action row with this
        // shutdown id is deleted, not just one.
        iShutdownConditionService.remove(removeShutdownConditionWrapper);

        // 删除关机动作配置
        LambdaQueryWrapper<ShutdownActionDao> removeShutdownActionWrapper = new LambdaQueryWrapper<>();
        removeShutdownActionWrapper.eq(ShutdownActionDao::getShutdownId, assetRemoteDeviceDao.getId());
        iShutdownActionService.remove(removeShutdownActionWrapper);

    }

    /**
     * 搜索并绑定SPS设备
     * 通过UDP扫描指定IP地址中的SPS设备，并对扫描到的设备进行绑定操作
     *
     * @param assetRemoteDeviceDto 包含SPS设备查询条件的DTO对象
     * @return 包含扫描结果统计信息的Map对象，包括成功和失败的数量统计
     */
    public Map<String, Object> searchSps(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        // 查询指定的功率源设备是否存在
        AssetDeviceDao assetDeviceDao = iAssetDeviceService.getById(assetRemoteDeviceDto.getPowerSourceId());
        // The power source must be found by the single-device service. Otherwise a CustomException
        // with POWER_SOURCE_NOT_EXIST ends the search before any scan.
        if (Objects.isNull(assetDeviceDao)) {
            throw new CustomException(ResultCode.POWER_SOURCE_NOT_EXIST);
        }
        // 将输入的DTO数据转换为DAO对象并进行基础验证
        AssetRemoteDeviceDao assetRemoteDeviceDao = BeanUtil.copyProperties(assetRemoteDeviceDto, AssetRemoteDeviceDao.class);
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, assetRemoteDeviceDao);

        // 获取要搜索的IP地址列表
        String[] ips = assetRemoteDeviceDto.getIp().split(";");
        log.info("start scan sps");

        // 创建UDP扫描请求
        UdpScanRequest udpScanRequest = new UdpScanRequest();

        // 扫描请求来源为winpower
        udpScanRequest.setScanRequestFrom(ApplicationEnum.winpower.name()); 
        // The request carries only its origin name. It is serialized once and sent to every
        // address and port.
        String json = JSONUtil.toJsonStr(udpScanRequest);
        
        // 执行UDP扫描并获取响应结果
        Map<String, String> scanRes = UdpScanner.scan(ips, new int[]{6787, 6788, 6789}, json);
        // Only the map's values, the raw response strings, are passed on. The ip field is split on
        // semicolons, so "a;b" gives two targets, each scanned on ports 6787, 6788 and 6789.
        Collection<String> result = scanRes.values();
        log.info("scan result size:{}", result.size());

        // 将设备数据转换为VO对象并处理扫描结果
        AssetPowerSourceVo assetPowerSourceVo = BeanUtil.copyProperties(assetDeviceDao, AssetPowerSourceVo.class);
        // The power source is copied into a view object. loginSps reads its name, model, serial
        // number, cluster and id from it.
        return handleScanResults(result, assetRemoteDeviceDto, assetPowerSourceVo);
    }

    /**
     * 处理扫描结果
     * 解析扫描响应，验证设备信息，并执行设备登录操作
     *
     * @param result UDP扫描返回的结果集合
     * @param assetRemoteDeviceDto 远程设备DTO对象
     * @param assetPowerSourceVo 功率源VO对象
     * @return 包含扫描结果统计信息的Map对象
     */
    private Map<String, Object> handleScanResults(Collection<String> result, AssetRemoteDeviceDto assetRemoteDeviceDto, AssetPowerSourceVo assetPowerSourceVo) {
        // The result map holds three keys: searchCount, failMap and successCount.
        Map<String, Object> scanResult = new HashMap<>();
        // 获取搜索结果数量
        int searchCount = result.size();
        // 检查搜索结果是否为空
        if (searchCount == 0) {
            // Getting no response at all is an error. Responses that are all invalid give a zero
            // count without an exception.
            throw new CustomException(ResultCode.DEVICE_SPS_SCAN_NULL);
        }
        // 用于存储登录失败的设备信息
        Map<String, Map> failMap = new HashMap<>();
        // 遍历所有扫描到的响应结果
        for (String str : result) {
            LogUtils.logMessage(log, "scan SPS get response:{}", str);
            // 解析响应数据
            AssetSpsSearchVo assetSpsSearchScanVo = JSONUtil.toBean(str, AssetSpsSearchVo.class, false);
            // 验证扫描到的设备信息完整性，无效的响应不计入搜索数量
            if(Objects.nonNull(assetSpsSearchScanVo)
                    && StringUtil.isNotBlank(assetSpsSearchScanVo.getIp())
                    && StringUtil.isNotBlank(assetSpsSearchScanVo.getClientId())) {
                // Login comes first, so a login that throws skips the record creation below. The
                // exception is only logged as a warning, and the loop moves on to the next
                // response.
                try {
                    // SPS登录操作
                    loginSps(assetRemoteDeviceDto, assetSpsSearchScanVo, assetPowerSourceVo, failMap);
                    // 检查该设备是否已经存在于系统中
                    AssetRemoteDeviceDao assetRemoteDeviceDao = iAssetRemoteDeviceService.getSpsByClientId(assetSpsSearchScanVo.getClientId());
                    // Only clients with no stored record are added. An existing record is left
                    // untouched, even after a successful login.
                    if(Objects.isNull(assetRemoteDeviceDao)){
                        // 创建新的远程设备记录
                        assetRemoteDeviceDao = BeanUtil.copyProperties(assetRemoteDeviceDto, AssetRemoteDeviceDao.class);
                        if(Objects.nonNull(assetRemoteDeviceDao)){
                            // 填充设备信息
                            assetRemoteDeviceDao.setClientId(assetSpsSearchScanVo.getClientId());
                            // New clients start as connecting with an unknown run state.
                            // handleSpsInfoEvent marks them connected and running when their info
                            // message arrives.
                            assetRemoteDeviceDao.setConnectionState(RemoteConnectionState.connecting.name());
                            assetRemoteDeviceDao.setRunState(RunState.unknown.name());
                            assetRemoteDeviceDao.setIp(assetSpsSearchScanVo.getResponseIp());
                            // The IP comes from the response address. The port is parsed from the
                            // reported base URL: it is -1 when that URL has no explicit port, and
                            // null when the URL cannot be parsed.
                            assetRemoteDeviceDao.setPort(parsePort(assetSpsSearchScanVo.getBaseUrl()));
                            assetRemoteDeviceDao.setName(assetSpsSearchScanVo.getName());
                            // 保存到数据库
                            iAssetRemoteDeviceService.saveSps(assetRemoteDeviceDao);
                        }
                    }
                } catch (Exception e) {
                    log.warn("sps scan result handle: {}", e.getMessage());
                }
            } else {
                // Invalid responses are taken off the count, and since loginSps never ran for
                // them, they count neither as found nor as failed.
                searchCount -= 1;
            }
        }
        // 构建返回结果
        scanResult.put("searchCount", searchCount);
        scanResult.put("failMap", failMap);
        // successCount is the valid count minus the entries left in failMap. For example, 3
        // responses, one without a client id and one recorded as failed, give searchCount 2 and
        // successCount 1.
        scanResult.put("successCount", searchCount - failMap.size());
        return scanResult;
    }

    /**
     * SPS登录操作
     * 注册MQTT客户端信息，构建登录请求，并尝试登录到SPS设备
     *
     * @param assetRemoteDeviceDto 远程设备DTO对象
     * @param assetSpsSearchScanVo SPS搜索扫描结果VO对象
     * @param assetPowerSourceVo 功率源VO对象
     * @param spsLoginMap 存储登录结果的Map对象
     */
    @SneakyThrows
    public void loginSps(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetSpsSearchVo assetSpsSearchScanVo, AssetPowerSourceVo assetPowerSourceVo, Map<String, Map> spsLoginMap) {

        // 通过MQTT注册服务注册客户端并获取连接凭据
        MqttConnectInfoRegisterVo registerVo = SpringUtil.getBean(MqttRegisterService.class).registerByClientId(assetSpsSearchScanVo.getClientId());
        // The MQTT credentials from registration are joined as key|secret and passed to the SPS in
        // the login request.
        String mqttAuth = registerVo.getConnectKey() + "|" + registerVo.getConnectSecret();

        // 确定是否为集群设备并设置名称
        boolean isCluster = StringUtil.isNotBlank(assetPowerSourceVo.getCluster());
        // A power source with a cluster value is presented by its cluster name and flagged as a
        // cluster. Otherwise its alias is used.
        String name = isCluster ? assetPowerSourceVo.getCluster() : assetPowerSourceVo.getAlias();

        // 构建登录请求并设置相关参数
        PowerSource auth = new PowerSource();
        auth.setName(name);
        // A blank model or serial number is sent as "NA".
        auth.setModel(StringUtil.isBlank(assetPowerSourceVo.getModel()) ? "NA" : assetPowerSourceVo.getModel());
        auth.setSn(StringUtil.isBlank(assetPowerSourceVo.getSerialNumber()) ? "NA" : assetPowerSourceVo.getSerialNumber());
        auth.setMqttAuth(mqttAuth);

        String ipv4 = IpUtils.getWinpowerIpv4();
        // 获取当前系统配置的MQTT端口信息
        MqttSetting mqttSetting = sysConfigApi.getConfig(MqttSetting.class);
        // The port from system configuration takes precedence. The injected listener port is used
        // only when that setting or its port is null.
        int mqttPort = (Objects.nonNull(mqttSetting) && Objects.nonNull(mqttSetting.getUsingPort())) ?
                mqttSetting.getUsingPort() : configMqttPort;
        // The address is this server's IPv4 plus the chosen port, which tells the SPS where to
        // connect for MQTT.
        auth.setAddress(ipv4 + ":" + mqttPort);
        log.debug("IpUtils.getWinpowerIpv4(): {}", ipv4);

        auth.setCluster(isCluster);
        auth.setUuid(assetPowerSourceVo.getId());
        // The segment is the outlet chosen in the request, not one reported by the SPS.
        auth.setSegment(assetRemoteDeviceDto.getPowerSourceOutlet()); 

        // 构建SPS登录和推送URL
        String baseUrl = buildBaseUrl(assetSpsSearchScanVo.getBaseUrl(), assetSpsSearchScanVo.getResponseIp());
        String loginUrl = appendPath(baseUrl, assetSpsSearchScanVo.getLoginPath());
        String pushUrl = appendPath(baseUrl, assetSpsSearchScanVo.getPushPath());
        String clientId = assetSpsSearchScanVo.getClientId();
        // 通过SPS REST服务执行登录操作
        SpringUtil.getBean(SpsRestService.class).loginAndApplySettings(auth, null, assetRemoteDeviceDto.getUsername(), assetRemoteDeviceDto.getPassword(), loginUrl, pushUrl, spsLoginMap, assetSpsSearchScanVo.getResponseIp(), clientId);

    }

    /**
     * 构建基础URL
     * 用于构造访问SPS设备的基础网络地址
     *
     * @param baseUrl 基础URL模板
     * @param trueIp 实际IP地址
     * @return 处理后的完整基础URL
     */
    private String buildBaseUrl(String baseUrl, String trueIp) {
        // With either argument null, the call falls through to replaceHost, which returns the base
        // URL unchanged.
        if (baseUrl == null || trueIp == null) {
            return replaceHost(baseUrl, trueIp);
        }
        try {
            URI uri = new URI(baseUrl);
            // For an absolute URL with an authority, only the scheme, port and path are kept, and
            // the host becomes the response IP. For example, a URL with port 8080, path /api and a
            // query keeps 8080 and /api but loses the query, fragment and user info. A missing
            // port reads as -1, which the URI constructor omits.
            if (uri.getScheme() != null && uri.getRawAuthority() != null) {
                // 仅保留协议、端口和路径，主机固定为实际响应的IP地址
                return new URI(uri.getScheme(), null, trueIp, uri.getPort(), uri.getPath(), null, null).toString();
            }
        } catch (URISyntaxException e) {
            // A base URL with invalid URI syntax is rethrown as IllegalArgumentException.
            // handleScanResults catches it and logs it for that response.
            throw new IllegalArgumentException("invalid sps base url: " + baseUrl, e);
        }
        // Relative or opaque URLs fall back to replacing the first dotted run of four numbers in
        // the string.
        return replaceHost(baseUrl, trueIp);
    }

    /**
     * 在基础URL后拼接路径，路径始终以"/"开头
     *
     * @param baseUrl 基础URL
     * @param path 路径
     * @return 拼接后的URL
     */
    private String appendPath(String baseUrl, String path) {
        // A null path returns the base URL alone, and an empty path or one starting with a slash
        // is appended as it is. For example, a base ending in /api gives .../api/login for both
        // "login" and "/login".
        if (path == null || path.isEmpty() || path.startsWith("/")) {
            return path == null ? baseUrl : baseUrl + path;
        }
        return baseUrl + "/" + path;
    }

    /**
     * 替换URL中的主机部分
     * 将URL中的IP地址部分替换为指定的主机地址
     *
     * @param url 原始URL
     * @param host 新的主机地址
     * @return 替换后的URL
     */
    private String replaceHost(String url, String host) {
        // A null URL or host returns the URL as given.
        if (url == null || host == null) {
            return url;
        }

        // 匹配IPv4地址的正则表达式
        String ipv4Regex = "\\d+\\.\\d+\\.\\d+\\.\\d+";
        Pattern pattern = Pattern.compile(ipv4Regex);
        Matcher matcher = pattern.matcher(url);

        if (matcher.find()) {
            // 仅替换第一个匹配到的IPv4地址
            url = matcher.replaceFirst(host);
        }

        return url;
    }

    /**
     * 解析URL中的端口号
     * 从URL字符串中提取端口号信息
     *
     * @param urlString 包含端口号的URL字符串
     * @return 提取出的端口号，如果无法解析则返回null
     */
    private Integer parsePort(String urlString) {
        // URI.getPort returns -1 when the string has no explicit port; only a syntax error gives
        // null.
        try {
            URI uri = new URI(urlString);
            // 获取URL中的端口号
            return uri.getPort();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * 映射关机动作值
     * 将系统内部的关机动作值转换为标准表示
     *
     * @param actionValue 原始动作值
     * @return 映射后的动作值
     */
    private Integer mapShutdownActionValue(Integer actionValue){
        ShutDownAction shutDownAction = ShutDownAction.fromValue(actionValue);
        // 根据不同的关机动作类型设置对应的数值
        return switch (Objects.requireNonNull(shutDownAction)) {
            case SHUT_DOWN -> 1;
            case HIBERNATE -> 2;
            default -> null;
        };
    }

    /**
     * 处理SPS设置变更事件
     * 当SPS设置发生变化时被调用，用于向SPS发送新的配置信息
     *
     * @param spsSettingChangeEvent SPS设置变更事件对象
     */
    @EventListener
    public void handleSettingChangeEvent(SpsSettingChangeEvent spsSettingChangeEvent) {
        // 检查事件对象是否有效
        if (Objects.isNull(spsSettingChangeEvent)) {
            // A null event, or an event without a remote device, sends nothing.
            return;
        }

        // 初始化设置变更相关参数
        Integer shutdownAction = null;
        Integer shutdownDelay = null;
        Integer shutdownDuration = null;
        String serialNumber = "";
        String model = "";
        String alias = "";
        String compositeDevice = "";
        List<DeviceInfo> deviceInfos = new ArrayList<>();

        // 获取远程设备信息
        AssetRemoteDeviceDao assetRemoteDeviceDao = spsSettingChangeEvent.getAssetRemoteDeviceDao();
        if (Objects.isNull(assetRemoteDeviceDao)) {
            return;
        }
        // 处理关机动作配置
        ShutdownActionDao shutdownActionDao = spsSettingChangeEvent.getShutdownActionDao();
        if(Objects.nonNull(shutdownActionDao)) {
            // Shutdown values come from the event's action row, with the action value translated
            // by mapShutdownActionValue.
            shutdownDelay = shutdownActionDao.getShutdownDelay();
            shutdownDuration = shutdownActionDao.getShutdownDuration();
            shutdownAction = mapShutdownActionValue(shutdownActionDao.getActionValue());
        }
        // 处理单设备信息
        AssetDeviceDao assetDeviceDao = spsSettingChangeEvent.getAssetDeviceDao();
        if(Objects.nonNull(assetDeviceDao)) {
            // A single device fills the top-level serial number, model and alias, and adds one
            // entry to the device list.
            serialNumber = assetDeviceDao.getSerialNumber();
            model = assetDeviceDao.getModel();
            alias = assetDeviceDao.getAlias();
            // 转换为设备信息对象并添加到列表
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setId(assetDeviceDao.getId());
            deviceInfo.setAlias(alias);
            deviceInfo.setModel(model);
            deviceInfo.setSerialNumber(serialNumber);

            deviceInfos.add(deviceInfo);
        }
        // 处理复合设备信息
        AssetCompositeDeviceDao assetCompositeDeviceDao = spsSettingChangeEvent.getAssetCompositeDeviceDao();
        if (Objects.nonNull(assetCompositeDeviceDao)) {
            // For a composite device, only its name is sent at the top level. Its members, found
            // by composite id, are each re-read by id and copied through AssetPowerSourceVo into
            // the device list. An event carrying both kinds of device puts entries from both into
            // the list.
            compositeDevice = assetCompositeDeviceDao.getName();
            // 查询复合设备下的所有单设备
            LambdaQueryWrapper<AssetDeviceDao> assetDeviceDaoLambdaQueryWrapper = Wrappers.lambdaQuery();
            assetDeviceDaoLambdaQueryWrapper.eq(AssetDeviceDao::getCompositeId, assetCompositeDeviceDao.getId());
            List<AssetDeviceDao> list = iAssetDeviceService.list(assetDeviceDaoLambdaQueryWrapper);
            if(CollectionUtils2.isNotEmpty(list)) {
                list.forEach(assetDevice -> {
                    AssetDeviceDao assetDeviceDaoDb = iAssetDeviceService.getById(assetDevice.getId());
                    if (Objects.nonNull(assetDeviceDaoDb)) {
                        // 转换为设备信息对象并添加到列表
                        AssetPowerSourceVo assetPowerSourceVo = BeanUtil.copyProperties(assetDeviceDaoDb, AssetPowerSourceVo.class);
                        DeviceInfo deviceInfo = BeanUtil.copyProperties(assetPowerSourceVo, DeviceInfo.class);
                        deviceInfos.add(deviceInfo);
                    }
                });
            }
        }

        // 发送设置变更消息
        messageSender.sendSettingChange(assetRemoteDeviceDao.getClientId(), assetRemoteDeviceDao.getName(),
                shutdownDelay, shutdownDuration, shutdownAction,
                assetRemoteDeviceDao.getPowerSourceId(), assetRemoteDeviceDao.getPowerSourceOutlet(),
                serialNumber, model, alias, compositeDevice, deviceInfos, false);
    }

    /**
     * 重启通知SPS设备
     * 向所有SPS设备发送重启通知，更新设备状态并通过UDP发送通知消息
     */
    @Async
    public void restartNotifySps() {
        try {
            // 查询所有远程SPS设备
            List<AssetRemoteDeviceDao> assetRemoteDeviceDaoList = iAssetRemoteDeviceService.getSpsListByClientConnectStatus(null);
            if (CollectionUtils2.isEmpty(assetRemoteDeviceDaoList)) {
                return;
            }
            // 构造启动成功通知消息
            String startSuccessNotifyEventStr = JSONUtil.toJsonStr(new StartSuccessNotifyEvent(ApplicationEnum.winpower.name(), true));
            // 遍历所有SPS设备，更新状态并发送通知
            for (AssetRemoteDeviceDao assetRemoteDeviceDao: assetRemoteDeviceDaoList) {
                // Each SPS is marked disconnected with an unknown run state and saved before it is
                // notified. It keeps that state until its next info message sets it back to
                // connected.
                assetRemoteDeviceDao.setConnectionState(RemoteConnectionState.disconnected.name());
                assetRemoteDeviceDao.setRunState(RunState.unknown.name());
                iAssetRemoteDeviceService.updateById(assetRemoteDeviceDao);
                // 通过UDP向不同端口发送通知消息
                UdpSender.send(assetRemoteDeviceDao.getIp(), 6787, startSuccessNotifyEventStr);
                UdpSender.send(assetRemoteDeviceDao.getIp(), 6788, startSuccessNotifyEventStr);
                UdpSender.send(assetRemoteDeviceDao.getIp(), 6789, startSuccessNotifyEventStr);
            }
        } catch (Exception e) {
            // Any exception ends the loop, so the SPS clients after the failing one are neither
            // reset nor notified.
            log.error("restart notify sps error.", e);
        }
    }

}
