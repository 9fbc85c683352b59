-- Rows the server reads but never creates.

-- The administrators' group (data scope 1: all areas), the group of the initial admin user that
-- UserManager.createAdminIfAbsent inserts.
INSERT INTO T_USER_GROUP (ID, NAME, CATEGORY, DATA_SCOPE, LAST_TIMESTAMP, DESCRIPTION)
VALUES ('00000000-0000-0000-0000-000000000000', 'Administrators', 0, 1, CURRENT_TIMESTAMP, 'Default group');

-- The root area (level 0), parent of every other area.
INSERT INTO T_AREA (AREA_ID, AREA_NAME, AREA_LEVEL, PARENT_ID, LAST_TIMESTAMP, DESCRIPTION)
VALUES ('00000000-0000-0000-0000-000000000000', 'Root', 0, NULL, CURRENT_TIMESTAMP, 'Root area');

-- The administrators' admin-level permission on the root area; new areas copy their parent's rows.
INSERT INTO T_AREA_PERMISSION (ID, USER_GROUP_ID, AREA_ID, PERMISSION_LEVEL, MANAGE, NO_PER)
VALUES ('00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000',
    '00000000-0000-0000-0000-000000000000', 3, TRUE, FALSE);

-- This machine as a shutdown target; AssetRemoteDeviceService.init refreshes its address and state.
INSERT INTO T_ASSET_REMOTE_DEVICE (ID, SHUTDOWN_TYPE, NAME, AREA_ID, WAKE_ON_LAN, WAKE_ON_LAN_CAPABLE,
    IS_PROTECTED, IS_COMPOSITE_POWER_SOURCE, CREATE_TIME)
VALUES ('00000000-0000-0000-0000-000000000000', 'LOCAL', 'Local', '00000000-0000-0000-0000-000000000000',
    FALSE, FALSE, FALSE, FALSE, CURRENT_TIMESTAMP);

-- Settings, keyed by the simple name of their class in bean.po.sysconfig, content as JSON.
-- SecuritySetting.aesKey and the MQTT client id and certificate password are generated at start.
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT) VALUES ('SecuritySetting', '{}');
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT) VALUES ('MqttClientSetting', '{}');
-- The first start searches the COM ports and USB for a UPS once.
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT)
VALUES ('InitSetting', '{"autoSearch":true,"needWakeOnLan":false}');
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT)
VALUES ('LogSetting', '{"dataLogIntervalValue":1,"dataLogIntervalUnit":"h","dataLogKeepTime":90,"eventLogKeepTime":90}');
-- The time the database was made, as the last time seen by LicenseTimeJob (epoch milliseconds).
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT)
VALUES ('LicenseTimeSetting', '{"seconds":[' || CAST(CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT) AS VARCHAR) || ']}');
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT)
VALUES ('MonitoringSetting', '{"modbusTcpPollingInterval":15,"snmpPollingInterval":15,"snmpTrapPort":162,"snmpTimeout":15000}');
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT)
VALUES ('AbnormalDataSetting', '{"logWhenModeChanged":true,"logWhenStatusChanged":true,"logWhenLoadPercentChanged":false,"loadPercentThreshold":10,"logWhenInputVoltChanged":false,"inputVoltThreshold":10,"logWhenOutputVoltChanged":false,"outputVoltThreshold":10,"logWhenTemperatureChanged":false,"temperatureThreshold":5,"logWhenBatteryLevelChanged":false,"batteryLevelThreshold":10}');
-- Read when a device is added or listed (warranty start, period in years, alarm days before the end).
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT)
VALUES ('WarrantySetting', '{"autoSetStartTime":false,"period":1,"alarmWhenTimeLessThan":30}');
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT)
VALUES ('PreferenceSetting', '{"dateFormat":"yyyy/mm/dd","temperatureUnit":"c","allowPopupAlarm":true,"enableAlarmSound":true,"enableEventSound":false}');
-- Global custom-alarm settings of a UPS (device type 1), one per field that CustomAlarmService
-- checks, with a starting value for each limit the field has an event for (EventCode.Custom...);
-- a limit left out is one the field does not support. A new device copies these limits, and a user's
-- change keeps only limits that are set. delta is the hysteresis band; the two battery times are
-- compared in seconds (DataTag batRemainTime and batTestTillLowDuration).
INSERT INTO T_SYS_CONFIG (CONFIG_NAME, CONFIG_CONTENT)
VALUES ('AlarmDefaultThreshold', '[{"deviceType":1,"fieldName":"inputVolt","unit":"V","lowCritical":160,"lowWarning":180,"highWarning":260,"highCritical":280,"delta":2},{"deviceType":1,"fieldName":"loadPercent","unit":"%","lowCritical":0,"lowWarning":0,"highWarning":80,"highCritical":90,"delta":2},{"deviceType":1,"fieldName":"upsTemperature","unit":"°C","lowCritical":0,"lowWarning":5,"highWarning":40,"highCritical":50,"delta":1},{"deviceType":1,"fieldName":"batCapacity","unit":"%","lowCritical":10,"lowWarning":20,"delta":2},{"deviceType":1,"fieldName":"batRemainTime","unit":"S","lowCritical":300,"lowWarning":600,"delta":60},{"deviceType":1,"fieldName":"batTestTillLowTime","unit":"S","lowCritical":300,"lowWarning":600,"delta":60},{"deviceType":1,"fieldName":"emdTemperature","unit":"°C","lowCritical":0,"lowWarning":10,"highWarning":35,"highCritical":40,"delta":1},{"deviceType":1,"fieldName":"emdHumidity","unit":"%","lowCritical":10,"lowWarning":20,"highWarning":80,"highCritical":90,"delta":2}]');
