/*
 * Builds the popup warning for a history event. It formats the start time with the Excel
 * converter's date-time pattern and copies the event level. It then builds a localized message
 * from three parts: the event's full text for the given language, the device alias from the
 * in-memory device buffer, and the area path loaded through the area service.
 */
package com.elneza.wp.utils;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AreaDao;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.vo.history.PopupWarningDataVo;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.excel.converter.CreateTimeConverter;
import com.elneza.wp.service.AreaService;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WarningDataUtils {

    /**
     * Message key whose three placeholders are filled in order with the device alias, the area
     * path and the event text.
     */
    private static final String MESSAGE_FORMAT_KEY = "warn.message.format";

    public static PopupWarningDataVo getWarningDataFromEvent(HistoryEventDao eventDao, String lang) {
        PopupWarningDataVo warnData = new PopupWarningDataVo();
        warnData.setStartTime(DateUtils.localDateTimeToString(eventDao.getStartTime(), CreateTimeConverter.dateTimeFormat));
        warnData.setEventLevel(eventDao.getEventLevel());
        // 提示内容
        String event = EventCode.getFullMessage(eventDao.getEventCode(), eventDao.getExtraInfo(), lang);
        // The device comes from DataBuffer by the event's device id, not from the database.
        AssetDeviceDao deviceDao = DataBuffer.getDeviceDataById(eventDao.getDeviceId()).getAssetDeviceDao();
        // 装置名称
        String alias = deviceDao.getAlias();
        // 父子，树形区域
        AreaDao areaDao = SpringUtil.getBean(AreaService.class).getById(deviceDao.getAreaId());
        // 区域名称
        String areaPath = ObjectUtil.isEmpty(areaDao.getParentName()) ? areaDao.getAreaName() : (areaDao.getParentName() + "-" + areaDao.getAreaName());
        // The area path prefixes the parent name only when it is non-empty: a parent of "A" with
        // area "B" gives "A-B", and no parent gives just "B".
        String message = MessageUtils.message(lang, MESSAGE_FORMAT_KEY, alias, areaPath, event);
        warnData.setMessage(message);
        return warnData;
    }
}
