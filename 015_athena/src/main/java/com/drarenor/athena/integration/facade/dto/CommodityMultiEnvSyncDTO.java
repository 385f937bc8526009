package com.drarenor.athena.integration.facade.dto;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.config.AssemblyProp.EnvConfig;

import java.util.List;

import lombok.Data;

/**
 * 多区域应用开放API响应对象
 *
 */
@Data
public class CommodityMultiEnvSyncDTO {

    /**
     * iam应用id
     */
    private Long appSid;

    /**
     * 区域域名对象
     */
    private EnvConfig envConfig;

    /**
     * iam token
     */
    private String token;

    /**
     * 构建多区域响应对象
     * @param gmcDomain 已知区域（仅当前配置开始区域）
     * @param iamToken 认证token
     * @return 区域调用对象集合
     */
    public static List<CommodityMultiEnvSyncDTO> buildList(String gmcDomain, String iamToken) {
        return buildList(gmcDomain, iamToken, null);
    }

    /**
     * 构建多区域响应对象
     * @param gmcDomain 已知gmc区域（仅当前配置开始区域）
     * @param iamToken 认证token
     * @param appId 应用id
     * @return 区域调用对象集合
     */
    public static List<CommodityMultiEnvSyncDTO> buildList(String gmcDomain, String iamToken, Long appId) {
        // 仅构建当前配置区域的单个对象
        EnvConfig envConfig = new EnvConfig();
        envConfig.setGmcDomain(gmcDomain);
        CommodityMultiEnvSyncDTO appResponse = new CommodityMultiEnvSyncDTO();
        appResponse.setAppSid(appId);
        appResponse.setEnvConfig(envConfig);
        appResponse.setToken(iamToken);

        // The returned list can be modified, which matters if callers add further regions.
        return CollUtil.newArrayList(appResponse);
    }

}
