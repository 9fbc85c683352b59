/*
 * Before each head cell is created, replaces head names written as ${key} with the message for
 * that key in the handler's language. Other names, content cells and heads without a name list
 * pass through unchanged.
 */
package com.elneza.wp.excel.handler;

import cn.idev.excel.metadata.Head;
import cn.idev.excel.write.handler.CellWriteHandler;
import cn.idev.excel.write.handler.context.CellWriteHandlerContext;

import com.elneza.wp.common.core.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

/**
 * 国际化表头：表头中形如 ${key} 的名称按语言替换为消息
 */
@RequiredArgsConstructor
public class I18nCellWriteHandler implements CellWriteHandler {

    private static final String PREFIX = "${";
    private static final String SUFFIX = "}";

    /**
     * 语言
     */
    private final String lang;

    @Override
    public void beforeCellCreate(CellWriteHandlerContext context) {
        Head head = context.getHeadData();
        // Only head rows are rewritten. A null or FALSE head flag means a content cell.
        if (!Boolean.TRUE.equals(context.getHead()) || head == null || head.getHeadNameList() == null) {
            return;
        }
        // A new list is set, so the names cached for the head class keep their keys.
        List<String> headNameList = new ArrayList<>(head.getHeadNameList());
        for (int i = 0; i < headNameList.size(); i++) {
            String name = headNameList.get(i);
            if (name != null && name.startsWith(PREFIX) && name.endsWith(SUFFIX)) {
                // Strips the markers, so "${user.name}" gives the key "user.name".
                String key = name.substring(PREFIX.length(), name.length() - SUFFIX.length());
                headNameList.set(i, MessageUtils.message(lang, key));
            }
        }
        // Later head cells of the same column see the replaced names, which no longer match unless
        // the message itself has the ${...} form.
        head.setHeadNameList(headNameList);
    }
}
