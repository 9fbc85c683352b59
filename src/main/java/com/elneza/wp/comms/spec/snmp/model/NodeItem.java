/*
 * Serializable description of one SNMP node: OID, name, access, tag, type, unit, category, a
 * multiplier, a rule and two flags.
 */
package com.elneza.wp.comms.spec.snmp.model;

import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.constant.ups.data.DataUnit;

import java.io.Serializable;

import lombok.Data;

@Data
public class NodeItem implements Serializable {
    private String access;
    private String oid;
    private String name;
    private DataTag tag;
    private DataType type;
    private DataUnit unit;
    private DataCategory category;
    private Float multiple;
    private String rule;
    /**
     * Lombok drops the "is" prefix here, so accessors are isNeedWalk() and setNeedWalk().
     */
    private boolean isNeedWalk;
    private boolean mustSupport;
}
