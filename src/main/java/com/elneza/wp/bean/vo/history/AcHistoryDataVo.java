/*
 * A response view of one AC device history record: it carries every field inherited from the
 * entity and adds the device's alias, with equality and hashing defined here.
 */
package com.elneza.wp.bean.vo.history;

import com.elneza.wp.bean.entity.AcHistoryDataDao;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Schema(description = "AC Device history data vo object")
public class AcHistoryDataVo extends AcHistoryDataDao {

    @Schema(description = "Device alias")
    private String deviceAlias;

    /**
     * Any exception thrown while comparing is caught and reported as not equal, so equals itself
     * never throws.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the id is hashed, so instances sharing an id share a hash whatever their other fields
     * hold.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
