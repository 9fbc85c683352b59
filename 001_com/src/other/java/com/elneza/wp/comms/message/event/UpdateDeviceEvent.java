/*
 * Wraps a changed device record as one event object.
 */
package com.elneza.wp.comms.message.event;

import com.elneza.wp.bean.entity.AssetDeviceDao;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class UpdateDeviceEvent {
    private AssetDeviceDao deviceDao;
}
