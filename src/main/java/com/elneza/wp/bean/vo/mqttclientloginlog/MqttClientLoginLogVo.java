/*
 * View object that reuses the MQTT client login log entity's fields and overrides equality and
 * hashing.
 */
package com.elneza.wp.bean.vo.mqttclientloginlog;

import com.elneza.wp.bean.entity.MqttClientLoginLogDao;
import com.elneza.wp.common.core.utils.EqualsUtils;

import java.util.Objects;

import lombok.Data;

/**
 * description MqttClientLoginLog view object
 */
@Data
public class MqttClientLoginLogVo extends MqttClientLoginLogDao {

    @Override
    public boolean equals(Object obj) {
        try {
            // Any exception thrown during the comparison is turned into false, so equals never
            // throws.
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash depends on getId() alone, so every instance with a null id gets the same hash.
        return Objects.hash(getId());
    }

}
