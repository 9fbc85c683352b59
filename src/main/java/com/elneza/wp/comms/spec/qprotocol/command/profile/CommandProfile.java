/*
 * Describes one command and the expected layout of its reply, with reply fields listed as
 * QDataItem entries; Lombok's @Data generates accessors, equals, hashCode and toString.
 */
package com.elneza.wp.comms.spec.qprotocol.command.profile;

import com.elneza.wp.common.core.constant.ups.data.DataCategory;

import java.util.List;

import lombok.Data;

@Data
public class CommandProfile {

    public static final int TYPE_GET = 1;

    public static final int TYPE_SET = 2;

    /**
     * Meant to hold TYPE_GET or TYPE_SET, though as an int any value is accepted.
     */
    private int             type;

    private CommandID       id;

    private String          name;

    private int             timeout;

    private int             replyMaxLength;

    private int             replyMinLength;

    private String          startWith;

    private String          separator;

    private DataCategory    category;

    private List<QDataItem> replyData;

    private CommandID       queryCommandId; // CommandId of get
}
