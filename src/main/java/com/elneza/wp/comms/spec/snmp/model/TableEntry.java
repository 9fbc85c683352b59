/*
 * A Lombok data bean for one SNMP table entry. It holds the OID, name, data tag, size and a walk
 * setting stored as plain text.
 */
package com.elneza.wp.comms.spec.snmp.model;

import com.elneza.wp.common.core.constant.ups.data.DataTag;

import java.io.Serializable;

import lombok.Data;

@Data
public class TableEntry implements Serializable {

    private String oid;
    private String name;
    private DataTag tag;
    private int size;
    private String walk;
}
