/*
 * Carries one GMC call target: an environment config holding the GMC domain, the token to send,
 * and an optional application id. Both buildList overloads return a list with exactly one entry,
 * so callers that loop over it make one remote call.
 */
package com.drarenor.athena.integration.assembly.facade.dto;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.config.AssemblyProp;

import java.util.List;

import lombok.Data;

/**
 * 接口调用包装类
 */
@Data
public class CommodityMultiEnvSyncDTO {
    private Long appSid;
    private AssemblyProp.EnvConfig envConfig;
    private String token;

    /**
     * The appSid is passed as null, for update calls that do not need an application id.
     */
    public static List<CommodityMultiEnvSyncDTO> buildList(String gmcDomain, String iamToken) {
        return buildList(gmcDomain, iamToken, null);
    }

    public static List<CommodityMultiEnvSyncDTO> buildList(String gmcDomain, String iamToken, Long appSid) {
        // A new EnvConfig is built with only the GMC domain set, so any other EnvConfig fields
        // keep their defaults.
        AssemblyProp.EnvConfig envConfig = new AssemblyProp.EnvConfig();
        envConfig.setGmcDomain(gmcDomain);

        CommodityMultiEnvSyncDTO appResponse = new CommodityMultiEnvSyncDTO();
        appResponse.setAppSid(appSid);
        appResponse.setEnvConfig(envConfig);
        appResponse.setToken(iamToken);
        return CollUtil.newArrayList(appResponse);
    }
}
