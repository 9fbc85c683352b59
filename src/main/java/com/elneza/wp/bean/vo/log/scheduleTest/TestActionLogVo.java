/*
 * Extends the persisted test action log with a device alias for display; equality goes through
 * EqualsUtils and the hash uses only the id.
 */
package com.elneza.wp.bean.vo.log.scheduleTest;

import com.elneza.wp.bean.entity.TestActionLogDao;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;

@Data
@Schema(description = "")
public class TestActionLogVo extends TestActionLogDao {

    @Schema(description = "Device alias")
    private String deviceAlias;

    @Override
    public boolean equals(Object obj) {
        // Any exception thrown by the comparison is swallowed and treated as not equal.
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            /*ignore*/
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getId());
    }
}
