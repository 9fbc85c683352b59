-- MonitoringSetting.snmpTimeout is kept in milliseconds (the settings page shows seconds): the
-- seeded 5 meant 5 seconds.
UPDATE T_SYS_CONFIG SET CONFIG_CONTENT = REPLACE(CONFIG_CONTENT, '"snmpTimeout":5}', '"snmpTimeout":5000}')
WHERE CONFIG_NAME = 'MonitoringSetting';
