/*
 * Builds the paged response body: rows, total, page size, current page, and a success code and
 * message. Null fields are dropped from the JSON. build copies these from an IPage, and ofList
 * treats a whole list as page 1. ofPage slices an in-memory list through paginate and then passes
 * the result to build, so both paths yield the same shape.
 */
package com.elneza.wp.mybatis.core.page;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.common.core.response.ResultCode;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableDataInfo<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private long total;
    private long pageSize;
    private long currentPage;
    private List<T> data;
    private String code;
    private String msg;
    private Map<String, String> deviceAlias;

    public TableDataInfo() {
    }

    /**
     * This constructor sets no code or message, so both are omitted from the JSON.
     */
    public TableDataInfo(List<T> list, long total) {
        this.data = list;
        this.total = total;
    }

    public static <T> TableDataInfo<T> build(IPage<T> pageList) {
        TableDataInfo<T> resData = new TableDataInfo<>();
        resData.setCode(ResultCode.SUCCESS.getCode());
        resData.setMsg(ResultCode.SUCCESS.getMessage());
        resData.setData(pageList.getRecords());
        resData.setTotal(pageList.getTotal());
        resData.setPageSize(pageList.getSize());
        resData.setCurrentPage(pageList.getCurrent());
        return resData;

    }

    public static <T> TableDataInfo<T> ofList(List<T> datas) {
        TableDataInfo<T> resData = new TableDataInfo<>();
        resData.setCode(ResultCode.SUCCESS.getCode());
        resData.setMsg(ResultCode.SUCCESS.getMessage());
        resData.setData(datas);
        // Page size equals the list length, so an empty list reports size 0 on page 1.
        resData.setTotal(datas.size());
        resData.setPageSize(datas.size());
        resData.setCurrentPage(1);
        return resData;
    }

    public static <T> TableDataInfo<T> success() {
        TableDataInfo<T> resData = new TableDataInfo<>();
        resData.setCode(ResultCode.SUCCESS.getCode());
        resData.setMsg(ResultCode.SUCCESS.getMessage());
        return resData;
    }

    public static <T> TableDataInfo<T> ofPage(List<T> datas, PageQuery pageQuery) {
        // Without a query, the whole list is returned as one page.
        if (ObjectUtil.isEmpty(pageQuery)) {
            return ofList(datas);
        }
        IPage<T> pageList = paginate(datas, pageQuery.getPageNum(), pageQuery.getPageSize());
        return build(pageList);
    }

    private static <T> IPage<T> paginate(List<T> list, Integer pageNum, Integer pageSize) {
        List<T> pageList = new ArrayList<>();
        // Null values fall back to the same defaults PageQuery uses. Page numbers of zero or below
        // are not reset here, but they still give skip 0 below.
        int currentPageNum = Objects.isNull(pageNum) ? PageQuery.DEFAULT_PAGE_NUM : pageNum;
        int currentPageSize = Objects.isNull(pageSize) ? PageQuery.DEFAULT_PAGE_SIZE : pageSize;
        // Example: page 3 with size 10 gives skip 20, so items 20 to 29 are copied.
        int skip = currentPageNum > 1 ? (currentPageNum - 1) * currentPageSize : 0;
        // The loop stops at the end of the list, so a page past the end comes back empty.
        for (int i = 0; i < currentPageSize; i++) {
            if (skip + i < list.size()) {
                pageList.add(list.get(skip + i));
            } else {
                break;
            }
        }
        // 构建 Page 对象并设置属性
        IPage<T> page = new Page<>(currentPageNum, currentPageSize);
        page.setRecords(pageList);
        // The total is the full list length, not the size of the slice, so callers can count
        // pages.
        page.setTotal(list.size());
        return page;
    }

}
