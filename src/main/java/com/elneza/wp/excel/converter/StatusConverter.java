/*
 * Renders an Integer status field as a localized label. Null gives an empty cell, 1 maps to the
 * message key userLog.status.1, and every other value, including 0, 2 or a negative number, maps
 * to userLog.status.0.
 */
package com.elneza.wp.excel.converter;

import cn.idev.excel.converters.Converter;
import cn.idev.excel.enums.CellDataTypeEnum;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.WriteCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import com.elneza.wp.common.core.utils.MessageUtils;

import java.util.Objects;

/**
 * userLog的status状态转化
 */
public class StatusConverter implements Converter<Integer> {

    @Override
    public Class<Integer> supportJavaTypeKey() {
        return Integer.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public WriteCellData<String> convertToExcelData(Integer columnValue, ExcelContentProperty contentProperty,
            GlobalConfiguration globalConfiguration) {
        if (Objects.isNull(columnValue)) {
            return new WriteCellData<>("");
        }
        // Unboxing cannot meet null here because the null case has already returned above.
        if (columnValue == 1) {
            return new WriteCellData<>(MessageUtils.message("userLog.status.1"));
        }
        return new WriteCellData<>(MessageUtils.message("userLog.status.0"));
    }
}
