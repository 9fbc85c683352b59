/*
 * Extends the composite device entity with a list of power source views. Equality is delegated to
 * a shared utility, and hashing uses only the id.
 */
package com.elneza.wp.bean.vo.assetCompositeGroup;

import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.vo.assetdevice.AssetPowerSourceVo;
import com.elneza.wp.common.core.utils.EqualsUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetCompositeDeviceVo extends AssetCompositeDeviceDao {
    private List<AssetPowerSourceVo> devices;

    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
