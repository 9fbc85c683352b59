package com.elneza.wp.excel.handler;

import cn.idev.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;

/**
 * 自定义处理器：列宽按列中最长的内容设置
 */
public class CustomHandler extends LongestMatchColumnWidthStyleStrategy {
}
