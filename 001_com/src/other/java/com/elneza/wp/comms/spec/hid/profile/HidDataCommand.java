/*
 * Describes one HID data read: a numeric command tied to a data tag, a data type and a divisor,
 * plus disabled and enabled values and optional expression and condition strings. Fields are set
 * only in the constructors and exposed through getters alone.
 */
package com.elneza.wp.comms.spec.hid.profile;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;

public class HidDataCommand {
    private int command;
    private DataTag tag;
    private DataType type;
    private int divisor;
    private int disabled;
    private int enabled;
    private String expression;
    private String condition;
    
    public HidDataCommand(int command,DataTag tag, DataType type,int divisor) {
      // The short form defaults disabled to 0 and enabled to 1, and leaves expression and
      // condition null.
      this(command,tag,type,divisor,0,1,null,null);
    }
    
    public String toString() {
      // Prints only the command and the tag name, so the tag must be non-null here.
      return "[command:"+command+" tag:"+tag.name()+"]";
    }
    public int getCommand() {
      return command;
    }
    public DataTag getTag() {
      return tag;
    }
    public DataType getType() {
      return type;
    }
    public int getDivisor() {
      return divisor;
    }
    public int getDisabled() {
      return disabled;
    }
    public int getEnabled() {
      return enabled;
    }
    public String getExpression() {
      return expression;
    }
    public String getCondition() {
      return condition;
    }
    /**
     * Stores every argument exactly as given, with no checks, so the divisor may be zero and the
     * strings may be null.
     */
    public HidDataCommand(int command, DataTag tag, DataType type, int divisor, int disabled, int enabled,
                          String expression, String condition)
    {
      this.command = command;
      this.tag = tag;
      this.type = type;
      this.divisor = divisor;
      this.disabled = disabled;
      this.enabled = enabled;
      this.expression = expression;
      this.condition = condition;
    }	
}
