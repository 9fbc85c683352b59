/*
 * Writes a Long field holding a millisecond timestamp as a text cell, handing all formatting to
 * DateUtils.timestampToLocalDateTimeString.
 */
package com.elneza.wp.excel.converter;

import cn.idev.excel.converters.Converter;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.WriteCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import com.elneza.wp.common.core.utils.DateUtils;

import java.time.LocalDateTime;

/**
 * 毫秒时间戳转时间字符串
 */
public class MillisToTimeConverter implements Converter<Long> {

    /**
     * 对应的Java数据类型为本地化的时间对象
     *
     * @return LocalDateTime
     */
    @Override
    public Class<LocalDateTime> supportJavaTypeKey() {
        return LocalDateTime.class;
    }

    /**
     * 将时间戳转化为Excel中的时间字符串
     *
     * @param value                毫秒时间戳
     * @param contentProperty      内容属性对象
     * @param globalConfiguration  全局配置（上下文）
     * @return 时间字符串单元格
     */
    @Override
    public WriteCellData<String> convertToExcelData(Long value, ExcelContentProperty contentProperty,
            GlobalConfiguration globalConfiguration) {
        // No null check comes before the call, so a null timestamp is handled however DateUtils
        // handles it. The result is always wrapped as a string cell.
        return new WriteCellData<>(DateUtils.timestampToLocalDateTimeString(value));
    }
}
