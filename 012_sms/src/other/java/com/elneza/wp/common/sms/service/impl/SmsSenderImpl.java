/*
 * Lets callers send SMS synchronously or through a queue while keeping the two from overlapping.
 * sendSync refuses to start while any send is running. Queued tasks are drained one at a time by a
 * single worker that waits out a sync send. Two volatile flags, set under this object's lock,
 * record what is running, and every send gets smsProperties.clone().
 */
package com.elneza.wp.common.sms.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.sms.listener.SmsSendListener;
import com.elneza.wp.common.sms.model.SendTask;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.model.SmsSendInfo;
import com.elneza.wp.common.sms.service.SmsSender;

import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;

import lombok.Data;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class SmsSenderImpl implements SmsSender {

    /**
     * Not final, so Lombok leaves it out of the constructor, and it stays null until
     * setProperties.
     */
    private SmsProperties smsProperties;

    private final SmsSendService smsSendService;

    private volatile boolean syncTaskInProgress = false;

    private volatile boolean asyncTaskInProgress = false;

    /**
     * Holds up to 128 waiting tasks; put blocks while the queue is full.
     */
    private ArrayBlockingQueue<SendTask> asyncTasks = new ArrayBlockingQueue<>(128);

    @Override
    public void setProperties(SmsProperties properties) {
        if (Objects.isNull(smsProperties)) {
            smsProperties = new SmsProperties();
        }
        BeanUtil.copyProperties(properties, smsProperties);
    }

    @Override
    public ResultCode sendSync(SmsSendInfo smsSendInfo) {

        // The check and the set happen under one lock, so of two racing callers only one gets
        // through.
        synchronized (this) {
            if (syncTaskInProgress || asyncTaskInProgress) {
                return ResultCode.SEND_TASK_IN_PROGRESS;
            }

            syncTaskInProgress = true;
        }
        if (Objects.isNull(smsProperties)) {
            syncTaskInProgress = false;
            return ResultCode.SMS_MODEM_PORT_NOT_CONFIGURED;
        }
        try {
            return smsSendService.sendSync(smsProperties.clone(), smsSendInfo);
        } finally {
            syncTaskInProgress = false;
        }
    }

    @Override
    public void sendAsync(SmsSendInfo smsSendInfo, SmsSendListener listener) {
        SendTask task = new SendTask(smsSendInfo, listener);

        try {
            // put may wait for room, so it runs outside the lock that the worker needs to go on.
            asyncTasks.put(task);
            // A worker starts only when none is running. Because hasPendingAsyncTask clears the
            // flag under the same lock, a task queued just after the worker's last check still
            // gets a new worker.
            synchronized (this) {
                if (!asyncTaskInProgress) {
                    asyncTaskInProgress = true;
                    VThreadUtils.start(new ExecuteAsyncTask());
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The empty check and the flag clear happen together under the lock, so sendAsync's start
     * check cannot miss a queued task.
     */
    private synchronized boolean hasPendingAsyncTask() {
        if (asyncTasks.isEmpty()) {
            asyncTaskInProgress = false;
            return false;
        }
        return true;
    }


    @Data
    public class ExecuteAsyncTask implements Runnable {

        @Override
        public void run() {
            boolean finished = false;
            try {
                while (hasPendingAsyncTask()) {
                    // Wait while a synchronous send holds the modem
                    if (syncTaskInProgress) {
                        ThreadUtil.safeSleep(1000);
                        continue;
                    }
                    // Does not block, because the queue was just seen non-empty and only the
                    // worker takes from it.
                    SendTask task = asyncTasks.take();
                    ResultCode resultCode = null;
                    if (Objects.isNull(smsProperties)) {
                        resultCode = ResultCode.SMS_MODEM_PORT_NOT_CONFIGURED;
                    } else {
                        resultCode = smsSendService.sendSync(smsProperties.clone(), task.getSmsSendInfo());
                    }

                    if (Objects.nonNull(task.getListener())) {
                        task.getListener().onCompleted(resultCode);
                    }
                }
                finished = true;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } finally {
                // After an exception the flag is still set, so it is cleared here and the next
                // sendAsync starts a fresh worker for the tasks still queued.
                if (!finished) {
                    synchronized (SmsSenderImpl.this) {
                        asyncTaskInProgress = false;
                    }
                }
            }
        }
    }
}
