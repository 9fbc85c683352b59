/*
 * Describes one reply field by position, length, tag, data type and unit; @Data supplies accessors
 * and value equality.
 */
package com.elneza.wp.comms.spec.qprotocol.command.profile;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.constant.ups.data.DataUnit;

import lombok.Data;

@Data
public class QDataItem {

    private int      index;

    private int      length;

    private DataTag  tag;

    private DataType type;

    private DataUnit unit;
}
