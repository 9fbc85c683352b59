/*
 * Lombok data holder for one device event with its area, code, state and time, plus separate email
 * and SMS recipient lists.
 */
package com.elneza.wp.bean.event.notification;

import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.UserDao;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class EventNotifyEvent {
    private List<UserDao> emailUserList;
    private List<UserDao> smsUserList;
    private AssetDeviceDao device;
    private AreaDao area;
    private String eventCode;
    /**
     * A boxed Integer, so it stays null until set.
     */
    private Integer eventState;
    private LocalDateTime eventTime;
}
