/*
 * Runs one polling thread for a single device. The constructor binds the client to the device's
 * shared DeviceData entry in DataBuffer and registers it with the Comms singleton. A subclass
 * supplies the protocol handler. performStartup connects the channel. performCall then drives a
 * state loop that asks the handler for one command cycle about once a second while RUNNING.
 * suspend and resume move that loop between RUNNING, SUSPENDING and SUSPENDED. When the state
 * leaves those three, the channel is disconnected and the state ends at IDLE.
 */
package com.elneza.wp.comms.polling;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.handler.BasePollingHandler;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class BasePollingClient extends Client<PollingConfig> implements Physical {
    protected ChannelBase channel;
    protected AssetDeviceDao deviceDao;
    protected DeviceData deviceData;
    /**
     * Set by each subclass constructor after super returns; performCall uses it on every RUNNING
     * pass, and getBasePollingHandler exposes it to callers.
     */
    protected BasePollingHandler basePollingHandler;

    public BasePollingClient(ChannelBase channel, PollingConfig config) {
        super(config);
        this.channel = channel;
        // Reuses the DeviceData already buffered for this device id and points the config at its
        // AssetDeviceDao, so the config, this client and DataBuffer share one device object;
        // otherwise a new entry is made and stored.
        this.deviceData = DataBuffer.getDeviceDataById(config.getDeviceDao().getId());
        if (this.deviceData != null) {
            this.deviceDao = this.deviceData.getAssetDeviceDao();
            config.setDeviceDao(this.deviceDao);
        } else {
            this.deviceDao = config.getDeviceDao();
            this.deviceData = new DeviceData(deviceDao);
            DataBuffer.setDeviceData(this.deviceData);
        }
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
                // A client that has just been started enters RUNNING here, under the same lock
                // that resume and the SUSPENDING check use.
                if (state == State.STARTUP) {
                    state = State.RUNNING;
                }
            }
            // Any other state, including SHUTDOWN, ends the loop and leads to disconnect and IDLE
            // below.
            while (state == State.RUNNING || state == State.SUSPENDING || state == State.SUSPENDED) {
                try {
                // A failed cycle is only logged, so one bad exchange does not stop polling of the
                // device.
                if (state == State.RUNNING) {
                    //发送数据
                    basePollingHandler.sendOneCycleCommands();
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error(channel.getConfig().getDistinguisher() + "sendOneCycleCommands error:" + e.getMessage());
                }
                // Leaves at once on SHUTDOWN instead of first sleeping a second.
                if (state == State.SHUTDOWN) {
                    break;
                }

                synchronized (this) {
                    // Confirms a pending suspend only after the current cycle has returned;
                    // suspend() waits for this SUSPENDED mark.
                    if (state == State.SUSPENDING) {
                        state = State.SUSPENDED;
                    }
                }
                //这个表示一秒查询一轮
                ThreadUtil.safeSleep(1000L);
            }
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

        // Waits up to 5000 ms, checking every 100 ms, for the loop to confirm. If a cycle needs
        // 300 ms more, this returns after about 300 to 400 ms. If no confirmation comes within 5
        // s, it returns with the state still SUSPENDING.
        state = State.SUSPENDING;
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime < 5000 && state != State.SUSPENDED) {
            ThreadUtil.safeSleep(100L);
        }
    }

    public void resume() {
        synchronized (this) {
            // Both a pending and a confirmed suspend are cancelled; the loop sends again on its
            // next pass, at most about one second later.
            if (state == State.SUSPENDING || state == State.SUSPENDED) {
                state = State.RUNNING;
            }
        }
    }

    public ChannelBase getChannel() {
        return channel;
    }

    public BasePollingHandler getBasePollingHandler() {
        return basePollingHandler;
    }

    public State getPollingState() {
        return state;
    }

}
