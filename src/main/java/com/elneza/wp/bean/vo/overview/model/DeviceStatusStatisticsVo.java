/*
 * Counts devices in four health buckets. Each device bumps exactly one counter through its
 * increment method, and merge folds separate tallies into one running total.
 */
package com.elneza.wp.bean.vo.overview.model;

import lombok.Data;

@Data
public class DeviceStatusStatisticsVo {

    /**
     * The counters start at zero, so a fresh instance is already a valid empty tally.
     */
    private int normalDevices = 0;
    private int faultDevices = 0;
    private int alarmDevices = 0;
    private int offlineDevices = 0;

    public void incrementNormalDevices() {
        this.normalDevices++;
    }

    public void incrementAlarmDevices() {
        this.alarmDevices++;
    }

    public void incrementFaultDevices() {
        this.faultDevices++;
    }

    public void incrementOfflineDevices() {
        this.offlineDevices++;
    }

    /**
     * Adds each of the other object's four counters into this one and leaves the argument as it
     * was; for example, 3 normal plus 2 normal gives 5. A null argument throws a
     * NullPointerException.
     */
    public void merge(DeviceStatusStatisticsVo statusStatisticsVo) {
        this.normalDevices = this.normalDevices + statusStatisticsVo.getNormalDevices();
        this.alarmDevices = this.alarmDevices + statusStatisticsVo.getAlarmDevices();
        this.faultDevices = this.faultDevices + statusStatisticsVo.getFaultDevices();
        this.offlineDevices = this.offlineDevices + statusStatisticsVo.getOfflineDevices();
    }

}
