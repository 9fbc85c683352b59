/*
 * Base for channels that add command-driven data reads, single-value writes and a check on whether
 * all held data has expired, on top of the common channel behaviour.
 */
package com.elneza.wp.comms.channel;

import brasanex.serial.xcp.XCPData;

public abstract class HidChannelBase<F extends ChannelConfig<F>> extends ChannelBase<F> {

    protected HidChannelBase(F config) {
        super(config);
    }

    public abstract int getData(int command, XCPData data);

    public abstract int setData(int command, int value);

    public abstract boolean expiredAllData();

}
