/*
 * Caches ThemeMapService.getMetadataTag results as JSON around each call. Arguments are read by
 * name into a comma-joined key of tenant, locale, activity code, resource id and relation ids. A
 * hit is decoded into a MetadataTagResult list. A miss runs the target and stores any non-null
 * result with no expiry argument.
 */
package com.drarenor.athena.uibot.support.thememap.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.param.req.TagRequest;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * ThemeMapService.getMetadataTag 的结果缓存
 */
@Aspect
@Component
public class TagCache {

    private static final Logger log = LoggerFactory.getLogger(TagCache.class);

    @Value("${uibot.cache.enable:true}")
    private boolean cacheEnable;

    @Autowired
    private CacheManager cacheManager;

    @Pointcut("execution(* com.drarenor.athena.uibot.support.thememap.service.ThemeMapService.getMetadataTag(..))")
    public void pointcut() {

    }

    @Around("pointcut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        // With uibot.cache.enable false (default true) the target runs directly, and no key is
        // built and the cache is not touched.
        if (!cacheEnable) {
            return joinPoint.proceed();
        }
        try {
            // args
            Object[] values = joinPoint.getArgs();
            String[] names = ((org.aspectj.lang.reflect.CodeSignature) joinPoint.getSignature()).getParameterNames();
            String local = "";
            TagRequest tagRequest = null;

            // Arguments are matched by parameter name, not position; a missing locale stays empty
            // and a missing tagRequest stays null.
            for (int i = 0; i < names.length; i++) {
                if ("locale".equals(names[i])) {
                    local = (String) values[i];
                }
                if ("tagRequest".equals(names[i])) {
                    tagRequest = (TagRequest) values[i];
                }
            }

            // Without a request, a relation id list or a resource id, the target method is never
            // invoked and an empty list is returned instead.
            if (tagRequest == null) {
                return new ArrayList<>();
            }
            List<String> relationIds = tagRequest.getRelationIds();
            String resourceId = tagRequest.getResourceId();
            String activityCode = tagRequest.getActivityCode();

            if (relationIds == null || StringUtils.isEmpty(resourceId)) {
                return new ArrayList<>();
            }

            // A null or empty locale becomes zh_CN, so both cases share one key.
            if (StringUtils.isEmpty(local)) {
                local = Locale.SIMPLIFIED_CHINESE.toString();
            }

            // Example: tenant t1, locale zh_CN, activity A, resource r and relation ids [x, y]
            // give t1,zh_CN,A,r,x,y once the tenant is prefixed; a null activity code appears as
            // the text null.
            String paraStr = local + ',' + activityCode + ',' + resourceId + ',' + StringUtils.join(relationIds, ',');

            if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
                String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
                paraStr = tenantId + "," + paraStr;
            }


            String json = (String) cacheManager.get("uibot:cache:", "ThemeMapService", "getMetadataTag",  paraStr);
            if (json != null) {
                return JsonUtils.jsonToObject(json, new TypeReference<List<MetadataTagResult>>(){});
            }

            Object result = joinPoint.proceed();

            if (result != null) {
                json = JsonUtils.objectToString(result);
                cacheManager.cache("uibot:cache:", "ThemeMapService", "getMetadataTag",  paraStr, json);
            }

            return result;
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

}
