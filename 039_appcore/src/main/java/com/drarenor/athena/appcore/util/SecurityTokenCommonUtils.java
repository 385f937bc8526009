/*
 * Turns a user's profile fields into a gateway security token, and turns such a token back into an
 * AuthoredUser. generateSecurityToken fills a profile map through generateProfileMap, can nest a
 * second user under "_currentUser", loads the map into the DWSecurityContext and signs it.
 * getAuthoredUserBySecurityToken parses a token and reads the same keys back, so the key names
 * written and read must stay in step.
 */
package com.drarenor.athena.appcore.util;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.gateway.service.permission.DWSecurityContext;
import com.drarenor.gateway.service.permission.DWSecurityToken;
import com.drarenor.gateway.service.permission.util.DWSecurityTokenUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SecurityToken生成工具類
 **/
public class SecurityTokenCommonUtils {

    private static final Logger log = LoggerFactory.getLogger(SecurityTokenCommonUtils.class);

    /**
     * 生成 SecurityToken
     *
     * @param appToken 應用Token
     * @param userToken 用戶Token
     */
    public static String generateSecurityToken(String appToken, String userToken, AuthoredUser authoredUser,AuthoredUser user) {
        Map<String, Object> profile = new HashMap<>();
        SecurityTokenCommonUtils.generateProfileMap(profile, authoredUser);
        // With a null user the token carries only the authored user's profile, with no
        // "_currentUser" entry.
        if(null != user){
            Map<String, Object> currentUser = new HashMap<>();
            SecurityTokenCommonUtils.generateProfileMap(currentUser, user);
            currentUser.put("userToken", user.getToken());
            profile.put("_currentUser", currentUser);
        }
        // The context comes from DWSecurityContext.getSecurityContext(), so the app token, profile
        // and verified flag are set on that returned instance before signing.
        DWSecurityContext context = DWSecurityContext.getSecurityContext();
        context.setAppToken(appToken);
        context.setProfile(profile);
        context.setTokenVerified();
        try {
            return DWSecurityTokenUtil.generateSecurityToken(context, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when signing throws, so callers get an empty string instead of an
        // exception.
        return "";
    }

    /**
     * Overwrites any existing values for these seven keys. Sids are stored as strings, for example
     * sid 42 becomes "42", and the parser turns them back with Long.parseLong.
     */
    public static void generateProfileMap(Map<String, Object> profile, AuthoredUser authoredUser) {
        profile.put("tenantId", authoredUser.getTenantId());
        profile.put("tenantName", authoredUser.getTenantName());
        profile.put("tenantSid", String.valueOf(authoredUser.getTenantSid()));
        profile.put("userId", authoredUser.getUserId());
        profile.put("userName", authoredUser.getUserName());
        profile.put("userSid", String.valueOf(authoredUser.getSid()));
        profile.put("version", authoredUser.getVersion());
    }

    public static AuthoredUser getAuthoredUserBySecurityToken(String securityToken) {
        try{
            DWSecurityToken dwSecurityToken = DWSecurityTokenUtil.parseSecurityToken(securityToken);

            // A token without a non-empty profile gives null rather than an empty user.
            if (dwSecurityToken != null && dwSecurityToken.getContext() != null && JaCollectionUtil.isNotEmpty(dwSecurityToken.getContext().getProfile())) {
                AuthoredUser authentication = new AuthoredUser();
                final Map<String, Object> profile = dwSecurityToken.getContext().getProfile();
                // tenantId, tenantName, userId and userName are read without checks, so if one is
                // missing the call throws, the catch block runs and the method returns null.
                // tenantSid, userSid and version are optional.
                authentication.setTenantId(profile.get("tenantId").toString());
                authentication.setTenantName(profile.get("tenantName").toString());
                if(profile.containsKey("tenantSid")){
                	authentication.setTenantSid(Long.parseLong(profile.get("tenantSid").toString()));
                }
                authentication.setUserId(profile.get("userId").toString());
                authentication.setUserName(profile.get("userName").toString());
                if(profile.containsKey("userSid")){
                	authentication.setSid(Long.parseLong(profile.get("userSid").toString()));
                }
                if (Objects.nonNull(profile.get("version"))) {
                    authentication.setVersion(profile.get("version").toString());
                }
                return authentication;
            }
            return null;
        }catch (Exception e){
            // Parse failures are logged and turned into null, so callers must handle a null user.
            log.error("信任链失败，使用标准的方式验证",e);
            return null;
        }
    }
}
