/*
 * Caches MetadataService.getMetadata results as JSON via an around advice. The advice reads locale
 * and actionId from the call's arguments by parameter name, then builds a key from the optional
 * tenant id, the locale and the action id. On a hit it returns the deserialized ApiMetadata
 * without running the method. On a miss it runs the method and stores any non-null result.
 */
package com.drarenor.athena.uibot.metadata;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Aspect
@Component
public class MetadataCache {

    private static final Logger log = LoggerFactory.getLogger(MetadataCache.class);

    /**
     * Defaults to true when the property is absent. When false, the advice just proceeds on every
     * call.
     */
    @Value("${uibot.cache.enable:true}")
    private boolean cacheEnable;

    @Autowired
    private CacheManager cacheManager;

    @Pointcut("execution(* com.drarenor.athena.uibot.metadata.MetadataService.getMetadata(..))")
    public void pointcut() {
    }

    @Around("pointcut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {

        if (!cacheEnable) {
            return joinPoint.proceed();
        }

        try {
            Object[] values = joinPoint.getArgs();
            String[] names = ((CodeSignature) joinPoint.getSignature()).getParameterNames();
            String local = "";
            String actionId = "";

            // Arguments are matched by declared parameter name, so renaming locale or actionId in
            // the intercepted signature leaves them empty here.
            for (int i = 0; i < names.length; i++) {
                if ("locale".equals(names[i])) {
                    local = (String) values[i];
                }
                if ("actionId".equals(names[i])) {
                    actionId = (String) values[i];
                }
            }
            // With no actionId the advice returns null without calling the real method.
            if (StringUtils.isEmpty(actionId)) {
                return null;
            }
            if (StringUtils.isEmpty(local)) {
                local = "zh_CN";
            }

            // Example: tenant t1, no locale and actionId a1 give the key "t1,zh_CN,a1". With no
            // authenticated user the key is just "zh_CN,a1".
            String paraStr = local+","+actionId;
            if (AppAuthContextHolder.getContext().getAuthoredUser()!=null){
                String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
                paraStr = tenantId+","+paraStr;
            }
            // The cache holds JSON text, so a hit returns a freshly deserialized ApiMetadata, not
            // the object that was stored.
            String json = (String) cacheManager.get("uibot:cache:", "MetadataService", "getMetadata", paraStr);
            if (json != null) {
                return JsonUtils.jsonToObject(json, ApiMetadata.class);
            }
            else {
                Object result = joinPoint.proceed();
                // Null results are not cached, so a later call with the same key runs the method
                // again.
                if (result != null){
                    json = JsonUtils.objectToString(result);
                    cacheManager.cache("uibot:cache:", "MetadataService", "getMetadata", paraStr, json);
                }
                return result;
            }
        }
        catch (Throwable e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }
}
