/*
 * Holds, in one mutable Lombok bean, the device records, the enabled shutdown conditions and
 * actions, jobs, active alarms, battery and power readings, and three delay values. It also
 * carries four ShutdownDo lists and a match flag.
 */
package com.elneza.wp.bean.vo.shutdown;

import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.JobDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.model.DeviceEvent;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class ShutdownNowVo {

    private AssetRemoteDeviceDao assetRemoteDeviceDao;
    private AssetDeviceDao assetDeviceDao;
    private AssetCompositeDeviceDao assetCompositeDeviceDao;
    private List<ShutdownConditionDao> enabledShutdownConditions;
    private List<ShutdownActionDao> enabledShutdownActions;
    private List<JobDao> jobs;
    private List<DeviceEvent> activeAlarms;
    /**
     * The Boolean and Integer fields are boxed and can be null. Unboxing an unset one, as in an if
     * test, throws NullPointerException.
     */
    private Boolean isOnBattery;
    private Boolean isAcFail;
    private Integer batRemainTime;
    private Boolean isBatteryLow;
    private Integer batCapacity;
    private LocalDateTime batDischargeStartTime;
    private Integer masterShutDownDelay;
    private Integer ls1ShutDownDelay;
    private Integer ls2ShutDownDelay;
    private List<ShutdownDo> initShutdownDoList;
    private List<ShutdownDo> cancelList;
    private List<ShutdownDo> shutdownList;
    private List<ShutdownDo> warnList;
    private Boolean isMatchShutdown;
}
