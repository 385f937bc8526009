/*
 * Caches ThemeMapService.getProjectAction results as JSON for 30 minutes around each call. The key
 * joins tenant, page code, project id, locale and flag. A hit is decoded as a TmActivity, and a
 * miss runs the target and stores any non-null result. Errors from reading or writing the cache
 * are logged and skipped, while errors from the target are logged and rethrown.
 */
package com.drarenor.athena.uibot.support.thememap.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.fasterxml.jackson.core.type.TypeReference;

import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * ThemeMapService.getProjectAction 的结果缓存
 */
@Aspect
@Component
public class ThemeMapCache {

    private static final Logger log = LoggerFactory.getLogger(ThemeMapCache.class);
    /**
     * Minutes, applied through Duration.ofMinutes when results are stored.
     */
    private final static long CACHE_TTL = 30;

    @Value("${uibot.cache.enable:true}")
    private boolean cacheEnable;

    @Autowired
    private CacheManager cacheManager;

    @Pointcut("execution(* com.drarenor.athena.uibot.support.thememap.service.ThemeMapService.getProjectAction(..))")
    public void getProjectAction() {

    }

    @Around("getProjectAction()")
    public Object aroundGetProjectAction(ProceedingJoinPoint joinPoint) throws Throwable {
        // When uibot.cache.enable is false (default true) the target runs directly.
        if (!cacheEnable) {
            return joinPoint.proceed();
        }
        try {
            // args
            Object[] values = joinPoint.getArgs();
            String[] names = ((org.aspectj.lang.reflect.CodeSignature) joinPoint.getSignature()).getParameterNames();

            // The locale comes from Spring's LocaleContextHolder for the current thread, not from
            // the arguments, as a language tag such as zh-CN.
            String locale = LocaleContextHolder.getLocale().toLanguageTag();
            String pageCode = StringUtils.EMPTY;
            String tmProjectId = StringUtils.EMPTY;
            String flag = StringUtils.EMPTY;


            // Only parameters named pageCode, tmProjectId and flag are read; any not present keep
            // the empty string, and a null argument becomes the text null in the key.
            for (int i = 0; i < names.length; i++) {
                if ("pageCode".equals(names[i])) {
                    pageCode = (String) values[i];
                } else if ("tmProjectId".equals(names[i])) {
                    tmProjectId = (String) values[i];
                } else if ("flag".equals(names[i])) {
                    flag = (String) values[i];
                }
            }

            // With no project id the target is skipped and null is returned.
            if (StringUtils.isEmpty(tmProjectId)) {
                return null;
            }
            if (StringUtils.isEmpty(locale)) {
                locale = "zh_CN";
            }

            // Example: tenant t1, page P, project 7, locale zh-CN and flag f give t1,P,7,zh-CN,f
            // once the tenant is prefixed.
            String paraStr = pageCode + ',' + tmProjectId + ',' + locale + "," + flag;

            if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
                String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
                paraStr = tenantId + "," + paraStr;
            }

            // A failed cache read or decode is logged and treated as a miss, so the target still
            // runs.
            try {
                String json = (String) cacheManager.get("uibot:cache:", "ThemeMapService", "getProjectAction", paraStr);
                if (json != null) {
                    return JsonUtils.jsonToObject(json, new TypeReference<TmActivity>(){});
                }

            } catch (Throwable ex) {
                log.info("aroundGetProjectAction-get：{}", paraStr);
                log.error(ex.getMessage(), ex);
            }


            Object result = joinPoint.proceed();

            // A failed serialize or write is logged, and the fresh result is still returned.
            if (result != null) {
                try {
                    String json = JsonUtils.objectToString(result);
                    cacheManager.cache("uibot:cache:", "ThemeMapService", "getProjectAction", paraStr, json, Duration.ofMinutes(CACHE_TTL));
                } catch (Throwable ex) {
                    log.info("aroundGetProjectAction-get：{}", paraStr);
                    log.error(ex.getMessage(), ex);
                }
            }
            return result;
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

}
