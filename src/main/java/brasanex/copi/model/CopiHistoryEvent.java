/*
 * One decoded history log entry, filled by the parser through its Lombok setters.
 */
package brasanex.copi.model;

import lombok.Data;

@Data
public class CopiHistoryEvent {
    /*事件时间*/
    private long time;
    /*事件代码*/
    private int code;
    /*事件值*/
    private int value;
}
