-- The detect jobs (DetectShutdownJob, DetectDeviceStatusJob) run a row only while its status is
-- 'idle'; the rows are published without a status, so a new row starts idle.
ALTER TABLE T_JOB_SHUTDOWN ALTER COLUMN STATUS SET DEFAULT 'idle';
ALTER TABLE T_JOB_DEVICE_STATUS ALTER COLUMN STATUS SET DEFAULT 'idle';
