package com.elneza.wp.comms.spec.mqtt.model.mqtt;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One profile entry, linking a measure name of the card to the data tag it fills.
 */
@Data
@AllArgsConstructor
public class MqttMeasureItem {
    /** One measure name, or several separated by '|' of which the first present is read. */
    private String path;
    private DataTag tag;
    private DataType type;
    private String expression;
    private String condition;

    public MqttMeasureItem(String path, DataTag tag, DataType type) {
        this(path, tag, type, null, null);
    }
}
