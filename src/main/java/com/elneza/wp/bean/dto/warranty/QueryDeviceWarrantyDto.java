/*
 * Reuses the device data overview query fields for warranty queries, but replaces Lombok's
 * equality with utility-based versions.
 */
package com.elneza.wp.bean.dto.warranty;

import com.elneza.wp.bean.dto.deviceData.QueryDeviceDataOverview;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import java.util.Objects;

import lombok.Data;

@Data
public class QueryDeviceWarrantyDto extends QueryDeviceDataOverview {


    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            // Any exception thrown while comparing counts as unequal instead of propagating to the
            // caller.
            return false;
        }
    }


    @Override
    public int hashCode() {
        // Hashes whatever field values BeanCopyUtil2 extracts from this object.
        return Objects.hash(BeanCopyUtil2.getFieldValues(this));
    }
}
