package com.elneza.wp.strategy.impl.shutdown;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 虚拟机关机保护 strategy
 */
@Slf4j
@Service
public class VmShutdownStrategyImpl extends AbstractShutdownStrategyImpl {
}
