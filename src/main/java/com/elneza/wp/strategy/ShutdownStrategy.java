package com.elneza.wp.strategy;

import com.elneza.wp.bean.dto.shutdown.ShutdownDo;

import org.springframework.web.multipart.MultipartFile;

/**
 * @Description 断电策略
 */

public interface ShutdownStrategy {
    /**
     * 执行断电操作
     *
     * @param shutdownDo 远程断电参数
     */
    void logDelayedShutdown(ShutdownDo shutdownDo);


    /**
     * 执行断电测试操作
     *
     * @param shutdownDo 远程断电参数
     * @param file 生成的文件
     */
    void logImmediateShutdown(ShutdownDo shutdownDo, MultipartFile file);
}
