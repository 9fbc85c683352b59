/*
 * Excel write converter that turns LocalDateTime values into string cells, using a pattern held in
 * a mutable static field. Because the field is static, setting it changes the format for every
 * instance and for every export written after the change.
 */
package com.elneza.wp.excel.converter;

import cn.hutool.core.date.DatePattern;
import cn.idev.excel.converters.Converter;
import cn.idev.excel.enums.CellDataTypeEnum;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.WriteCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import com.elneza.wp.common.core.utils.DateUtils;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * 时间转时间字符串，格式为偏好设置的日期时间格式
 */
public class CreateTimeConverter implements Converter<LocalDateTime> {

    /**
     * 日期时间格式，由偏好设置写入
     */
    public static String dateTimeFormat = DatePattern.NORM_DATETIME_PATTERN;

    @Override
    public Class<LocalDateTime> supportJavaTypeKey() {
        return LocalDateTime.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public WriteCellData<String> convertToExcelData(LocalDateTime value, ExcelContentProperty contentProperty,
            GlobalConfiguration globalConfiguration) {
        // A null time becomes an empty string cell and never reaches the formatter.
        if (Objects.isNull(value)) {
            return new WriteCellData<>("");
        }
        // dateTimeFormat is read on each call rather than captured at construction.
        return new WriteCellData<>(DateUtils.localDateTimeToString(value, dateTimeFormat));
    }
}
