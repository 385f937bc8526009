/*
 * Moves user identity between DWServiceContext and a UserProfile. A token can be verified through
 * the tokenService bean, and the resulting profile map is stored in the context together with the
 * token. A UserProfile can be written back into the context as a JSON map. getUserProfile reads
 * fixed keys from the context's profile map into a new UserProfile. getUserProfile(String) chains
 * verifying, storing and reading, so the context must accept writes where it is called.
 */
package com.drarenor.athena.bpm.common.security;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.bpm.common.util.JsonUtils;
import com.drarenor.athena.bpm.common.util.SpringContextUtil;
import com.drarenor.gateway.token.TokenService;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class SecurityUtil {
    /**
     * These are the map keys that getUserProfile reads from the context profile.
     */
    public static final String USER_SID = "userSid";
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String TENANT_SID = "tenantSid";
    public static final String TENANT_ID = "tenantId";
    public static final String TENANT_NAME = "tenantName";

    /**
     * 获取DW平台MAP对象的Profile
     * @return 用户上下文中的Profile
     */
    public static Map<String, Object> getProfile(){
        return DWServiceContext.getContext().getProfile();
    }

    /**
     * 封装DW UserProfile对象
     * @return 用户信息
     */
    public static UserProfile getUserProfile(){
        UserProfile userProfile = new UserProfile();
        Map<String, Object> profile = SecurityUtil.getProfile();
        // MapUtils.getLongValue yields 0 when a key is missing or its value cannot be converted,
        // and getString yields null, so an empty profile gives zero sids and null ids and names.
        userProfile.setUserSid(MapUtils.getLongValue(profile, USER_SID));
        userProfile.setUserId(MapUtils.getString(profile, USER_ID));
        userProfile.setUserName(MapUtils.getString(profile, USER_NAME));
        userProfile.setTenantSid(MapUtils.getLongValue(profile, TENANT_SID));
        userProfile.setTenantId(MapUtils.getString(profile, TENANT_ID));
        userProfile.setTenantName(MapUtils.getString(profile, TENANT_NAME));
        userProfile.setToken(DWServiceContext.getContext().getToken());
        return userProfile;
    }

    /**
     * 验证token信息
     *
     * @param token 鉴权字符串
     * @throws DWException 验证失败
     */
    public static void userContextHandler(String token) throws DWException {
        // Any failure here, including a missing bean or a rejected token, is wrapped in a
        // DWException with code PTM_500 and the original cause.
        try {
            TokenService tokenService = SpringContextUtil.getBean("tokenService",
                    TokenService.class);
            userContextHandler(token, tokenService.verifyIamToken(token));
        } catch (Exception e) {
            throw new DWException("PTM_500", " tokenService.verifyIamToken failure !", e);
        }
    }

    /**
     * 用户信息存至用户上下文中
     * @param token 鉴权字符串
     * @param profile 用户信息
     */
    public static void userContextHandler(String token, Map<String,Object> profile){
        //存入用户信息
        DWServiceContext.getContext().setToken(token);
        DWServiceContext.getContext().setProfile(profile);
    }

    /**
     * 用户信息存至用户上下文中
     * @param userProfile 用户信息
     */
    public static void userContextHandler(UserProfile userProfile){
        //存入用户信息
        DWServiceContext.getContext().setToken(userProfile.getToken());
        // The profile is round-tripped through JSON into a fastjson JSONObject, which is a Map, so
        // getUserProfile can read the fields back by key.
        JSONObject jsonObject = JSONObject.parseObject(JsonUtils.toJson(userProfile));
        DWServiceContext.getContext().setProfile(jsonObject);
    }

    /**
     * 验证token并获取UserProfile
     * @param token 鉴权字符串
     * @return 用户信息
     */
    public static UserProfile getUserProfile(String token) throws DWException {
        // The verified token's profile is put into the service context and read back from it.
        SecurityUtil.userContextHandler(token);
        // This reads the context that was just written; if verification threw, this line is not
        // reached.
        return SecurityUtil.getUserProfile();
    }
}
