package com.elneza.wp.bean.event.user;

import com.elneza.wp.common.api.model.LoginUser;

import lombok.Data;

/**
 * event to squeeze out certain tokenId of user
 */
@Data
public class TokenSqueezeOutEvent {
    private String userId;
    private String tokenId;
    private LoginUser logoutUser;
    /**
     * Primitive long, so it reads as 0 when unset and is never null.
     */
    private long timekey;
}
