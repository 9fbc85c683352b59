/*
 * Turns optional page number, size and sort settings into a MyBatis-Plus Page. A missing or
 * non-positive page number becomes 1 and a missing size becomes Integer.MAX_VALUE. A non-blank
 * sort column is sanitized, converted to underscore case and added as the single order item.
 */
package com.elneza.wp.mybatis.core.page;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.common.core.utils.sql.DelimiterUtils;
import com.elneza.wp.common.core.utils.StringUtil;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

@Data
public class PageQuery implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer pageSize;
    private Integer pageNum;

    private String orderByColumn;
    private Boolean isAsc;

    public static final int DEFAULT_PAGE_NUM = 1;
    /**
     * With this default, a query without a size fits every row on one page.
     */
    public static final int DEFAULT_PAGE_SIZE = Integer.MAX_VALUE;

    public <T> Page<T> build() {
        Integer pageNumValue = ObjectUtil.defaultIfNull(getPageNum(), DEFAULT_PAGE_NUM);
        Integer pageSizeValue = ObjectUtil.defaultIfNull(getPageSize(), DEFAULT_PAGE_SIZE);
        // Only the page number is corrected; a zero or negative size goes to Page unchanged.
        if (pageNumValue <= 0) {
            pageNumValue = DEFAULT_PAGE_NUM;
        }
        Page<T> pag = new Page<>(pageNumValue, pageSizeValue);
        OrderItem orderItem = buildOrderItem();
        if (Objects.nonNull(orderItem)) {
            pag.addOrder(orderItem);
        }
        return pag;
    }

    private OrderItem buildOrderItem() {
        if (StringUtil.isNotBlank(orderByColumn)) {
            String orderBy = StringUtil.toUnderscoreCase(DelimiterUtils.sanitizeColumn(orderByColumn));
            // A null isAsc sorts ascending; only an explicit false sorts descending.
            return !Boolean.FALSE.equals(isAsc) ? OrderItem.asc(orderBy) : OrderItem.desc(orderBy);
        }
        return null;
    }
}
