package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.log.QueryBatteryDischargeListDto;
import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.bean.event.device.BatteryDischargeCreateEvent;
import com.elneza.wp.bean.event.device.BatteryDischargeUpdateEvent;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

/**
 * 电池放电记录(BatteryDischarge)表服务接口
 */
public interface BatteryDischargeService extends IService<BatteryDischargeDao> {
    /**
     * @param searchCondition 查询条件
     * @param pageQuery      分页参数
     * @return 分页数据
     */
    TableDataInfo<BatteryDischargeDao> queryPageList(QueryBatteryDischargeListDto searchCondition, PageQuery pageQuery);

    /**
     * 新增电池放电记录
     */
    void addDischargeEvent(BatteryDischargeCreateEvent batteryDischargeCreateEvent);

    /**
     * 更改电池放电详情
     */
    void updateDischargeEvent(BatteryDischargeUpdateEvent batteryDischargeUpdateEvent);
}
