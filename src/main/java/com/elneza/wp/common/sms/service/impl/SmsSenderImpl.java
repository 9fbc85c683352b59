/*
 * Sends SMS through one shared modem service, either directly for the caller or by queuing tasks
 * for one background worker. Two volatile flags, changed under this object's lock, keep a
 * synchronous send from starting while the worker runs, and make the worker wait while a
 * synchronous send runs. Each send gets a clone of the stored properties.
 */
package com.elneza.wp.common.sms.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.sms.listener.SmsSendListener;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.model.SmsSendInfo;
import com.elneza.wp.common.sms.model.SendTask;
import com.elneza.wp.common.sms.service.SmsSender;

import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;

import lombok.Data;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 短信发送对外主入口
 */
@Service
@RequiredArgsConstructor
public class SmsSenderImpl implements SmsSender {

    /**
     * Null until setProperties is first called; both send paths return
     * SMS_MODEM_PORT_NOT_CONFIGURED while it is null.
     */
    private SmsProperties smsProperties;

    private volatile boolean syncTaskInProgress = false;

    private volatile boolean asyncTaskInProgress = false;

    private ArrayBlockingQueue<SendTask> asyncTasks = new ArrayBlockingQueue<>(128);

    private final SmsSendService smsSendService;

    //设置短信参数
    @Override
    public void setProperties(SmsProperties smsProperties) {
        // Later calls copy into the same instance rather than replacing it.
        if (Objects.isNull(this.smsProperties)) {
            this.smsProperties = new SmsProperties();
        }
        BeanUtil.copyProperties(smsProperties, this.smsProperties);
    }

    /**
     * 短信同步任务 ，主动获取执行结果
     *
     * @param smsSendInfo 短信发送信息
     * @return ResultCode   短信发送结果
     */
    @Override
    public ResultCode send(SmsSendInfo smsSendInfo) {
        // The check and the set happen in one locked step, so two callers cannot both pass.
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
        // 发送短信
        try {
            // The clone keeps a concurrent setProperties from changing settings mid-send.
            return smsSendService.sendSms(smsProperties.clone(), smsSendInfo);
        } finally {
            syncTaskInProgress = false;
        }
    }

    /**
     * 短信异步任务
     *
     * @param smsSendInfo 短信发送相关信息
     * @param smsListener 短信发送结果监听者
     */
    @Override
    public void sendAsync(SmsSendInfo smsSendInfo, SmsSendListener smsListener) {
        SendTask task = new SendTask(smsSendInfo, smsListener);
        try {
            // Blocks while 128 tasks are queued, outside the lock that the worker needs to go on.
            asyncTasks.put(task);
            // Shares the lock with hasPendingAsyncTask, so a task queued just after the worker
            // found the queue empty starts a new worker instead of being stranded.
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
                    // sendAsync does not check this flag, so a synchronous send may already be
                    // running; polling once a second waits it out.
                    if (syncTaskInProgress) {
                        ThreadUtil.safeSleep(1000);
                        continue;
                    }
                    SendTask smsTask = asyncTasks.take();
                    ResultCode result;
                    if (Objects.isNull(smsProperties)) {
                        result = ResultCode.SMS_MODEM_PORT_NOT_CONFIGURED;
                    } else {
                        // 发送短信
                         result = smsSendService.sendSms(smsProperties.clone(), smsTask.getSmsSendInfo());
                    }
                    // The listener runs on the worker thread; if it throws, the worker ends.
                    if (Objects.nonNull(smsTask.getListener())) {
                        //把发送结果返回监听器
                        smsTask.getListener().onCompleted(result);
                    }
                }
                finished = true;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } finally {
                // On normal exit hasPendingAsyncTask already cleared the flag; this covers
                // exceptions so a later sendAsync can start a new worker.
                if (!finished) {
                    synchronized (SmsSenderImpl.this) {
                        asyncTaskInProgress = false;
                    }
                }
            }
        }
    }
}
