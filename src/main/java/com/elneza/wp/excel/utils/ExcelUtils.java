/*
 * Streams a list of entities to the HTTP response as an XLS download, splitting the rows into
 * sheets of at most SHEET_SIZE rows each. Both generateExcel overloads follow the same order: set
 * download headers, split with splitList, and build one writer with CustomHandler and the
 * createStyleStrategy style. They then write one sheet per chunk and finish and close the writer
 * in finally. The first overload takes its header from the constructor's clazz and translates it
 * for a language. The second takes explicit header rows and applies no language handler.
 */
package com.elneza.wp.excel.utils;

import cn.idev.excel.ExcelWriter;
import cn.idev.excel.FastExcel;
import cn.idev.excel.write.metadata.WriteSheet;
import cn.idev.excel.write.metadata.style.WriteCellStyle;
import cn.idev.excel.write.metadata.style.WriteFont;
import cn.idev.excel.write.style.HorizontalCellStyleStrategy;

import com.elneza.wp.common.core.enums.LanguageType;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.excel.buider.FastExcelI18n;
import com.elneza.wp.excel.handler.CustomHandler;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * Excel 相关处理
 *
 */
@Slf4j
public class ExcelUtils<T> {

    /**
     * Excel sheet最大行数
     */
    public static final int SHEET_SIZE = 10000;

    /**
     * 实体对象
     */
    public Class<T> clazz;

    public ExcelUtils(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 对list数据源将其里面的数据导入到excel表单
     *
     * @param response  response对象
     * @param list      导出数据集合
     * @param sheetName 工作表的名称
     * @param lang      语言环境
     */
    public void generateExcel(HttpServletResponse response, List<T> list, String sheetName, String lang) {
        // An empty list returns before any header is set, so the response carries no file at all.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        ExcelWriter excelWriter = null;
        try {
            // The timestamp makes each file name differ per call, giving for example
            // Users-<millis>.xls. URL encoding then turns any spaces into plus signs.
            String fileName = URLEncoder.encode(sheetName + "-" + System.currentTimeMillis() + ".xls",
                    StandardCharsets.UTF_8);
            response.setHeader("Content-disposition", "attachment; filename=" + fileName);
            response.setContentType("application/msexcel;charset=UTF-8");
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "no-cache");
            // A blank language falls back to the value of LanguageType.ZH_CN.getWinpowerLang()
            // before it is passed on to the i18n write handler.
            lang = StrUtils.isBlank(lang) ? LanguageType.ZH_CN.getWinpowerLang() : lang;
            // 分页，最大10000行
            List<List<T>> tLists = splitList(list);
            double sheetNo = tLists.size();

            // If getOutputStream throws, excelWriter stays null and the finally block skips
            // closing.
            excelWriter = FastExcelI18n.write(response.getOutputStream(), clazz, lang)
                    // 自定义处理器
                    .registerWriteHandler(new CustomHandler())
                    // 自定义样式
                    .registerWriteHandler(createStyleStrategy()).build();
            for (int i = 0; i < sheetNo; i++) {
                // 构建sheet
                WriteSheet writeSheet = FastExcel.writerSheet(i, sheetName + String.valueOf(i + 1)).build();
                List<T> data = tLists.get(i);
                // 分页写入sheet
                excelWriter.write(data, writeSheet);
            }
        } catch (IOException e) {
            // Only IOException is caught and logged, without rethrowing. Other exceptions raised
            // while writing reach the caller after finally runs.
            log.error(e.getMessage());
        } finally {
            // finish completes the workbook on the stream and close follows. Both run whenever a
            // writer was built, including after an exception.
            if (excelWriter != null) {
                // 结束写入并关流
                excelWriter.finish();
                excelWriter.close();
            }
        }
    }

    /**
     * 导出excel工具方法
     *
     * @param response    response对象
     * @param headerList  标题头信息
     * @param sheetName   工作表的名称
     * @param list        导出数据集合
     */
    public void generateExcel(HttpServletResponse response, List<List<String>> headerList, String sheetName, List<T> list) {
        // Either an empty data list or empty header rows ends the call silently, with no response
        // headers or body written.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (CollectionUtils.isEmpty(headerList)) {
            return;
        }
        ExcelWriter excelWriter = null;
        try {
            // The charset is named by string here, so an UnsupportedEncodingException, which is an
            // IOException, would end up in the catch below.
            String fileName = URLEncoder.encode(sheetName + "-" + System.currentTimeMillis() + ".xls", "UTF-8");
            response.setHeader("Content-disposition", "attachment; filename=" + fileName);
            response.setContentType("application/msexcel;charset=UTF-8");
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "no-cache");
            // 分页，最大10000行
            List<List<T>> tLists = splitList(list);
            double sheetNo = tLists.size();

            // No language is passed, so the header rows are written exactly as given, without
            // I18nCellWriteHandler.
            excelWriter = FastExcelI18n.write(response.getOutputStream(), headerList)
                    // 自定义处理器
                    .registerWriteHandler(new CustomHandler())
                    // 自定义样式
                    .registerWriteHandler(createStyleStrategy()).build();
            for (int i = 0; i < sheetNo; i++) {
                // 构建sheet
                WriteSheet writeSheet = FastExcel.writerSheet(i, sheetName + (i + 1)).build();
                List<T> data = tLists.get(i);
                // 分页写入sheet
                excelWriter.write(data, writeSheet);
            }
        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            if (excelWriter != null) {
                // 结束写入并关流
                excelWriter.finish();
                excelWriter.close();
            }
        }
    }

    /**
     * 分割数据源，单个sheet写入10000条
     *
     * @param tList     LIST数据
     */
    private List<List<T>> splitList(List<T> tList) {
        // This is ceiling division. 25000 rows give (25000 + 9999) / 10000 = 3 chunks, 10000 rows
        // give exactly 1, and 0 rows give 0.
        int length = tList.size();
        // 根据单个sheet最大行数，算出扇区
        int num = (length + SHEET_SIZE - 1) / SHEET_SIZE;
        // 创建一个最外层为num的List
        List<List<T>> newList = new ArrayList<>(num);
        for (int i = 0; i < num; i++) {
            // 获取每个扇区的被截取的开始位置
            int fromIndex = i * SHEET_SIZE;
            // 获取每个扇区被截取的结束位置
            int toIndex = (i + 1) * SHEET_SIZE < length ? (i + 1) * SHEET_SIZE : length;
            // 保存每个扇区的子列表
            newList.add(tList.subList(fromIndex, toIndex));
        }
        return newList;
    }

    /**
     * excel 表格样式设置
     *
     * @return 策略处理器
     */
    private HorizontalCellStyleStrategy createStyleStrategy() {
        // 单元格样式
        WriteCellStyle headWriteCellStyle = new WriteCellStyle();
        // Header cells get a light cornflower blue fill and a 10-point font. Content cells get
        // thin borders on all four sides and 10-point Calibri.
        headWriteCellStyle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());

        WriteFont headWriteFont = new WriteFont();
        headWriteFont.setFontHeightInPoints((short) 10);
        headWriteCellStyle.setWriteFont(headWriteFont);

        WriteCellStyle contentWriteCellStyle = new WriteCellStyle();
        contentWriteCellStyle.setBorderBottom(BorderStyle.THIN);
        contentWriteCellStyle.setBorderLeft(BorderStyle.THIN);
        contentWriteCellStyle.setBorderRight(BorderStyle.THIN);
        contentWriteCellStyle.setBorderTop(BorderStyle.THIN);

        WriteFont contentWriteFont = new WriteFont();
        contentWriteFont.setFontHeightInPoints((short) 10);
        contentWriteFont.setFontName("Calibri");
        contentWriteCellStyle.setWriteFont(contentWriteFont);

        // 基础单元格样式
        return new HorizontalCellStyleStrategy(headWriteCellStyle, contentWriteCellStyle);
    }
}
