/*
 * Names the sound kinds, each with a key, a Chinese label and the name of a strategy
 * implementation; NOT_SUPPORT has no strategy name.
 */
package com.elneza.wp.common.core.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SoundType {

    /**
     * 蜂鸣声
     */
    BEEP_SOUND( "beepSound","蜂鸣声","beepSoundStrategyImpl"),

    /**
     * 事件语音
     */
    EVENT_SOUND( "eventSound", "事件语音","eventSoundStrategyImpl"),

    NOT_SUPPORT( "notSupport", "不支持","")
    ;

    private final String value;

    private final String name;

    private final String strategy;
}
