/*
 * Caches the return values of methods annotated with Cache in Redis, under a key computed from an
 * expression over the method's arguments. The advice maps each parameter name to its argument and
 * evaluates the annotation's key expression with ServiceUtils. It returns a stored value when one
 * exists. Otherwise it runs the method and stores a non-null result for ttlSecs seconds. An empty
 * key turns caching off for that method.
 */
package com.drarenor.athena.kmservice.cache;

import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Aspect
@Component(value = "cacheAspect2")
@Order(100)
public class CacheAspect {

    private static final Logger log = LoggerFactory.getLogger(CacheAspect.class);

    @Autowired
    private RedisTemplate redisTemplate;

    @Around(value = "@annotation(com.drarenor.athena.kmservice.cache.Cache)")
    public Object processCache (ProceedingJoinPoint jp) throws Throwable {
        Signature sig = jp.getSignature();
        MethodSignature msig = (MethodSignature) sig;
        Method method = msig.getMethod();
        Cache annotation = method.getAnnotation(Cache.class);

        String key = annotation.key();

        if (StringUtils.isEmpty(key)) {
            return jp.proceed();
        }

        Map<String, Object> param = new HashMap<>();
        Object[] args = jp.getArgs();
        // Names come from reflection, so unless the class was compiled with parameter names kept
        // they are arg0, arg1 and so on, and key expressions must use those.
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            String parameterName = parameter.getName();
            Object parameterValue = args[i];
            param.put(parameterName, parameterValue);
        }

        Object keyObj = ServiceUtils.evalExpressionWithContext(key, param);


        //尝试取缓存
        Object result = redisTemplate.opsForValue().get(keyObj);
        // A null read counts as a miss, so a method that returns null runs on every call and
        // nothing is stored for it.
        if (null != result) {
            if(log.isInfoEnabled()) {
                log.info("get data from cache with key({})", keyObj);
            }
            return result;
        }

        //取不到 执行method
        result = jp.proceed();
        if (null != result) {
            //插入数据到缓存
            redisTemplate.opsForValue().set(keyObj, result, annotation.ttlSecs(), TimeUnit.SECONDS);
        }

        return result;
    }

}
