/*
 * Gives every SoundStrategy operation an empty body, so a subclass overrides only the removals it
 * needs; any method left alone, such as removal by device, event and area in the beep subclass,
 * does nothing.
 */
package com.elneza.wp.strategy.impl.sound;

import com.elneza.wp.strategy.SoundStrategy;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 声音策略默认实现
 */
@Service
@Slf4j
public class AbstractSoundStrategyImpl implements SoundStrategy {

    @Override
    public void clearAll() {

    }

    @Override
    public void removeByEventCode(String eventCode) {

    }

    @Override
    public void removeByDeviceId(String deviceId) {

    }

    @Override
    public void removeByDeviceAndEvent(String deviceId, String eventCode) {

    }

    @Override
    public void removeByDeviceEventArea(String deviceId, String eventCode, String areaId) {

    }
}
