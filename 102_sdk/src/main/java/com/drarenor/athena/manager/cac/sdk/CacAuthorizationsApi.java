/*
 * Builds CAC authorization requests: the service base address comes from configuration, gets a
 * path constant appended to it, and is sent with a user-id map, returning the typed
 * authorized-application result.
 */
package com.drarenor.athena.manager.cac.sdk;

import com.drarenor.athena.manager.cac.sdk.meta.constants.CacConstant;
import com.drarenor.athena.manager.cac.sdk.meta.dto.response.CacResultDTO;
import com.drarenor.athena.manager.cac.sdk.meta.dto.response.UserAppDTO;
import com.drarenor.athena.manager.common.util.DwAHttpUtil;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;

/**
 * 授权相关操作 Cac 接口
 */
public class CacAuthorizationsApi {

    /**
     * Reads the iam.cacUri setting on every call; because each path constant starts with a slash,
     * a base ending in a slash would yield a double slash.
     */
    private static String getCacUri() {
        return JaProperty.get("iam.cacUri");
    }

    /**
     * 获得指定用户被授权的应用列表
     */
    public static CacResultDTO<List<UserAppDTO>> qryUserAppByUserId(String userId) {
        String uri = getCacUri() + CacConstant.AUTHORIZATIONS_CURRENT_USER_APPS_BY_USER_ID;
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        // The same map goes in as second and last argument; its userId key matches the {userId}
        // placeholder in the path constant.
        return DwAHttpUtil.post(uri, param, new ParameterizedTypeReference<CacResultDTO<List<UserAppDTO>>>() {
        }, param);
    }
}
