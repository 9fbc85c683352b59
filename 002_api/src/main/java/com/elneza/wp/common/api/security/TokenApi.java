/*
 * Declares how a request's token is read, resolved to or removed from its login user, checked with
 * valify, and used for logout.
 */
package com.elneza.wp.common.api.security;

import com.elneza.wp.common.api.model.LoginUser;

import jakarta.servlet.http.HttpServletRequest;

public interface TokenApi {
    public String getToken(HttpServletRequest request);

    public LoginUser getLoginUser(String token);

    public void delLoginUser(String token);

    public void doLogOut(HttpServletRequest request);

    public boolean valify(String token);
}
