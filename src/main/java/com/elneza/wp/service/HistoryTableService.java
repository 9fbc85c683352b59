/*
 * Declares a single operation that creates a split table under a given name.
 */
package com.elneza.wp.service;

public interface HistoryTableService {




    /**
     * 创建分表
     * @param tableName
     */
    void createTable(String tableName);


}
