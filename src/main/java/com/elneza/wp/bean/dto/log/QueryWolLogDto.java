/*
 * Paging query parameters for wake-on-LAN logs, narrowed by MAC address, description text and
 * outcome. Equality and hashing are delegated to shared helpers.
 */
package com.elneza.wp.bean.dto.log;

import com.elneza.wp.bean.dto.base.PageQueryBaseDto;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;

@Data
@Schema(description = "Wol log conditional query parameters")
public class QueryWolLogDto extends PageQueryBaseDto {

    private String mac;

    private String description;

    /**
     * Boxed Boolean holds three states: true, false, or null.
     */
    private Boolean result;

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
