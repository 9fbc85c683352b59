/*
 * Polls a device over one shared ChannelBase on the client's own thread. The constructor registers
 * the client with Comms, and performStartup connects the channel. performCall then runs one
 * command cycle per second until threadState leaves RUNNING, SUSPENDING and SUSPENDED, and ends by
 * disconnecting and setting IDLE. Other threads call suspend and resume, which only write
 * threadState, and the loop reads that field on each pass.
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
        // Registering here makes the client findable through Comms as soon as it is built, before
        // startup has connected the channel.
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
            // Only STARTUP is promoted, so a suspend or shutdown requested before the loop starts
            // is not overwritten.
            if (threadState == ThreadState.STARTUP) {
                threadState = ThreadState.RUNNING;
            }
        }

        while (true) {

            // Any other state, such as SHUTDOWN, ends polling.
            if (threadState != ThreadState.RUNNING && threadState != ThreadState.SUSPENDING && threadState != ThreadState.SUSPENDED) {
                break;
            }

            try {
                if (threadState == ThreadState.RUNNING) {
                    sendOneCycleCommands();
                }
            } catch (Exception e) {
                log.error(channel.getConfig().getDistinguisher() + "sendOneCycleCommands error.", e);
            }
            if (threadState == ThreadState.SHUTDOWN) {
                break;
            }

            // Suspension is acknowledged only after the current cycle has finished, and suspend()
            // waits for that acknowledgement.
            synchronized (this) {
                if (threadState == ThreadState.SUSPENDING) {
                    threadState = ThreadState.SUSPENDED;
                }
            }
            ThreadUtil.safeSleep(1000);
        }

        // Setting IDLE after the disconnect lets callers that wait for IDLE know the channel is
        // already closed.
        performShutdown();
        threadState = ThreadState.IDLE;
    }

    @Override
    protected void performShutdown() {
        channel.disconnect();
    }


    public void suspend () {
        if (threadState != ThreadState.RUNNING) {
            // nothing more needs to be done.
            return;
        }

        threadState = ThreadState.SUSPENDING;

        // The caller waits at most 5000 ms, checking every 100 ms, and returns even if the loop
        // never reaches SUSPENDED.
        long startTime = System.currentTimeMillis();
        while (((System.currentTimeMillis() - startTime < 5000)
                && (threadState != ThreadState.SUSPENDED))) {
            // Let the thread run to completion
            ThreadUtil.safeSleep(100);
        }
    }

    public void resume () {
        synchronized (this) {
            if (threadState == ThreadState.SUSPENDING || threadState == ThreadState.SUSPENDED) {
                threadState = ThreadState.RUNNING;
            }
        }
    }

    public ChannelBase getChannel() {
        return channel;
    }
}
