/*
 * Dispatches shutdown records to the ShutdownStrategy bean chosen by the record's shutdown type.
 * dispatch calls the strategy's logDelayedShutdown, while dispatchWithFile calls
 * logImmediateShutdown and passes the uploaded file along.
 */
package com.elneza.wp.strategy.context;

import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.strategy.ShutdownStrategy;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class ShutdownStrategyContext {

    /**
     * The map is keyed by Spring bean name, so getShutdownStrategyByValue must return a bean name.
     */
    private final Map<String, ShutdownStrategy> shutdownStrategyMap;


    public void dispatch(ShutdownDo shutdownDo) {
        shutdownStrategyMap.get(resolveStrategyKey(shutdownDo)).logDelayedShutdown(shutdownDo);
    }

    public void dispatchWithFile(ShutdownDo shutdownDo, MultipartFile file) {
        shutdownStrategyMap.get(resolveStrategyKey(shutdownDo)).logImmediateShutdown(shutdownDo, file);
    }

    /**
     * An unsupported type is logged with the shutdown ID and rejected with REMOTE_TYPE_NOT_SUPPORT
     * before either strategy method runs.
     */
    private String resolveStrategyKey(ShutdownDo shutdownDo) {
        String strategy = ShutdownType.getShutdownStrategyByValue(shutdownDo.getShutdownType());
        if (StringUtil.isBlank(strategy)) {
            log.info("shutdownType={},shutdownId={}", shutdownDo.getShutdownType(), shutdownDo.getShutdownId());
            throw new CustomException(ResultCode.REMOTE_TYPE_NOT_SUPPORT);
        }
        return strategy;
    }

}
