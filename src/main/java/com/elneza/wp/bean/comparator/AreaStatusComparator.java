/*
 * Orders area overviews so that areas with device problems come first. Fault counts decide first,
 * then alarm counts, then offline counts. At each tier, an area with a nonzero count sorts ahead
 * of one with zero, and when both are nonzero the larger count comes first. Areas with zero in
 * both or equal counts move to the next tier, and areas that match on all three compare as 0.
 */
package com.elneza.wp.bean.comparator;

import com.elneza.wp.bean.vo.overview.AreaDeviceOverviewVo;
import com.elneza.wp.bean.vo.overview.model.DeviceStatusStatisticsVo;

import java.io.Serializable;
import java.util.Comparator;

import org.springframework.stereotype.Component;

@Component
public class AreaStatusComparator implements Serializable, Comparator {
    public int compareAreaStatus(AreaDeviceOverviewVo area1, AreaDeviceOverviewVo area2) {
        DeviceStatusStatisticsVo areaVo1 = area1.getStatusStatistic();
        DeviceStatusStatisticsVo areaVo2 = area2.getStatusStatistic();
        if (areaVo1.getFaultDevices() > 0) {

            if (areaVo2.getFaultDevices() > 0) {
                // Example: faults 3 and 5 give 5 - 3 = 2, so the second area sorts first. Equal
                // counts give 0 here without checking alarms or offline.
                return areaVo2.getFaultDevices() - areaVo1.getFaultDevices();
            } else {
                return -1;
            }
        } else if (areaVo2.getFaultDevices() > 0) {
            return 1;
        }
        if (areaVo1.getAlarmDevices() > 0) {

            if (areaVo2.getAlarmDevices() > 0) {
                return areaVo2.getAlarmDevices() - areaVo1.getAlarmDevices();
            } else {
                return -1;
            }
        } else if (areaVo2.getAlarmDevices() > 0) {
            return 1;
        }
        if (areaVo1.getOfflineDevices() > 0) {
            if (areaVo2.getOfflineDevices() > 0) {
                return areaVo2.getOfflineDevices() - areaVo1.getOfflineDevices();
            } else {
                return -1;
            }
        } else if (areaVo2.getOfflineDevices() > 0) {
            return 1;
        }

        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so elements of any other type throw ClassCastException.
        return this.compareAreaStatus((AreaDeviceOverviewVo) o1, (AreaDeviceOverviewVo) o2);
    }
}
