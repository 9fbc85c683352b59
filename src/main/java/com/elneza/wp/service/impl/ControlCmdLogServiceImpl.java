/*
 * Stores, pages and purges device control-command log rows on the "slave" datasource. Logs arrive
 * as published ControlCmdLogDao events and are saved in the background. Paged queries can filter
 * by device ids and list the newest first. A device-deletion event removes that device's logs.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.log.QueryControlCmdLogDto;
import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.mapper.ControlCmdLogMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ControlCmdLogService;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@DS("slave")
public class ControlCmdLogServiceImpl extends ServiceImpl<ControlCmdLogMapper, ControlCmdLogDao>
		implements ControlCmdLogService {
	@Override
	public TableDataInfo<ControlCmdLogDao> queryPageList(QueryControlCmdLogDto dto, PageQuery pageQuery) {
		LambdaQueryWrapper<ControlCmdLogDao> lqw = buildQueryWrapper(dto);
		Page<ControlCmdLogDao> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
		return TableDataInfo.build(result);
	}

	private LambdaQueryWrapper<ControlCmdLogDao> buildQueryWrapper(QueryControlCmdLogDto dto) {
		LambdaQueryWrapper<ControlCmdLogDao> lqw = Wrappers.lambdaQuery();
		// The filter is added only when the id collection is non-empty, so a null or empty list
		// returns logs for every device.
		lqw.in(ObjectUtil.isNotEmpty(dto.getDeviceIds()), ControlCmdLogDao::getDeviceId, dto.getDeviceIds());
		lqw.orderByDesc(ControlCmdLogDao::getCreateTime);
		return lqw;
	}

	/**
	 * Publishing a ControlCmdLogDao event triggers this on another thread, so the publisher
	 * neither waits for the insert nor sees its failure.
	 */
	@Override
	@Async
	@EventListener({ ControlCmdLogDao.class })
	public void add(ControlCmdLogDao dao) {
		save(dao);
	}

	/**
	 * Runs in the background after deletion, removing every log row whose device id appears among
	 * the event's ids.
	 */
	@Async
	@EventListener
	public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
		LambdaQueryWrapper<ControlCmdLogDao> wrapper = Wrappers.lambdaQuery();
		wrapper.in(ControlCmdLogDao::getDeviceId, deviceDeletedEvent.getDeviceIds());
		baseMapper.delete(wrapper);
	}

}
