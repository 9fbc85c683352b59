/*
 * Builds a MyBatis-Plus Page from a PageQuery that has only a sort column, and checks the single
 * order item. The camel-case field areaName becomes the column area_name, and with no direction
 * set the order is ascending.
 */
package com.elneza.wp.mybatis.core.page;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.junit.jupiter.api.Test;

/** The ORDER BY item that a paged request's sort parameters give. */
class PageQueryTest {

    @Test
    void sortColumnWithoutDirectionSortsAscending() {
        PageQuery query = new PageQuery();
        query.setOrderByColumn("areaName");

        Page<Object> page = query.build();

        assertThat(page.orders()).singleElement()
                .satisfies(order -> assertThat(order.getColumn()).isEqualTo("area_name"))
                .satisfies(order -> assertThat(order.isAsc()).isTrue());
    }
}
