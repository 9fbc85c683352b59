package com.elneza.wp.bean.event.device;

import com.elneza.wp.bean.entity.HistoryEventDao;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The only constructor takes the list, and nothing rejects null.
 */
@Data
@AllArgsConstructor
/**
 * DeviceHistoryEvents holds a list of device history events
 */
public class DeviceHistoryEvents {
    private List<HistoryEventDao> historyEventDaoList;
}
