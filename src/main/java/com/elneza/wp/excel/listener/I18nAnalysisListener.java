package com.elneza.wp.excel.listener;

import cn.idev.excel.event.AnalysisEventListener;

/**
 * 国际化导入的读取监听，由具体导入实现每行数据的处理
 *
 * @param <T> 行数据类型
 */
public abstract class I18nAnalysisListener<T> extends AnalysisEventListener<T> {
}
