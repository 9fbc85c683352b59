/*
 * Forest HTTP client for NMC calls where the caller passes the full request URL as a variable, so
 * no endpoint is fixed here, and each response comes back as a raw Map.
 */
package com.elneza.wp.rest.api.nmc;

import com.dtflys.forest.annotation.Get;
import com.dtflys.forest.annotation.Headers;
import com.dtflys.forest.annotation.JSONBody;
import com.dtflys.forest.annotation.Post;
import com.dtflys.forest.annotation.Var;
import com.dtflys.forest.callback.OnError;
import com.elneza.wp.rest.model.nmc.ClientCertificate;
import com.elneza.wp.rest.model.nmc.MqttRegister;

import java.util.Map;

public interface NmcApi {

    /**
     * Posts the MQTT credentials as a JSON body.
     */
    @Post("{requestUrl}")
    Map mqttRegister(@Var("requestUrl") String requestUrl, @JSONBody MqttRegister dto);

    /**
     * Forest passes request errors to the supplied OnError callback instead of throwing them.
     */
    @Get("{requestUrl}")
    Map comm(@Var("requestUrl") String requestUrl, OnError onErrorFun);

    /**
     * The token is sent unchanged as the Authorization header, so any scheme prefix must already
     * be part of it.
     */
    @Post("{requestUrl}")
    @Headers("Authorization: {token}")
    Map uploadCertificate(@Var("requestUrl") String requestUrl, @Var("token") String token, @JSONBody ClientCertificate dto);

}
