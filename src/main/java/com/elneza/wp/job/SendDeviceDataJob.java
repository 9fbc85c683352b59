/*
 * Scheduled job handler that only delegates to RemoteSpsManager.sendDeviceDataToConnectedSps,
 * returning that call's string as the job result without reading any of its arguments.
 */
package com.elneza.wp.job;

import com.elneza.wp.businessService.RemoteSpsManager;
import com.elneza.wp.common.quartz.core.handler.JobHandler;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@Component
public class SendDeviceDataJob implements JobHandler {
    private final RemoteSpsManager spsManager;

    @Override
    public String execute(String param, String jobLogId, String jobId) {
        return spsManager.sendDeviceDataToConnectedSps();
    }

}
