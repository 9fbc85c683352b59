/*
 * Wraps a payload with an expiry time in epoch milliseconds so it can be used as a Delayed
 * element; both readiness and ordering come from the time left until expiry.
 */
package com.elneza.wp.bean.model;

import java.time.LocalDateTime;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ItemDelayed<T> implements Delayed {

    private Long dataId;

    private long startTimekey;

    private long expireTimekey;

    private LocalDateTime createTime;

    private T data;

    public ItemDelayed(Long dataId, long startTimekey, long secondsDelay) {
        this.dataId = dataId;
        this.startTimekey = startTimekey;
        // Seconds are scaled to milliseconds, e.g. start 1000 with a 5 second delay expires at
        // 6000.
        this.expireTimekey = this.startTimekey + secondsDelay * 1000;
        this.createTime = LocalDateTime.now();
    }

    public int compareDelay(Delayed o) {
        return Long.compare(this.getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public long getDelay(TimeUnit unit) {

        // Goes to zero or below once the expiry time passes, which marks the item as due.
        return unit.convert(expireTimekey - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        return this.compareDelay(o);
    }
}
