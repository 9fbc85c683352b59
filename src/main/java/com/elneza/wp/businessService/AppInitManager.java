/*
 * Runs the application startup sequence once. The steps are: load auth info, the sharding
 * table-name cache and the config cache, then the license file, then alarm and communication
 * setup. After that it applies the date pattern, clears active history events, configures SMS and
 * applies the cached license. Finally it starts devices, remote devices, initial jobs, daily
 * statistics and scheduled wake-on-LAN. The order matters because later steps read settings
 * through sysConfigService.getConfig, which run after loadConfigsToCache. Likewise, commApi is
 * initialised with the MQTT client settings before initDevices hands it devices or starts a
 * search.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;

import com.elneza.wp.bean.po.sysconfig.AbnormalDataSetting;
import com.elneza.wp.bean.po.sysconfig.AlarmDefaultThreshold;
import com.elneza.wp.bean.po.sysconfig.InitSetting;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.bean.po.sysconfig.MqttClientSetting;
import com.elneza.wp.bean.po.sysconfig.SmsSetting;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.auth.LocalAuthUtils;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.service.SmsSender;
import com.elneza.wp.comms.api.AbnormalLogSettingApi;
import com.elneza.wp.comms.api.CommApi;
import com.elneza.wp.comms.api.CustomAlarmSettingApi;
import com.elneza.wp.comms.api.SearchApi;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.job.InitialJob;
import com.elneza.wp.service.AlarmDefinitionService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.ComPortSettingService;
import com.elneza.wp.service.DeviceCredentialService;
import com.elneza.wp.service.HistoryEventService;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.utils.ShardingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.SchedulerException;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class AppInitManager {
    private final SysConfigService sysConfigService;
    private final AssetDeviceService deviceService;
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final ComPortSettingService comPortSettingService;
    private final SearchApi searchApi;
    private final CommApi commApi;
    private final AbnormalLogSettingApi abnormalLogSettingApi;
    private final DeviceCredentialService iDeviceCredentialService;
    private final InitialJob initialJob;
    private final AlarmDefinitionService iAlarmDefinitionService;
    private final CustomAlarmSettingApi customAlarmSettingApi;
    private final MqttClientManager mqttClientManager;
    private final PreferenceManager preferenceManager;
    private final HistoryEventService iHistoryEventService;
    private final DeviceHistoryManager deviceHistoryManager;
    private final SmsSender smsSender;
    private final WakeOnLanManager wakeOnLanManager;
    private final LicenseManager licenseManager;
    private final LicenseInitManager licenseInitManager;

    /**
     * Any exception from a step stops the steps after it; only SchedulerException is declared.
     */
    public void initialize() throws SchedulerException {
        LocalAuthUtils.initAuthInfo();
        ShardingUtils.tableNameCacheReload();
        sysConfigService.loadConfigsToCache();

        // A relative path is resolved against the process working directory.
        licenseInitManager.initLicense("./cert/license.key");

        initAlarmAndComm();
        preferenceManager.applyDateTimePattern();
        // Active events are cleared before device communication starts, so events left from a
        // previous run are not kept as active.
        iHistoryEventService.clearAllActiveEvents();
        initSms();
        licenseManager.applyCachedLicense();
        initDevices();
        iAssetRemoteDeviceService.init();
        initialJob.registerInitialJobs();
        deviceHistoryManager.dailyStatistics();
        wakeOnLanManager.wakeScheduledDevices();
    }

    /**
     * Pushes stored settings into the comms layer: abnormal-log options, per-definition alarm
     * thresholds, global default thresholds (skipped when none are configured), and finally the
     * MQTT client id and certificate password.
     */
    private void initAlarmAndComm() {
        // abnormal log
        AbnormalDataSetting abnormalDataSetting = sysConfigService.getConfig(AbnormalDataSetting.class);
        abnormalLogSettingApi.setAbnormalLogSetting(abnormalDataSetting);
        // alarm parameter definitions
        List alarmDefinitionDaoList = iAlarmDefinitionService.list();
        customAlarmSettingApi.addOrUpdateAlarmThreshold(alarmDefinitionDaoList);
        //default threshold
        List<AlarmDefaultThreshold> alarmDefaultThresholdList = sysConfigService.getConfigList(AlarmDefaultThreshold.class);
        if (Objects.nonNull(alarmDefaultThresholdList)) {
            customAlarmSettingApi.addOrUpdateGlobalAlarmSetting(alarmDefaultThresholdList);
        }
        // mqtt client
        MqttClientSetting mqttClientSetting = mqttClientManager.loadClientSetting();
        commApi.init(mqttClientSetting.getClientId(), mqttClientSetting.getCertPassword());
    }

    /**
     * On the first start with auto search enabled, it searches serial ports plus USB for UPS
     * devices. Otherwise it reconnects saved COM ports and starts communication threads for the
     * stored devices.
     */
    private void initDevices() {
        InitSetting initSetting = sysConfigService.getConfig(InitSetting.class);
        if (initSetting.getAutoSearch()) {
            List<String> connectedComs = comPortSettingService.detectAndSaveComPorts().getComPorts();
            if (CollectionUtils2.isEmpty(connectedComs)) {
                connectedComs = new ArrayList<>();
            }
            // USB is always searched alongside detected ports. Example: detected [COM3] becomes
            // [COM3, USB], and an empty result becomes [USB].
            connectedComs.add("USB");
            SearchConfig searchConfig = new SearchConfig("00000000-0000-0000-0000-000000000000");
            searchConfig.setType(ConnectionType.serial.getId());
            searchConfig.setComPorts(connectedComs);
            searchConfig.setAreaId("00000000-0000-0000-0000-000000000000");
            searchConfig.setDeviceType(DeviceType.UPS.getId());
            searchApi.searchDevices(searchConfig);
            // Saving the flag as false makes the search run only once; later starts take the else
            // branch.
            initSetting.setAutoSearch(Boolean.FALSE);
            sysConfigService.saveConfig(InitSetting.class.getSimpleName(), initSetting);
        } else {
            comPortSettingService.updateAutoDetect();
            comPortSettingService.rescanSystemComPorts();
            comPortSettingService.connectSavedComPorts();
            List deviceList = deviceService.list();
            MonitoringSetting monitoringSetting = sysConfigService.getConfig(MonitoringSetting.class);
            Map credentialMap = iDeviceCredentialService.getCredentialDaoMap();
            commApi.initCommThreads(deviceList, credentialMap, monitoringSetting);
        }
    }

    /**
     * SMS is configured only when a non-blank COM port other than "none" is set; otherwise the
     * sender keeps its existing properties.
     */
    private void initSms() {
        SmsSetting smsSetting = sysConfigService.getConfig(SmsSetting.class);
        if (Objects.nonNull(smsSetting) && StringUtil.isNotBlank(smsSetting.getComPort()) && !"none".equals(smsSetting.getComPort())) {
            SmsProperties smsProperties = new SmsProperties();
            // Copies same-named properties from the stored setting into the sender's properties.
            BeanUtil.copyProperties(smsSetting, smsProperties);
            smsSender.setProperties(smsProperties);
        }
    }
}
