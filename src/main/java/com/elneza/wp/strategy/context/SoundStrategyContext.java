/*
 * Forwards sound requests to the SoundStrategy bean named by the SoundType's strategy. Each method
 * calls a clear or remove operation on that strategy, narrowing from all entries to an event, a
 * device, a device and event, or a device, event and area.
 */
package com.elneza.wp.strategy.context;

import com.elneza.wp.common.core.enums.SoundType;
import com.elneza.wp.strategy.SoundStrategy;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class SoundStrategyContext {

    /**
     * This is a Spring bean-name map. SoundType.getStrategy is used as the key with no blank
     * check, unlike the other strategy contexts.
     */
    private final Map<String, SoundStrategy> soundStrategyMap;


    public void playSound(SoundType soundType) {
        soundStrategyMap.get(soundType.getStrategy()).clearAll();
    }

    public void playEvent(SoundType soundType, String eventCode) {
        soundStrategyMap.get(soundType.getStrategy()).removeByEventCode(eventCode);
    }

    public void stopDevice(SoundType soundType, String deviceId) {
        soundStrategyMap.get(soundType.getStrategy()).removeByDeviceId(deviceId);
    }

    public void playDeviceEvent(SoundType soundType, String deviceId, String eventCode) {
        soundStrategyMap.get(soundType.getStrategy()).removeByDeviceAndEvent(deviceId, eventCode);
    }

    public void playAreaEvent(SoundType soundType, String deviceId, String eventCode, String areaId) {
        soundStrategyMap.get(soundType.getStrategy()).removeByDeviceEventArea(deviceId, eventCode, areaId);
    }

}
