/*
 * Runs before each outgoing RestTemplate call. When the configured supplier is AGORA and Redis
 * holds no app token, it builds one from the Agora app id and certificate and stores it. The
 * request is then executed unchanged.
 */
package com.drarenor.athena.ania.token.appToken;

import com.drarenor.athena.ania.common.AgoraConstant;
import com.drarenor.athena.ania.common.enums.SupplierTypeEnum;
import com.drarenor.athena.ania.env.EnvProperties;
import io.agora.chat.ChatTokenBuilder2;
import com.drarenor.athena.ania.util.RedisUtils;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class AgoraClientHttpRequestInterceptor implements ClientHttpRequestInterceptor {

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private ChatTokenBuilder2 chatTokenBuilder;


    @Override
    public ClientHttpResponse intercept(HttpRequest httpRequest, byte[] bytes,
                                        ClientHttpRequestExecution clientHttpRequestExecution)
            throws IOException {
        // The constant is compared first, so a null supplier type just skips token handling.
        if(SupplierTypeEnum.AGORA.getValue().equals(envProperties.getSupplierType())){
            if(!RedisUtils.hasAppTokenKey()){
                // The token lives for AGORA_APP_TOKEN_SECONDS; once the Redis key is gone, the
                // next request rebuilds it.
                String appToken = chatTokenBuilder.buildAppToken(envProperties.getAgoraAppId(),
                        envProperties.getAgoraAppCertificate(),
                        AgoraConstant.AGORA_APP_TOKEN_SECONDS);
                RedisUtils.insertAppToken(appToken);
            }
        }
        // This interceptor only stores the token and never adds it to the request headers or body.
        return clientHttpRequestExecution.execute(httpRequest, bytes);
    }
}
