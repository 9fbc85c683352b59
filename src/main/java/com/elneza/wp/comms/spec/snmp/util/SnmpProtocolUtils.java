/*
 * Looks up a node item in a list by comparing each item's tag name with a given string.
 */
package com.elneza.wp.comms.spec.snmp.util;

import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.spec.snmp.model.NodeItem;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SnmpProtocolUtils {

    public NodeItem getNodeByTagName(List<NodeItem> nodeItems, String tagName){
        // Matching uses equals on the tag's name(), so it is exact rather than partial.
        return StreamUtils.findFirstValue(nodeItems, v -> v.getTag().name().equals(tagName));
    }
}
