/*
 * Builds Agora chat user tokens from the configured app id and certificate, with a fixed lifetime.
 */
package com.drarenor.athena.ania.token.userToken.service;

import com.drarenor.athena.ania.common.AgoraConstant;
import com.drarenor.athena.ania.env.EnvProperties;
import io.agora.chat.ChatTokenBuilder2;
import com.drarenor.athena.appcore.exception.BusinessException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AgoraUserTokenService {

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private ChatTokenBuilder2 builder;

    /**
     * 获取 userToken
     */
    public String buildUserToken(String userId){
        // Only null or "" is rejected; a whitespace-only id still gets a token.
        if(StringUtils.isEmpty(userId)){
            throw BusinessException.create("userId is null");
        }
        // Each call makes a new token valid for AGORA_USER_TOKEN_SECONDS; nothing is cached.
        return builder.buildUserToken(envProperties.getAgoraAppId(),
                envProperties.getAgoraAppCertificate(), userId, AgoraConstant.AGORA_USER_TOKEN_SECONDS);
    }

}
