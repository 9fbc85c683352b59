/*
 * Answers requests from users who are not authenticated by writing a 403 error that carries the
 * authentication exception's message.
 */
package com.elneza.wp.common.security.core.handler;

import com.elneza.wp.common.core.utils.ServletUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * The implement the AuthenticationEntryPoint.  It is used to continue a exception
 * when an unauthenticated user attempts to access a protected URL.
 *
 */
public class UnauthorizedEntryPoint implements AuthenticationEntryPoint {

	/**
	 * Handler the exception of AuthenticationException.
	 *
	 * @param request request
	 * @param response response
	 * @param authException exceptions
	 * @throws IOException possible exception.
	 */
	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response,
						 AuthenticationException authException) throws IOException {
		// The status is 403 rather than 401, so clients get the same code for a missing login as
		// the access-denied handler gives for missing permission.
		ServletUtils.respondWith403Error(request, response, authException.getMessage());
	}

}
