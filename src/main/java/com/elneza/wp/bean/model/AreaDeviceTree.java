/*
 * Extends the tree-select node with a list of device ids and replaces Lombok's generated equality
 * with explicit equals and hashCode overrides.
 */
package com.elneza.wp.bean.model;

import com.elneza.wp.bean.base.TreeSelect;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class AreaDeviceTree extends TreeSelect {
    private List<String> deviceIds;

    @Override
    @SuppressWarnings("pmd:BeanMembersShouldSerialize")
    public boolean equals(Object obj) {
        // Any exception raised during the field comparison is caught and reported as not equal, so
        // equals never throws.
        try {
            return EqualsUtils.fieldsEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the collected field values rather than only deviceIds.
        return Objects.hash(BeanCopyUtil2.fieldValues(this));
    }
}
