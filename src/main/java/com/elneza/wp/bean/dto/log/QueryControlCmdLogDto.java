/*
 * Query object for control command logs that reuses every inherited entity field as a filter and
 * adds a device id list. Equality and hashing go through shared helpers instead of Lombok's
 * generated pair.
 */
package com.elneza.wp.bean.dto.log;

import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class QueryControlCmdLogDto extends ControlCmdLogDao {

    @Schema(description = "Device UUID list")
    private List<String> deviceIds;


    @Override
    public boolean equals(Object obj) {
        // Any failure during comparison counts as not equal
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the values returned by getFieldValues for this instance.
        return Objects.hash(BeanCopyUtil2.getFieldValues(this));
    }

}
