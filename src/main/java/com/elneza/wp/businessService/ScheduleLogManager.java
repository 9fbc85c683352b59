/*
 * Serves schedule-related log views. Three paged queries narrow the caller's device filter to the
 * devices the user may read, query the matching log table, and then replace result messages with
 * resolved text and attach device aliases for the page. A fourth paged query, for control-command
 * logs, applies the same narrowing but returns the page unchanged. Two per-job views load a job's
 * run records and its per-device action logs, group the action logs under the run they belong to,
 * and give each run a success, partial or failure result.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.log.QueryBatteryTestActionLogDto;
import com.elneza.wp.bean.dto.log.QueryControlCmdLogDto;
import com.elneza.wp.bean.dto.log.QueryDeviceShutdownActionLogDto;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.entity.JobLogDao;
import com.elneza.wp.bean.entity.TestActionLogDao;
import com.elneza.wp.bean.vo.log.scheduleShutdown.DeviceShutdownActionLogVo;
import com.elneza.wp.bean.vo.log.scheduleShutdown.ScheduleShutdownLogVo;
import com.elneza.wp.bean.vo.log.scheduleTest.ScheduleTestLogVo;
import com.elneza.wp.bean.vo.log.scheduleTest.TestActionLogVo;
import com.elneza.wp.support.DeviceAliasResolver;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.ControlCmdLogService;
import com.elneza.wp.service.DeviceShutdownActionLogService;
import com.elneza.wp.service.JobLogService;
import com.elneza.wp.service.TestActionLogService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

@Slf4j
@Service
@RequiredArgsConstructor
public class ScheduleLogManager {

    private final TestActionLogService iTestActionLogService;
    private final JobLogService iJobLogService;
    private final AssetDeviceService iAssetDeviceService;
    private final DeviceShutdownActionLogService iDeviceShutdownActionLogService;
    private final FilterManager filterManager;

    private final ControlCmdLogService iControlCmdLogService;

    public TableDataInfo<TestActionLogDao> queryTestActionLogs(QueryBatteryTestActionLogDto dto, PageQuery pageQuery) {
        // The resolver takes both the list and the single id from the request. A null result
        // leaves the request filter unchanged, an empty list means nothing is readable, and any
        // other list replaces both filters.
        List<String> deviceIds = filterManager.resolveReadableDeviceIds(dto.getDeviceIds(), dto.getDeviceId());
        if (deviceIds != null) {
            if (CollectionUtils2.isEmpty(deviceIds)) {
                // Returning an empty page here keeps the query from running without a device
                // filter.
                return TableDataInfo.ofList(new ArrayList<>());
            }
            // The single id is cleared so that only the resolved list limits the query.
            dto.setDeviceId(null);
            dto.setDeviceIds(deviceIds);
        }
        TableDataInfo<TestActionLogDao> page = iTestActionLogService.queryPageList(dto, pageQuery);
        List<TestActionLogDao> records = page.getData();
        Set<String> deviceIdSet = new HashSet<>();
        if (ObjectUtil.isNotEmpty(records)) {
            for (TestActionLogDao item : records) {
                deviceIdSet.add(item.getDeviceId());
                // The stored message is replaced by text resolved from the result code together
                // with the stored message.
                item.setResultMessage(MessageUtils.resolveMessage(item.getResultCode(), item.getResultMessage()));
            }
        }
        // Aliases are looked up only for the distinct devices on this page, so a page of twenty
        // rows for three devices needs three aliases.
        page.setDeviceAlias(DeviceAliasResolver.resolveAliases(deviceIdSet));
        return page;
    }

    public TableDataInfo<TestActionLogDao> queryBatteryTestLogs(QueryBatteryTestActionLogDto dto,
                                                                PageQuery pageQuery) {
        // Narrows the device filter in the same way as the test-action query: null leaves the
        // filter alone, an empty list returns an empty page, and any other list replaces both
        // fields.
        List<String> deviceIds = filterManager.resolveReadableDeviceIds(dto.getDeviceIds(), dto.getDeviceId());
        if (deviceIds != null) {
            if (CollectionUtils2.isEmpty(deviceIds)) {
                return TableDataInfo.ofList(new ArrayList<>());
            }
            dto.setDeviceId(null);
            dto.setDeviceIds(deviceIds);
        }
        TableDataInfo<TestActionLogDao> page = iTestActionLogService.queryPageList(dto, pageQuery);
        List<TestActionLogDao> records = page.getData();
        Set<String> deviceIdSet = new HashSet<>();
        if (ObjectUtil.isNotEmpty(records)) {
            for (TestActionLogDao item : records) {
                deviceIdSet.add(item.getDeviceId());
                item.setResultMessage(MessageUtils.resolveMessage(item.getResultCode(), item.getResultMessage()));
            }
        }
        // Aliases cover only the distinct device ids collected from the current page.
        page.setDeviceAlias(DeviceAliasResolver.resolveAliases(deviceIdSet));
        return page;
    }

    public TableDataInfo<DeviceShutdownActionLogDao> queryShutdownActionLogs(QueryDeviceShutdownActionLogDto dto,
                                                                             PageQuery pageQuery) {
        // The readable-device narrowing is applied to shutdown logs in the same way as to test
        // logs.
        List<String> deviceIds = filterManager.resolveReadableDeviceIds(dto.getDeviceIds(), dto.getDeviceId());
        if (deviceIds != null) {
            if (CollectionUtils2.isEmpty(deviceIds)) {
                return TableDataInfo.ofList(new ArrayList<>());
            }
            dto.setDeviceId(null);
            dto.setDeviceIds(deviceIds);
        }
        TableDataInfo<DeviceShutdownActionLogDao> page = iDeviceShutdownActionLogService.queryPageList(dto, pageQuery);
        List<DeviceShutdownActionLogDao> results = page.getData();
        Set<String> deviceIdSet = new HashSet<>();
        if (ObjectUtil.isNotEmpty(results)) {
            for (DeviceShutdownActionLogDao item : results) {
                deviceIdSet.add(item.getDeviceId());
                item.setResultMessage(MessageUtils.resolveMessage(item.getResultCode(), item.getResultMessage()));
            }
        }
        // The alias map attached to the page covers only the devices that appear in this page's
        // rows.
        page.setDeviceAlias(DeviceAliasResolver.resolveAliases(deviceIdSet));
        return page;
    }


    /**
     * 查询控制命令日志
     *
     * @param dao 控制命令日志 dao
     * @param pageQuery 分页参数
     * @return TableDataInfo<ControlCmdLogDao> 控制命令日志列表
     */
    public TableDataInfo<ControlCmdLogDao> queryControlCmdLogs(ControlCmdLogDao dao, PageQuery pageQuery){
        // The entity is copied into a query dto so that a device list can be set, which the entity
        // alone cannot carry.
        QueryControlCmdLogDto dto = BeanUtil.copyProperties(dao, QueryControlCmdLogDto.class);
        // Only the single device id takes part in the narrowing, since the entity carries no list.
        List<String> deviceIds = filterManager.resolveReadableDeviceIds(null, dao.getDeviceId());
        if (deviceIds != null){
            if (CollectionUtils2.isEmpty(deviceIds)){
                return TableDataInfo.ofList(new ArrayList<>());
            }
            dto.setDeviceId(null);
            dto.setDeviceIds(deviceIds);
        }
        // Unlike the other paged queries, this one resolves no messages and attaches no aliases.
        return iControlCmdLogService.queryPageList(dto, pageQuery);
    };

    public List<ScheduleTestLogVo> getTestLogByJobId(@RequestParam String jobId) {
        List<JobLogDao> jobLogs = iJobLogService.listByJobId(jobId);
        List<TestActionLogDao> actionLogs = iTestActionLogService.getTestLogByJobId(jobId);
        // If either the runs or the action logs are empty, there is nothing to pair, so an empty
        // list is returned.
        if (!ObjectUtil.isAllNotEmpty(jobLogs, actionLogs)) {
            return new ArrayList<>();
        }
        Set<String> deviceIdSet = new HashSet<>();
        for (TestActionLogDao actionLog : actionLogs) {
            deviceIdSet.add(actionLog.getDeviceId());
        }
        // All aliases are fetched in one batch. A device with no asset row gets a null alias
        // below.
        Map<String, String> deviceId2Alias = ListUtil.toMap(iAssetDeviceService.listByIds(deviceIdSet),
                AssetDeviceDao::getId, AssetDeviceDao::getAlias);
        // Grouping by job log id lets each run find its own device results with one map lookup.
        Map<String, List<TestActionLogDao>> id2Logs = ListUtil.groupBy(actionLogs,
                TestActionLogDao::getJobLogId);
        List<ScheduleTestLogVo> res = new ArrayList<>();
        for (JobLogDao jobLog : jobLogs) {
            List<TestActionLogDao> logDaoList = id2Logs.get(jobLog.getId());
            // A run without any device action logs is left out of the result.
            if (ObjectUtil.isEmpty(logDaoList)) {
                continue;
            }
            ScheduleTestLogVo logVo = new ScheduleTestLogVo();
            // The run's start time is taken from the job log's creation time.
            logVo.setStartTime(jobLog.getCreateTime());
            List<TestActionLogVo> actionLogVos = new ArrayList<>();
            int successCount = 0;
            int failedCount = 0;
            for (TestActionLogDao actionLog : logDaoList) {
                // Any result code other than SUCCESS counts as a failure.
                if (actionLog.getResultCode().equals(ResultCode.SUCCESS.getCode())) {
                    ++successCount;
                } else {
                    ++failedCount;
                }
                TestActionLogVo vo = new TestActionLogVo();
                BeanUtil.copyProperties(actionLog, vo);
                vo.setDeviceAlias(deviceId2Alias.get(actionLog.getDeviceId()));
                vo.setResultMessage(MessageUtils.resolveMessage(actionLog.getResultCode(), actionLog.getResultMessage()));
                actionLogVos.add(vo);
            }
            logVo.setActionLogs(actionLogVos);
            // 1: all succeeded, 2: partly succeeded, 3: all failed
            int result;
            // Example: 3 successes and 0 failures give 1, 0 successes and 2 failures give 3, and 2
            // successes with 1 failure give 2. Since empty runs are skipped, both counts are never
            // zero.
            if (failedCount == 0) {
                result = 1;
            } else if (successCount == 0) {
                result = 3;
            } else {
                result = 2;
            }
            logVo.setResult(result);
            res.add(logVo);
        }
        return res;
    }

    public List<ScheduleShutdownLogVo> getShutdownLogByJobId(@RequestParam String jobId) {
        List<JobLogDao> jobLogs = iJobLogService.listByJobId(jobId);
        List<DeviceShutdownActionLogDao> actionLogs = iDeviceShutdownActionLogService
                .getScheduleShutdownLogByJobId(jobId);
        // Both lists must be non-empty, or an empty list is returned.
        if (!ObjectUtil.isAllNotEmpty(jobLogs, actionLogs)) {
            return new ArrayList<>();
        }
        Set<String> deviceIdSet = new HashSet<>();
        for (DeviceShutdownActionLogDao actionLog : actionLogs) {
            deviceIdSet.add(actionLog.getDeviceId());
        }
        // One batch lookup maps device ids to aliases for every shutdown action in the job.
        Map<String, String> deviceId2Alias = ListUtil.toMap(iAssetDeviceService.listByIds(deviceIdSet),
                AssetDeviceDao::getId, AssetDeviceDao::getAlias);
        Map<String, List<DeviceShutdownActionLogDao>> id2Logs = ListUtil.groupBy(actionLogs,
                DeviceShutdownActionLogDao::getJobLogId);
        List<ScheduleShutdownLogVo> res = new ArrayList<>();
        for (JobLogDao jobLog : jobLogs) {
            // Runs are visited in the order the job logs were returned, and runs without shutdown
            // actions are skipped.
            List<DeviceShutdownActionLogDao> logDaoList = id2Logs.get(jobLog.getId());
            if (ObjectUtil.isEmpty(logDaoList)) {
                continue;
            }
            ScheduleShutdownLogVo logVo = new ScheduleShutdownLogVo();
            logVo.setStartTime(jobLog.getCreateTime());
            List<DeviceShutdownActionLogVo> actionLogVos = new ArrayList<>();
            int successCount = 0;
            int failedCount = 0;
            for (DeviceShutdownActionLogDao actionLog : logDaoList) {
                // Only the SUCCESS code counts as a success; every other code counts toward
                // failures.
                if (actionLog.getResultCode().equals(ResultCode.SUCCESS.getCode())) {
                    ++successCount;
                } else {
                    ++failedCount;
                }
                DeviceShutdownActionLogVo vo = new DeviceShutdownActionLogVo();
                BeanUtil.copyProperties(actionLog, vo);
                vo.setDeviceAlias(deviceId2Alias.get(actionLog.getDeviceId()));
                vo.setResultMessage(MessageUtils.resolveMessage(actionLog.getResultCode(), actionLog.getResultMessage()));
                actionLogVos.add(vo);
            }
            logVo.setActionLogs(actionLogVos);
            // 1: all succeeded, 2: partly succeeded, 3: all failed
            int result;
            // Uses the same scale as the test logs: for example, 4 successes and 1 failure give 2.
            if (failedCount == 0) {
                result = 1;
            } else if (successCount == 0) {
                result = 3;
            } else {
                result = 2;
            }
            logVo.setResult(result);
            res.add(logVo);
        }
        return res;
    }

}
