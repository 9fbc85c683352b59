/*
 * Maps a Boolean field to the strings Yes and No in both directions, so a sheet written with this
 * converter reads back into the same values.
 */
package com.elneza.wp.excel.converter;

import cn.idev.excel.converters.Converter;
import cn.idev.excel.enums.CellDataTypeEnum;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.data.WriteCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

/**
 * 布尔值转化Yes或No字段
 */
public class YesOrNoByBooleanConverter implements Converter<Boolean> {

    @Override
    public Class supportJavaTypeKey() {
        return Boolean.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {

        return CellDataTypeEnum.STRING;
    }

    @Override
    public Boolean convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
            GlobalConfiguration globalConfiguration) throws Exception {
        // Matching is exact and case-sensitive. Only the text Yes reads as true, while "yes",
        // "No", an empty cell or any other text reads as false.
        return "Yes".equals(cellData.getStringValue());
    }

    @Override
    public WriteCellData<String> convertToExcelData(Boolean value, ExcelContentProperty contentProperty,
            GlobalConfiguration globalConfiguration) throws Exception {
        return new WriteCellData<>(value.equals(true) ? "Yes" : "No");
    }

}
