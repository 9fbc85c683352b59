/*
 * Forest HTTP client declaring two JSON POST calls whose endpoint URL the caller supplies; both
 * send a lang header and return raw maps.
 */
package com.elneza.wp.rest.api.sps;

import com.dtflys.forest.annotation.Headers;
import com.dtflys.forest.annotation.JSONBody;
import com.dtflys.forest.annotation.Post;
import com.dtflys.forest.annotation.Var;
import com.elneza.wp.rest.model.sps.LoginSpsDto;
import com.elneza.wp.rest.model.sps.SetSpsMessage;

import java.util.Map;

public interface SpsApi {
    /**
     * Identifies the caller through the invokeApi header carrying clientId; this call sends no
     * Authorization header.
     */
    @Post("{requestUrl}")
    @Headers({"lang: {lang}", "invokeApi: {clientId}"})
    Map loginSps(@Var("lang") String lang, @Var("clientId") String clientId, @Var("requestUrl") String requestUrl, @JSONBody LoginSpsDto dto);

    /**
     * The token is placed in the Authorization header unchanged.
     */
    @Post("{requestUrl}")
    @Headers({"Authorization: {token}", "lang: {lang}"})
    Map setSps(@Var("requestUrl") String requestUrl, @Var("token") String token, @Var("lang") String lang, @JSONBody SetSpsMessage dto);
}
