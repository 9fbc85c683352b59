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

/**
 * Generic base class communication protocol acquisition client
 */
@Slf4j
public abstract class BasePollingClient extends Client<PollingConfig> implements Physical {

	protected ChannelBase channel;
	protected AssetDeviceDao deviceDao;
	protected DeviceData deviceData;
	protected BasePollingHandler basePollingHandler;

	/** Constructor **/
	public BasePollingClient(ChannelBase channel, PollingConfig config) {
		super(config);
		this.channel = channel;

		// Look up already buffered device data for the configured device
		this.deviceData = DataBuffer.getDeviceDataById(config.getDeviceDao().getId());

		// In case of pre-set devices, which has its deviceData has been generated and stored before this function call
		if (deviceData != null) {
			// When the buffer already holds data for this id, the buffered device object wins and
			// is written back into the config. The config, this client and the buffer then share
			// one device object.
			this.deviceDao = deviceData.getAssetDeviceDao();
			// reset deviceDao in the config to the buffered one
			config.setDeviceDao(deviceDao);
		} else {
			deviceDao = config.getDeviceDao();
			// The new DeviceData is stored in the buffer, so a later client for the same id reuses
			// it instead of building a second one.
			deviceData = new DeviceData(deviceDao);
			DataBuffer.setDeviceData(deviceData);
		}

		// Register with Comms
		Comms.getInstance().addPhysical(this);
	}

	/** In case of any port initial sequence required **/
	@Override
	protected void performStartup() throws ClientExecutionException {
		try {
			channel.connect();
			log.info("Started: " + config.toString());
		} catch (ConnectionException e) {
			throw new ClientExecutionException(e);
		}
	}

	/** Endless loop of sending commands and receiving responses **/
	@Override
	protected void performCall() {
		synchronized (this) {
			// Only STARTUP is promoted. If another state was set before the thread got here, it is
			// kept, and the loop below may not run at all.
			if (threadState == ThreadState.STARTUP) {
				threadState = ThreadState.RUNNING;
			}
		}

		// The loop keeps going while suspended, so resume() can restart sending without restarting
		// the thread.
		while (threadState == ThreadState.RUNNING || threadState == ThreadState.SUSPENDING || threadState == ThreadState.SUSPENDED) {
			// Get commands, translate and send
			try {
				if (threadState == ThreadState.RUNNING) {
					basePollingHandler.sendOneCycleCommands();
				}
			} catch (Exception e) {
				// A failed cycle is logged and the loop goes on; one exception never ends polling.
				e.printStackTrace();
				log.error(channel.getConfig().getDistinguisher() + "sendOneCycleCommands error:" + e.getMessage());
			}

			// Shutdown if asked
			if (threadState == ThreadState.SHUTDOWN) {
				break;
			}

			// Suspending status leads to suspended status in next loop
			synchronized (this) {
				if (threadState == ThreadState.SUSPENDING) {
					// SUSPENDING becomes SUSPENDED only after the current cycle has finished.
					// suspend() waits for this.
					threadState = ThreadState.SUSPENDED;
				}
			}

			// Suspend in idle in 1sec
			ThreadUtil.safeSleep(1000);
		}

		// Shutdown and return to idle
		performShutdown();
		// The channel is disconnected before the state reads IDLE.
		threadState = ThreadState.IDLE;
	}

	@Override
	protected void performShutdown() {
		// Disconnect
		channel.disconnect();
	}

	/**
	 * Set suspend signal from the outer caller, and wait for the client ready to suspend.
	 */
	public void suspend() {
		// Only suspending from running
		if (threadState != ThreadState.RUNNING) {
			return;
		}

		// Ask to suspend
		threadState = ThreadState.SUSPENDING;

		// Wait for real suspended, with max time 5 seconds
		long startTime = System.currentTimeMillis();
		// This waits at most 5000 ms. On timeout it returns with the state still SUSPENDING, so a
		// cycle may still be in progress.
		while ((System.currentTimeMillis() - startTime) < 5000 && threadState != ThreadState.SUSPENDED) {
			// Suspend in idle in 100ms
			ThreadUtil.safeSleep(100);
		}
	}

	/**
	 * Resume the polling if it's waiting or pending
	 */
	public void resume() {
		// Only need to resume when it's waiting or pending
		synchronized (this) {
			if (threadState == ThreadState.SUSPENDING || threadState == ThreadState.SUSPENDED) {

				threadState = ThreadState.RUNNING;
			}
		}
	}

	/**
	 * 
	 * @return the channel
	 */
	public ChannelBase getChannel() {
		return channel;
	}

	public BasePollingHandler getBasePollingHandler() {
		return basePollingHandler;
	}

}
