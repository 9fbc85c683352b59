/*
 * Orders device overview entries by their integer status. Null statuses sort last. The comm-lost
 * status goes after every other status except normal, which it precedes. All remaining statuses
 * sort by descending numeric value.
 */
package com.elneza.wp.bean.comparator;

import com.elneza.wp.bean.vo.overview.model.DeviceOverviewData;
import com.elneza.wp.common.core.constant.ups.UpsConstants;

import java.io.Serializable;
import java.util.Comparator;

import org.springframework.stereotype.Component;

@Component
public class DeviceStatusComparator implements Serializable, Comparator {

    public int compareDeviceStatus(DeviceOverviewData deviceVo1, DeviceOverviewData deviceVo2) {

        Integer status1 = deviceVo1.getStatus();
        Integer status2 = deviceVo2.getStatus();
        if (status1 == null || status2 == null) {
            // A null status sorts after any non-null one, and two nulls compare as equal.
            return status1 == null && status2 == null ? 0 : (status2 == null ? -1 : 1);
        }
        if (status1.intValue() == status2.intValue()) {
            return 0;

        }
        // status 4 sorts after every status except 1
        if (status1.intValue() == UpsConstants.UPS_STATUS_COMM_LOST) {
            // Putting comm-lost ahead of normal means that in a mixed list, normal devices come
            // after comm-lost ones.
            return status2.intValue() == UpsConstants.UPS_STATUS_NORMAL ? -1 : 1;
        }
        if (status2.intValue() == UpsConstants.UPS_STATUS_COMM_LOST) {
            return status1.intValue() == UpsConstants.UPS_STATUS_NORMAL ? 1 : -1;
        }
        // When neither status is comm-lost, the higher value sorts first. For example, status1 = 2
        // and status2 = 3 return 1, which places the second entry first.
        return status2.intValue() - status1.intValue();

    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareDeviceStatus((DeviceOverviewData) o1, (DeviceOverviewData) o2);
    }
}
