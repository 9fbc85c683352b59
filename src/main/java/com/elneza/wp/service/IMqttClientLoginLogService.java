/*
 * Declares the service contract for MQTT client login log records: it takes a filter and a paging
 * request and returns the matching view objects as table data.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.log.MqttClientLoginLogDto;
import com.elneza.wp.bean.entity.MqttClientLoginLogDao;
import com.elneza.wp.bean.vo.mqttclientloginlog.MqttClientLoginLogVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

/**
 * Inherits the generic MyBatis-Plus CRUD methods for the login log entity.
 */
public interface IMqttClientLoginLogService extends IService<MqttClientLoginLogDao> {


    /**
     * 查询MQTT客户端登录日志分页
     * @param queryDto
     * @param pageQuery
     * @return
     */
    TableDataInfo<MqttClientLoginLogVo> queryPageList(MqttClientLoginLogDto queryDto, PageQuery pageQuery);

}
