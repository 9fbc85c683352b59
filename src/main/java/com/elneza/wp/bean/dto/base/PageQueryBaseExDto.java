/*
 * Adds an area filter to the base paging query and replaces Lombok's equality with EqualsUtils and
 * a hash of the bean's map form.
 */
package com.elneza.wp.bean.dto.base;

import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;

@Data
public class PageQueryBaseExDto extends PageQueryBaseDto{

    @Schema(description = "Filter by area ID")
    private String areaId;

    @Schema(description = "false means exclude sub area, true means include sub area. Must work together with areaId")
    private Boolean includeSubArea;

    @Override
    public boolean equals(Object obj) {
        try {
            // Any exception thrown while comparing is reported as inequality, so equals never
            // throws.
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(BeanCopyUtil2.beanToMap(this));
    }
}
