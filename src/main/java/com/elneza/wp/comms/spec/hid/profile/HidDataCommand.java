/*
 * Holds the description of one HID data command: a command number tied to a data tag and type, a
 * divisor, disabled and enabled values, and optional expression and condition strings, all read
 * through getters.
 */
package com.elneza.wp.comms.spec.hid.profile;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class HidDataCommand {
    private int command;
    private DataTag tag;
    private DataType type;
    private int divisor;
    private int disabled;
    private int enabled;
    private String expression;
    private String condition;

    /**
     * Sets disabled to 0 and enabled to 1, and leaves expression and condition null.
     */
    public HidDataCommand(int command, DataTag tag, DataType type, int divisor) {
        this(command, tag, type, divisor, 0, 1, null, null);
    }

    @Override
    public String toString() {
        // Needs a non-null tag, since name() is called on it.
        return "[command:" + this.command + " tag:" + this.tag.name() + "]";
    }
}
