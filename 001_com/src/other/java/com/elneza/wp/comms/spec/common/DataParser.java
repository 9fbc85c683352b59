/*
 * Converts one raw reading using its type and divisor, then routes it by category. Realtime,
 * configuration and control values go as strings into the device's map for that category,
 * identifier values update the asset device record, alarm values set or clear an event, and other
 * categories are ignored.
 */
package com.elneza.wp.comms.spec.common;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.util.DataUtils;

/**
 * 数据解析与处理统一入口
 *
 */
public class DataParser {

  private DataParser() {}

  public static void parseValue(
      Object value, String tagName, DataCategory category, DataType type, int divisor,
      DeviceData deviceData) {

    Object v = DataConvertUtils.convertValue(value, type, divisor);

    switch (category) {
      case realtime:
      case configuration:
      case control:
        {
          // A null conversion removes the tag rather than storing "null", so no stale value is
          // left behind.
          if (ObjectUtil.isNull(v)) {
            deviceData.getMap(category).remove(tagName);
          } else {
            deviceData.getMap(category).put(tagName, String.valueOf(v));
          }
          break;
        }
      case identifier:
        {
          DataUtils.updateAssetDeviceFieldData(deviceData.getAssetDeviceDao(), tagName, v);
          break;
        }
      case alarm:
        {
          // Tests the raw value, not the converted v: 1 sets the alarm and any other number clears
          // it. The tagName must match an EventCode constant.
          if ((Integer) value == 1) {
            EventHandler.setAlarm(EventCode.valueOf(tagName), deviceData);
          } else {
            EventHandler.clearAlarm(EventCode.valueOf(tagName), deviceData);
          }
          break;
        }
      default:
        // Nothing.
        break;
    }
  }
}
