/*
 * Polls over one channel without a per-device DataBuffer entry; the subclass itself implements
 * sendOneCycleCommands through PollingHandler. Startup connects the channel. The same RUNNING,
 * SUSPENDING and SUSPENDED loop as BasePollingClient runs one cycle about every second. Leaving
 * the loop disconnects the channel and sets IDLE.
 */
package com.elneza.wp.comms.polling;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.handler.PollingHandler;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class MultiDevicePollingClient extends Client<PollingConfig> implements Physical, PollingHandler {
    private ChannelBase channel;

    public MultiDevicePollingClient(ChannelBase channel, PollingConfig config) {
        super(config);
        this.channel = channel;
        // Registration happens at construction, so the client is known to Comms before startup
        // connects the channel.
        Comms.getInstance().addPhysical(this);
    }

    @Override
    protected void performStartup() throws ClientExecutionException {
        try {
            channel.connect();

            log.info("Started: " + config.toString());
        } catch (ConnectionException e) {
            throw new ClientExecutionException(e);
        }
    }

    @Override
    protected void performCall() {

        synchronized (this) {
            // A freshly started client becomes RUNNING under the lock shared with resume.
            if (state == State.STARTUP) {
                state = State.RUNNING;
            }
        }
        while (state == State.RUNNING || state == State.SUSPENDING || state == State.SUSPENDED) {
            try {
                // An exception from a cycle is logged and polling goes on with the next pass.
                if (state == State.RUNNING) {
                    //发送数据
                    sendOneCycleCommands();
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.error(channel.getConfig().getDistinguisher() + "sendOneCycleCommands error:" + e.getMessage());
            }
            // SHUTDOWN exits before the one-second sleep, so disconnect starts at once.
            if (state == State.SHUTDOWN) {
                break;
            }

            synchronized (this) {
                // Marks the suspend as done only once the running cycle has finished, which is
                // what suspend() waits for.
                if (state == State.SUSPENDING) {
                    state = State.SUSPENDED;
                }
            }
            //这个表示一秒查询一轮
            ThreadUtil.safeSleep(1000L);
        }
        // Runs for every way out of the loop, so the channel is disconnected before the state
        // reads IDLE.
        performShutdown();
        state = State.IDLE;

    }


    @Override
    protected void performShutdown() {
        channel.disconnect();
    }

    public void suspend() {
        if (state != State.RUNNING) {
            return;
        }

        state = State.SUSPENDING;
        long startTime = System.currentTimeMillis();
        // Polls every 100 ms for up to 5000 ms; it returns early once the loop sets SUSPENDED, or
        // after the timeout with the state possibly still SUSPENDING.
        while (System.currentTimeMillis() - startTime < 5000 && state != State.SUSPENDED) {
            ThreadUtil.safeSleep(100L);
        }
    }

    public void resume() {
        synchronized (this) {
            // Cancels both a pending and a confirmed suspend; sending resumes on the loop's next
            // pass.
            if (state == State.SUSPENDING || state == State.SUSPENDED) {
                state = State.RUNNING;
            }
        }
    }

    public ChannelBase getChannel() {
        return channel;
    }

}
