/*
 * Turns a string field holding semicolon-separated message keys into one cell of translated texts,
 * joined again with semicolons. Null or empty input gives a blank cell.
 */
package com.elneza.wp.excel.converter;

import cn.idev.excel.converters.Converter;
import cn.idev.excel.enums.CellDataTypeEnum;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.WriteCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.StrUtils;

import java.util.List;
import java.util.Objects;

/**
 * 翻译转换
 */
public class I18nColumnConverter implements Converter<String> {

    @Override
    public Class<String> supportJavaTypeKey() {
        return String.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public WriteCellData<String> convertToExcelData(String columnValue, ExcelContentProperty contentProperty,
            GlobalConfiguration globalConfiguration) {
        if (Objects.isNull(columnValue)) {
            return new WriteCellData<>("");
        }

        // For example, "a;b" yields message("a") + ";" + message("b"), with each piece looked up
        // through MessageUtils in the order it appears.
        List<String> stringList = StrUtils.split(columnValue, ";");
        if (CollectionUtils.isEmpty(stringList)) {
            return new WriteCellData<>("");
        }
        StringBuilder newString = new StringBuilder("");
        for (String oldString : stringList) {
            newString.append(MessageUtils.message(oldString));
            newString.append(";");
        }
        // Removes the separator appended after the last piece. The list is non-empty at this
        // point, so the builder holds at least one ";" and the index never goes negative.
        newString.deleteCharAt(newString.length() - 1);
        return new WriteCellData<>(newString.toString());
    }
}
