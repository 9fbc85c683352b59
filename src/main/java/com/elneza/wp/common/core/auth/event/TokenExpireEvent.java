/*
 * Carries a token's key, typed payload, expiry values and cause; Lombok generates accessors and a
 * builder.
 */
package com.elneza.wp.common.core.auth.event;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class TokenExpireEvent<T> {

    private String key;

    private T data;

    private long expire;

    private long timekey;

    private String cause;

}
