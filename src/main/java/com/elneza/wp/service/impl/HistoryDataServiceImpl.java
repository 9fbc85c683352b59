/*
 * Reads, aggregates, inserts and purges history rows that are split across T_HISTORY_DATA tables,
 * one per month. Each operation asks ShardingUtils for the table names covering a time range. For
 * each table it puts that table's suffix in ShardingContext, runs a wrapper through baseMapper and
 * clears the context again, so the suffix is shared state that every mapper call depends on. Paged
 * queries merge rows from all tables and then sort and page them in memory. Statistics queries
 * group rows by a formatted time value. Inserts first make sure the table for the record's month
 * exists, using the createTable callback.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.history.QueryHistoryDataDto;
import com.elneza.wp.bean.entity.HistoryDataDao;
import com.elneza.wp.bean.entity.HistoryDataStatisticsDao;
import com.elneza.wp.bean.vo.history.DataStatisticPerHourVo;
import com.elneza.wp.bean.vo.history.HistoryDataVo;
import com.elneza.wp.utils.ShardingUtils;
import com.elneza.wp.comms.spec.common.util.TagUtils;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.CalculateUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.mapper.HistoryDataMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.mybatis.sharding.context.ShardingContext;
import com.elneza.wp.service.HistoryDataQueryService;
import com.elneza.wp.service.HistoryTableService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
@DS("slave")
public class HistoryDataServiceImpl extends ServiceImpl<HistoryDataMapper, HistoryDataDao>
        implements HistoryDataQueryService, HistoryTableService {

    /**
     * #tag# is replaced by the tag's column name and #dateFormat# by the pattern that buckets
     * create_time; the cast rounds avgV to one decimal, while minV and maxV stay raw; the aliases
     * are the map keys read back later, and createDate is the GROUP BY key.
     */
    private static String sel = "FORMATDATETIME(create_time,'#dateFormat#') as createDate, " +
            "CAST(AVG(#tag#) AS decimal(5,1)) as avgV, min(#tag#) as minV, max(#tag#) as maxV";

    @Override
    public TableDataInfo<HistoryDataVo> queryPage(QueryHistoryDataDto queryDto, PageQuery pageQuery) {

        LambdaQueryWrapper<HistoryDataDao> lqw = buildQueryWrapper(queryDto, pageQuery);

        // When no table covers the range, an empty list is returned without touching the database.
        Set<String> tables = ShardingUtils.getTableNamesInDateRange("T_HISTORY_DATA", queryDto.getStartTime(), queryDto.getEndTime());
        if(ObjectUtil.isEmpty(tables)){
            return TableDataInfo.ofList(new ArrayList<>());
        }

        List<HistoryDataDao> allHis = new ArrayList<>();
        // The same wrapper runs against each table in turn; the suffix chooses the physical table
        // and is cleared after each pass so the next query does not inherit it.
        for (String table : tables) {
            ShardingContext.setData(ShardingUtils.getTableNameSuffix(table));
            allHis.addAll(baseMapper.selectList(lqw));
            ShardingContext.clear();
        }

        List<HistoryDataDao> sortedHistory;

        // The wrapper's ORDER BY only orders rows within one table, so the merged list is
        // re-sorted here, ascending when isAsc is null or true and descending otherwise.
        if (Objects.isNull(pageQuery.getIsAsc()) || pageQuery.getIsAsc()) {
            sortedHistory = ListUtil.sort(allHis, Comparator.comparing(HistoryDataDao::getCreateTime));
        } else {
            sortedHistory = ListUtil.sort(allHis, Comparator.comparing(HistoryDataDao::getCreateTime).reversed());
        }

        // Paging is applied by ofPage to the full merged and copied list.
        return TableDataInfo.ofPage(BeanUtil.copyToList(sortedHistory, HistoryDataVo.class),pageQuery);
    }

    /**
     * 创建带条件的查询对象
     */
    private LambdaQueryWrapper<HistoryDataDao> buildQueryWrapper(QueryHistoryDataDto queryDto, PageQuery pageQuery) {

        LambdaQueryWrapper<HistoryDataDao> lqw = Wrappers.lambdaQuery();
        // The device filter applies when either deviceIds or areaId is non-empty, but it always
        // uses the deviceIds values; status and mode filters apply only when given.
        lqw.in(ObjectUtil.isNotEmpty(queryDto.getDeviceIds())||ObjectUtil.isNotEmpty(queryDto.getAreaId()), HistoryDataDao::getDeviceId, queryDto.getDeviceIds());
        lqw.in(ObjectUtil.isNotEmpty(queryDto.getStatus()), HistoryDataDao::getStatus, queryDto.getStatus());
        lqw.in(ObjectUtil.isNotEmpty(queryDto.getMode()), HistoryDataDao::getMode, queryDto.getMode());

        // The time filter applies only when both bounds exist, and the end is widened to the end
        // of its day so the final day is fully included.
        if (queryDto.getStartTime() != null && queryDto.getEndTime() != null) {
            lqw.between(HistoryDataDao::getCreateTime, queryDto.getStartTime(), DateTimeUtils.endOfDay(queryDto.getEndTime()));
        }

        // Descending create-time order is added only when no orderByColumn is set.
        lqw.orderByDesc(StringUtil.isBlank(pageQuery.getOrderByColumn()), HistoryDataDao::getCreateTime);

        return lqw;
    }

    @Override
    public List<HistoryDataStatisticsDao> queryStatistics(String deviceId, String tag,
                                                          LocalDateTime startTime, LocalDateTime endTime, String dataFormat) {

        List<HistoryDataStatisticsDao> statistData = new ArrayList<>();

        Set<String> tables = ShardingUtils.getTableNamesInDateRange("T_HISTORY_DATA", startTime, endTime);
        // Unlike queryStatisticsPerHour, this returns an empty list, not null, when no table
        // covers the range.
        if(ObjectUtil.isEmpty(tables)) return statistData;


        for (String table : tables) {
            ShardingContext.setData(ShardingUtils.getTableNameSuffix(table));
            QueryWrapper<HistoryDataDao> qw = new QueryWrapper<>();
            // 格式串放在 SQL 字符串字面量中，单引号需转义
            qw.select(sel.replaceAll("#tag#",StringUtil.toColumnName(tag)).replaceAll("#dateFormat#",dataFormat.replace("'", "''")));
            // start is inclusive and end exclusive, and each bound is skipped when null; grouping
            // by createDate gives one row per time bucket per table.
            qw.eq("device_id",deviceId);
            qw.ge(Objects.nonNull(startTime),"create_time",startTime);
            qw.lt(Objects.nonNull(endTime),"create_time",endTime);
            qw.groupBy("createDate");

            for (Map<String, Object> map : baseMapper.selectMaps(qw)) {
                HistoryDataStatisticsDao statisticsRow = BeanCopyUtil2.mapToBean(map, HistoryDataStatisticsDao.class);
                // Rows without avgV are dropped; deviceId and tag are not in the select list, so
                // they are filled in here.
                if(Objects.nonNull(statisticsRow) && Objects.nonNull(statisticsRow.getAvgV())){
                    statisticsRow.setDeviceId(deviceId);
                    statisticsRow.setTag(tag);
                    statistData.add(statisticsRow);
                }
            }
            ShardingContext.clear();
        }

        return statistData;
    }

    @Override
    public DataStatisticPerHourVo queryStatisticsPerHour(List<String> deviceIds, String tag, LocalDateTime startTime, LocalDateTime endTime, String dataFormat) {

        DataStatisticPerHourVo statist = new DataStatisticPerHourVo();

        Set<String> tables = ShardingUtils.getTableNamesInDateRange("T_HISTORY_DATA", startTime, endTime);
        // Returns null rather than an empty result when no table covers the range, so callers must
        // handle null.
        if(ObjectUtil.isEmpty(tables)) return null;

        List<DataStatisticPerHourVo.MeterValue> statistData = new ArrayList<>();

        for (String table : tables) {
            ShardingContext.setData(ShardingUtils.getTableNameSuffix(table));
            QueryWrapper<HistoryDataDao> qw = new QueryWrapper<>();
            // 格式串放在 SQL 字符串字面量中，单引号需转义
            qw.select(sel.replaceAll("#tag#",StringUtil.toColumnName(tag)).replaceAll("#dateFormat#",dataFormat.replace("'", "''")));
            // device_id IN merges all given devices, so each bucket's figures mix every device.
            qw.in("device_id",deviceIds);
            qw.ge(Objects.nonNull(startTime),"create_time",startTime);
            qw.lt(Objects.nonNull(endTime),"create_time",endTime);
            qw.groupBy("createDate");

            for (Map<String, Object> map : baseMapper.selectMaps(qw)) {
                DataStatisticPerHourVo.MeterValue value = BeanCopyUtil2.mapToBean(map, DataStatisticPerHourVo.MeterValue.class);
                if(Objects.nonNull(value) && Objects.nonNull(value.getAvgV())){
                    statistData.add(value);
                }
            }
            ShardingContext.clear();
        }

        statist.setValues(statistData);
        statist.setSize(statistData.size());
        statist.setTag(tag);
        statist.setUnit(TagUtils.getDisplayUnit(DeviceType.UPS.getId(), tag));
        // The summary fields are set only when there are rows; min starts at Float.MAX_VALUE and
        // max at -Float.MAX_VALUE, so the first bucket replaces both.
        if(CollectionUtils2.isNotEmpty(statistData)){
            float sum = 0f;
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (DataStatisticPerHourVo.MeterValue value : statistData) {
                sum += value.getAvgV();
                min = Float.min(min,value.getMinV());
                max = Float.max(max,value.getMaxV());
            }
            statist.setMaxV(max);
            statist.setMinV(min);
            // This is the mean of the bucket averages, not of raw rows: buckets averaging 10.0 and
            // 20.0 give 30/2 = 15.0 whatever their row counts; the result is formatted to one
            // decimal and parsed back.
            statist.setAvgV(Float.valueOf(CalculateUtils.floatFormat(1, sum /statistData.size())));
        }

        return statist;
    }

    @Override
    public int deleteDevicesBefore(List<String> deviceIds, LocalDateTime dateTime) {
        LambdaQueryWrapper<HistoryDataDao> lqw = Wrappers.lambdaQuery();
        lqw.in(HistoryDataDao::getDeviceId, deviceIds);
        lqw.le(HistoryDataDao::getCreateTime, dateTime);
        // A null start selects every table up to dateTime; le makes dateTime itself inclusive, and
        // the row counts are summed across tables.
        Set<String> tables = ShardingUtils.getTableNamesInDateRange("T_HISTORY_DATA", null, dateTime);
        int deleteRow = 0;
        for (String table : tables) {
            ShardingContext.setData(ShardingUtils.getTableNameSuffix(table));
            deleteRow += baseMapper.delete(lqw);
            ShardingContext.clear();
        }
        return deleteRow;
    }

    @Override
    public int deleteBefore(LocalDateTime dateTime) {

        LambdaQueryWrapper<HistoryDataDao> lqw = Wrappers.lambdaQuery();
        lqw.le(HistoryDataDao::getCreateTime, dateTime);

        Set<String> tables = ShardingUtils.getTableNamesInDateRange("T_HISTORY_DATA", null, dateTime);

        int deleteRow = 0;
        boolean delTable = false;
        // Formatting as yyyyMM and parsing to int lets it be compared numerically with each table
        // suffix; a suffix that is not numeric makes parseInt throw.
        int dateTimeStr = Integer.parseInt(DateTimeUtils.format(dateTime, "yyyyMM"));
        for (String table : tables) {
            String tableSuffix = ShardingUtils.getTableNameSuffix(table);
            ShardingContext.setData(tableSuffix);
            // 早于该月的分表整表删除，当月及以后的分表按条件删除
            if(Integer.parseInt(tableSuffix) < dateTimeStr){
                // The table's rows are counted by listing them under the current suffix before the
                // drop, since the drop reports no count.
                deleteRow += list().size();
                dropTable(table);
                delTable = true;
            } else {
                deleteRow += baseMapper.delete(lqw);
            }
            ShardingContext.clear();
        }
        // The name cache is reloaded only after a drop, so later range lookups no longer return
        // dropped tables.
        if(delTable) ShardingUtils.tableNameCacheReload();

        return deleteRow;
    }

    public boolean saveHistory(HistoryDataDao historyData) {
        // The table for the record's month is ensured before the insert. This service is passed in
        // so that createTable can be called back.
        String table = ShardingUtils.shardingTablesCheckAndCreateAndReturn("T_HISTORY_DATA", historyData.getCreateTime(), this);
        // The finally block clears the suffix even when the insert throws.
        ShardingContext.setData(ShardingUtils.getTableNameSuffix(table));
        try {
            // super.save is called so the overriding save below, which delegates back here, does
            // not recurse.
            return super.save(historyData);
        } finally {
            ShardingContext.clear();
        }
    }

    @Override
    public void createTable(String table) {
        baseMapper.createTable(table);
    }

    @Override
    public void dropTable(String table){
        baseMapper.dropTable(table);
    }

    @Override
    public boolean save(final HistoryDataDao obj) {
        return saveHistory(obj);
    }
}
