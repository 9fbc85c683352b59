/*
 * Creates preconfigured FastExcel builders for export and import. The two write factories always
 * target the XLS format on the given stream. One takes its header from an annotated class, the
 * other from explicit header rows. The read factory binds an input stream, a header class and a
 * listener. Only the class-based writer attaches I18nCellWriteHandler with the requested language.
 * Each factory checks its arguments and throws IllegalArgumentException before returning, leaving
 * build and any further options to the caller.
 */
package com.elneza.wp.excel.buider;

import cn.idev.excel.read.builder.ExcelReaderBuilder;
import cn.idev.excel.support.ExcelTypeEnum;
import cn.idev.excel.write.builder.ExcelWriterBuilder;

import com.elneza.wp.excel.handler.I18nCellWriteHandler;
import com.elneza.wp.excel.listener.I18nAnalysisListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 国际化导入导出
 */
public class FastExcelI18n {

    public static ExcelWriterBuilder write(OutputStream outputStream, Class head, String lang) {
        ExcelWriterBuilder excelWriterBuilder = new ExcelWriterBuilder();
        excelWriterBuilder.file(outputStream);
        excelWriterBuilder.excelType(ExcelTypeEnum.XLS);
        if (head == null) {
            throw new IllegalArgumentException("head must not be null");
        }
        excelWriterBuilder.head(head);
        excelWriterBuilder.registerWriteHandler(new I18nCellWriteHandler(lang));
        return excelWriterBuilder;
    }

    public static ExcelWriterBuilder write(OutputStream outputStream, List<List<String>> headList) {
        ExcelWriterBuilder excelWriterBuilder = new ExcelWriterBuilder();
        excelWriterBuilder.file(outputStream);
        excelWriterBuilder.excelType(ExcelTypeEnum.XLS);
        // Both a null and an empty list of header rows are rejected here.
        if (CollectionUtils.isEmpty(headList)) {
            throw new IllegalArgumentException("head must not be null");
        }
        excelWriterBuilder.head(headList);
        return excelWriterBuilder;
    }

    /**
     * Unlike the two write factories, no excel type is set on this builder, and the listener is
     * registered to receive the rows parsed against the head class.
     */
    public static ExcelReaderBuilder read(InputStream inputStream, Class head, I18nAnalysisListener analysisListener) {
        ExcelReaderBuilder excelReaderBuilder = new ExcelReaderBuilder();
        excelReaderBuilder.file(inputStream);
        if (head == null || analysisListener == null) {
            throw new IllegalArgumentException("head or analysisListener must not be null");
        }
        excelReaderBuilder.head(head);
        excelReaderBuilder.registerReadListener(analysisListener);
        return excelReaderBuilder;
    }
}
