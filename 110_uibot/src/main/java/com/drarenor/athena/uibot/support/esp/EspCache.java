/*
 * Spring AOP aspect that caches both ESPService.getTenantProductListGet overloads for two minutes.
 * The advice finds the tenantId and apiName arguments by parameter name and joins them into a key.
 * On a hit it returns the cached JSON list; on a miss it calls the target and stores the non-null
 * result.
 */
package com.drarenor.athena.uibot.support.esp;

import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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

@Aspect
@Component
public class EspCache {

    private static final Logger log = LoggerFactory.getLogger(EspCache.class);

    /**
     * Defaults to true; when false the advice only proceeds, skipping the cache and the
     * empty-tenant check.
     */
    @Value("${uibot.cache.enable:true}")
    private boolean cacheEnable;


    @Autowired
    private CacheManager cacheManager;

    @Pointcut("execution(* com.drarenor.athena.uibot.support.esp.ESPService.getTenantProductListGet(..))")
    public void pointcut() {

    }

    @Around("pointcut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        if(!cacheEnable){
            return joinPoint.proceed();
        }

        String json;
        try {

            Object[] values = joinPoint.getArgs();//参数的值
            // Arguments are matched by parameter name, so renaming a parameter in ESPService
            // silently changes the key or yields an empty result.
            String[] names = ((CodeSignature) joinPoint.getSignature()).getParameterNames();//参数名数组

            String tenantId ="";
            String apiName ="";

            for (int i = 0; i < names.length; i++) {
                if("tenantId".equals(names[i])){
                    tenantId = (String)values[i];
                }
                if("apiName".equals(names[i])){
                    apiName = (String)values[i];
                }
            }
            // A null or empty tenant returns an empty list without calling the target.
            if(StringUtils.isEmpty(tenantId)){
                return new ArrayList<String>();
            }
            // The one-argument overload leaves apiName empty, so T1 keys as "T1," while (T1,
            // orders) keys as "T1,orders".
            String paraStr = tenantId+","+apiName;

            json = (String)this.cacheManager.get("uibot:cache:", "ESPService", "getTenantProductListGet", paraStr);
            if (json != null) {
                return JsonUtils.jsonToObject(json, new TypeReference<List<String>>(){});
            }

            Object result = joinPoint.proceed();
            // Null results are not cached, so the target runs again next time.
            if (result != null) {
                json = JsonUtils.objectToString(result);
                this.cacheManager.cache("uibot:cache:", "ESPService", "getTenantProductListGet", paraStr, json, Duration.ofMinutes(2L));
            }

            return result;

        } catch (Throwable e) {
            // Errors are logged, then rethrown unchanged.
            log.error(e.getMessage(), e);
            throw e;
        }

    }



}
