/*
 * Declares how a request's token is read, resolved to or removed from its login user, checked with
 * verifyToken, and used for logout.
 */
package com.elneza.wp.common.api.auth;

import com.elneza.wp.common.api.model.LoginUser;

import jakarta.servlet.http.HttpServletRequest;

public interface TokenApi {
    public String getToken(HttpServletRequest request);

    public LoginUser getLoginUser(String token);

    public void removeToken(String token);

    public void logout(HttpServletRequest request);

    public boolean verifyToken(String token);
}
