package com.elneza.wp.bean.vo.overview;

import com.elneza.wp.bean.vo.overview.model.DeviceOverviewData;
import com.elneza.wp.bean.vo.overview.model.DeviceStatusStatisticsVo;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;

/**
 * AreaDeviceOverviewVo is the vo for area device overview.
 */
@Data
public class AreaDeviceOverviewVo {
    /**
     * The status statistic vo.
     */
    private DeviceStatusStatisticsVo statusStatistic;
    /**
     * The area id.
     */
    private String areaId;
    /**
     * The area name.
     */
    private String areaName;
    /**
     * The parent id.
     */
    private String parentId;
    /**
     * The area path.
     */
    private String areaPath;
    /**
     * The area level.
     */
    private Integer areaLevel;
    /**
     * Whether the area is a favorite.
     */
    private Boolean isFavorite;
    /**
     * Device overview data list.
     */
    private List<DeviceOverviewData> deviceOverviewDataList;
    /**
     * Child areas; omitted from JSON when null or empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<AreaDeviceOverviewVo> children;

}
