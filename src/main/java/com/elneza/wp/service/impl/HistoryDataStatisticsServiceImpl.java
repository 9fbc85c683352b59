/*
 * Reads and prunes per-device history statistics rows on the datasource named "slave", using
 * MyBatis-Plus query wrappers. queryStatistics filters through buildQueryWrapper and returns rows
 * oldest first. The two delete methods remove rows at or before a cutoff, one of them only for
 * given devices. getPerDayStatistics fills the shared selectSql template with a date pattern,
 * groups rows into date buckets, maps each bucket to a MeterValue, and then folds the buckets into
 * overall minimum, maximum and mean figures.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.history.QueryHistoryDataStatisticsDto;
import com.elneza.wp.bean.entity.HistoryDataStatisticsDao;
import com.elneza.wp.bean.vo.history.DataStatisticPerDayVo;
import com.elneza.wp.bean.vo.history.DataStatisticPerDayVo.MeterValue;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.common.core.utils.CalculateUtils;
import com.elneza.wp.comms.spec.common.util.TagUtils;
import com.elneza.wp.mapper.HistoryDataStatisticsMapper;
import com.elneza.wp.service.HistoryDataStatisticsService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@DS("slave")
@RequiredArgsConstructor
public class HistoryDataStatisticsServiceImpl extends ServiceImpl<HistoryDataStatisticsMapper, HistoryDataStatisticsDao>
                    implements HistoryDataStatisticsService {

    // #dateFormat# is replaced with the requested date pattern before the query is built
    private static String selectSql = "FORMATDATETIME(create_date,'#dateFormat#') as createDate, CAST(AVG(avg_v) AS decimal(5,1)) as avgV, min(min_v) as minV, max(max_v) as maxV";

    @Override
    public List<HistoryDataStatisticsDao> queryStatistics(QueryHistoryDataStatisticsDto query) {
        LambdaQueryWrapper<HistoryDataStatisticsDao> queryWrapper = buildQueryWrapper(query);
        // Returns the matching rows in ascending createDate order, as set by buildQueryWrapper.
        return list(queryWrapper);
    }

    @Override
    public int deleteBefore(LocalDateTime time) {
        // The le bound is inclusive, so rows stamped exactly at the cutoff are deleted too; the
        // mapper returns the number of rows removed.
        LambdaQueryWrapper<HistoryDataStatisticsDao> wrapper = Wrappers.<HistoryDataStatisticsDao>lambdaQuery()
                .le(HistoryDataStatisticsDao::getCreateDate,time);
        return baseMapper.delete(wrapper);
    }

    @Override
    public int deleteByDeviceIdsBefore(List<String> deviceIds, LocalDateTime time) {
        // Combines the device filter and the cutoff with AND, so rows of other devices are kept
        // whatever their age.
        LambdaQueryWrapper<HistoryDataStatisticsDao> wrapper = Wrappers.<HistoryDataStatisticsDao>lambdaQuery()
                .in(HistoryDataStatisticsDao::getDeviceId,deviceIds)
                .le(HistoryDataStatisticsDao::getCreateDate,time);
        return baseMapper.delete(wrapper);
    }

    @Override
    public DataStatisticPerDayVo getPerDayStatistics(List<String> deviceIds, String tag,
            LocalDateTime startTime, LocalDateTime endTime, String dateFormat) {
        // Uses a plain string-column wrapper because the select list is raw SQL with aliases,
        // which a lambda wrapper cannot express.
        QueryWrapper<HistoryDataStatisticsDao> wrapper = new QueryWrapper<>();
        // quotes are doubled so the pattern cannot leave the SQL string literal
        wrapper.select(selectSql.replace("#dateFormat#", dateFormat.replace("'", "''")));
        wrapper.in("device_id", deviceIds);
        wrapper.eq("tag", tag);
        // A null bound drops that condition, leaving the range open on that side; with both null,
        // every date is included.
        wrapper.ge(Objects.nonNull(startTime), "create_date", startTime);
        wrapper.le(Objects.nonNull(endTime), "create_date", endTime);
        // Groups by the createDate alias, which holds the formatted date, so the pattern sets the
        // bucket size: with "yyyy-MM-dd", all rows from one day collapse into one group.
        wrapper.groupBy("createDate");

        List<Map<String, Object>> list = baseMapper.selectMaps(wrapper);
        List<MeterValue> values = new ArrayList<>();
        for (Map<String, Object> map : list) {
            // Each result map is copied into a MeterValue by its alias keys; buckets whose average
            // came back null are left out and do not count toward size.
            MeterValue meterValue = BeanCopyUtil2.toBean(map, MeterValue.class);
            if (Objects.nonNull(meterValue) && Objects.nonNull(meterValue.getAvgV())) {
                values.add(meterValue);
            }
        }

        DataStatisticPerDayVo perDayVo = new DataStatisticPerDayVo();
        perDayVo.setValues(values);
        perDayVo.setSize(values.size());
        perDayVo.setTag(tag);
        perDayVo.setUnit(TagUtils.getDisplayUnit(0, tag));

        // With no buckets, the overall maxV, minV and avgV are left unset on the result, while
        // values stays empty and size is 0.
        if (CollectionUtils2.isNotEmpty(values)) {
            float avg = 0;
            float min = Float.MAX_VALUE;
            // Starts from the most negative float rather than Float.MIN_VALUE, which is the
            // smallest positive float and would hide all-negative readings.
            float max = -Float.MAX_VALUE;
            for (MeterValue value : values) {
                // The overall average is the plain mean of the bucket averages, not weighted by
                // row count: buckets averaging 10.0 and 20.0 give 15.0, even if the first bucket
                // held many more rows.
                avg += value.getAvgV();
                min = Float.min(min, value.getMinV());
                max = Float.max(max, value.getMaxV());
            }

            perDayVo.setMaxV(max);
            perDayVo.setMinV(min);
            perDayVo.setAvgV(CalculateUtils.floatFormat(1, avg / values.size()));
        }
        return perDayVo;
    }


    /**
     * Null or empty device or tag lists add no filter. The time range applies only when both ends
     * are given, so a single bound is ignored. The end bound first passes through
     * DateTimeUtils.endOfDay.
     */
    private LambdaQueryWrapper<HistoryDataStatisticsDao> buildQueryWrapper(QueryHistoryDataStatisticsDto query) {
        LambdaQueryWrapper<HistoryDataStatisticsDao> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(ObjectUtil.isNotEmpty(query.getDeviceIds()), HistoryDataStatisticsDao::getDeviceId,query.getDeviceIds());
        queryWrapper.in(ObjectUtil.isNotEmpty(query.getTags()), HistoryDataStatisticsDao::getTag,query.getTags());
        if(query.getStartTime()!=null && query.getEndTime()!=null){
            queryWrapper.between(HistoryDataStatisticsDao::getCreateDate,query.getStartTime(), DateTimeUtils.endOfDay(query.getEndTime()));
        }
        queryWrapper.orderByAsc(HistoryDataStatisticsDao::getCreateDate);
        return queryWrapper;
    }
}
