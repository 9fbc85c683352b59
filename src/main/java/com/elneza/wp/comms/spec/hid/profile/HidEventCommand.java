/*
 * Describes how one HID command, or a list of them, maps to an event code, with the values that
 * mean active and inactive and an optional condition string. Lombok @Data adds getters, setters,
 * equals, hashCode and toString over every field.
 */
package com.elneza.wp.comms.spec.hid.profile;

import com.elneza.wp.common.core.constant.ups.EventCode;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class HidEventCommand {
    private int command;
    private List<EventCommand> commands;
    private EventCode eventCode;
    private boolean hasEvent;
    private long activeValue;
    private long inactiveValue;
    private String condition; // If condition expression is true the alarm is processed further,on false we
                              // mask the alarm.

    public HidEventCommand(int cmd, EventCode code) {
        // Sets hasEvent to true, the active value to 1, the inactive value to 0, and leaves
        // condition null.
        this(cmd, code, true, 1, 0);
    }

    public HidEventCommand(int cmd, EventCode code, boolean hasEvent, long activeValue, long inactiveValue) {
        this(cmd, code, hasEvent, activeValue, inactiveValue, null);
    }

    public HidEventCommand(int cmd, EventCode code, boolean hasEvent, long activeValue, long inactiveValue,
            String condition) {
        command = cmd;
        eventCode = code;
        this.hasEvent = hasEvent;
        this.activeValue = activeValue;
        this.inactiveValue = inactiveValue;
        this.condition = condition;
    }

    /**
     * In this list form, command, activeValue and inactiveValue keep their zero defaults and
     * condition stays null; each EventCommand carries its own values.
     */
    public HidEventCommand(List<EventCommand> commands, EventCode code, boolean hasEvent) {
        this.commands = commands;
        eventCode = code;
        this.hasEvent = hasEvent;
    }

    /**
     * Pairs one command number with its own active and inactive values.
     */
    @AllArgsConstructor
    @Getter
    public static class EventCommand {
        private int command;
        private long activeValue;
        private long inactiveValue;
    }
}
