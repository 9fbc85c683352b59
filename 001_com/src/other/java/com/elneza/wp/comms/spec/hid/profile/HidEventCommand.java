/*
 * Maps HID commands to an event code in one of two shapes: a single command with active and
 * inactive values and an optional condition, or a list of EventCommand entries that each carry
 * their own values. The hasEvent flag is stored alongside either shape. Lombok @Data adds the
 * accessors, equals, hashCode and toString.
 */
package com.elneza.wp.comms.spec.hid.profile;

import com.elneza.wp.common.core.constant.ups.EventCode;

import java.util.List;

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
    private String condition;

    public HidEventCommand(int cmd, EventCode code) {
        // The defaults are: event present, active value 1, inactive value 0, and no condition.
        this(cmd, code, true, 1, 0);
    }
    public HidEventCommand(int cmd, EventCode code, boolean hasEvent, long activeValue, long inactiveValue)
    {
      this(cmd, code, hasEvent, activeValue, inactiveValue,null);
    }
    public HidEventCommand(int cmd, EventCode code, boolean hasEvent, long activeValue, long inactiveValue, String condition)
    {
      this.command=cmd;
      this.eventCode=code;
      this.hasEvent=hasEvent;
      this.activeValue=activeValue;
      this.inactiveValue=inactiveValue;
      this.condition=condition;
    }
    /**
     * The list form leaves command, activeValue and inactiveValue at 0 and condition null, and
     * stores the caller's list reference.
     */
    public HidEventCommand(List<EventCommand> commands, EventCode code, boolean hasEvent)
    {
      this.commands=commands;
      this.eventCode=code;
      this.hasEvent=hasEvent;
    }

    /**
     * Holds a per-command active/inactive pair for the list constructor; Lombok generates getters
     * only.
     */
    @Getter
    public static class EventCommand {
      private int command;  
      private long activeValue;
      private long inactiveValue;  
      public EventCommand(int command, long activeValue, long inactiveValue) {
        this.command = command;
        this.activeValue = activeValue;
        this.inactiveValue = inactiveValue;
      }
    }
}
