/*
 * Adds a device alias to the history data entity; equality is delegated to a bean comparison
 * utility and the hash is built from the bean converted to a map.
 */
package com.elneza.wp.bean.vo.history;

import com.elneza.wp.bean.entity.HistoryDataDao;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;

@Data
@Schema(description = "")
public class HistoryDataVo extends HistoryDataDao {

    /**
     * Device alias
     */
    @Schema(description = "Device alias")
    private String deviceAlias;

    @Override
    public boolean equals(Object obj) {
        // Any exception from the comparison makes the objects unequal instead of propagating to
        // the caller.
        try {
            return EqualsUtils.beanEquals(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(BeanCopyUtil2.beanToMap(this));
    }
}
