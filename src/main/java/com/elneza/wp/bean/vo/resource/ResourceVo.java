/*
 * Resource view object that keeps every ResourceDao field but overrides the equality and hash that
 * Lombok would otherwise generate.
 */
package com.elneza.wp.bean.vo.resource;

import com.elneza.wp.bean.entity.ResourceDao;
import com.elneza.wp.common.core.utils.EqualsUtils;

import java.util.Objects;

import lombok.Data;

@Data
public class ResourceVo extends ResourceDao {
    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            // Any exception thrown by the helper counts as inequality instead of propagating.
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
