/*
 * Caches method results in Redis for methods annotated with the old Cache annotation, when
 * RedisConf enables it. The advice builds a key from the namespace plus the application code,
 * tenant and locale of the current HTTP request, followed by a method key and selected arguments.
 * For the STRING data type it reads the value, runs the method on a miss and writes the result
 * back; for other types it just runs the method. Failures in Redis fall back to calling the method
 * directly, while exceptions from the method propagate. Private helpers serialise values with
 * fastjson in a "class@@@json" form and parse them back.
 */
package com.drarenor.athena.kmservice.cache.old;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component(value = "oldCacheAspect")
public class CacheAspect {

    private static final Logger log = LoggerFactory.getLogger(CacheAspect.class);
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private RedisConf redisConf;

    @Around("@annotation(com.drarenor.athena.kmservice.cache.old.Cache)")
    public Object cache(ProceedingJoinPoint jp) throws Throwable{
        // With caching switched off in RedisConf the method runs directly and no key is built.
        if (!redisConf.getUse()) {
            return jp.proceed();
        }
        Signature sig = jp.getSignature();
        if (!(sig instanceof MethodSignature)) {
            throw new IllegalArgumentException("该注解只能放在方法上");
        }
        MethodSignature msig = (MethodSignature) sig;
        Method method = msig.getMethod();
        Cache annotation = method.getAnnotation(Cache.class);

        Class<?> returnType = method.getReturnType();
        RedisDataType redisDataType = annotation.dataType();
        boolean language = annotation.language();
        boolean tenant = annotation.tenant();


        String key = generateKey(method,jp.getArgs(), language, tenant);

        Object result = null;
        // Only the STRING data type is served from the cache; for any other type the method is
        // called without caching.
        Boolean hasKey = false;

        // Marks exceptions raised by the method itself, so the outer catch rethrows them instead
        // of treating them as cache failures and calling the method again.
        Boolean proceedThrowError = false;
        StopWatch clock = new StopWatch();

        try {
            clock.start();
            if (RedisDataType.STRING.equals(redisDataType)) {
                // hasKey is read alongside the value so that a stored empty value can be told
                // apart from a missing key.
                hasKey = redisTemplate.hasKey(key);

                result = redisTemplate.opsForValue().get(key);

                log.info("hasKey({}):{},resultIsEmpty:{}", key, hasKey, ObjectUtils.isEmpty(result));

                // The method runs when the key is absent, or when the key holds an empty value and
                // loadEmpty is false. A present key with a non-empty value, or an empty value with
                // loadEmpty true, is returned as read. ObjectUtils.isEmpty treats null, empty
                // strings, arrays, collections and maps as empty.
                if ((!hasKey && ObjectUtils.isEmpty(result))                            //不包含key 并且值为空  ---> 直接取数据
                        || (hasKey && ObjectUtils.isEmpty(result) && !annotation.loadEmpty())) { //包含key 值为空 不允许空值
                    log.info("get data from cache with key({}) is null, execute method", key);

                    try {
                        //执行方法取数据
                        result = jp.proceed();
                    } catch (Throwable throwable) {
                        proceedThrowError = true;
                        throw throwable;
                    }

                    //result不为空 || 允许空数据
                    if (!ObjectUtils.isEmpty(result) || annotation.loadEmpty()) {
                        // A ttlSecs of 0 stores the value with no expiry.
                        if (annotation.ttlSecs() == 0L) {
                            redisTemplate.opsForValue().set(key, result);
                        } else {
                            redisTemplate.opsForValue().set(key, result, annotation.ttlSecs(), TimeUnit.SECONDS);
                        }
                    }
                }

            } else {
                try {
                    result = jp.proceed();
                } catch (Throwable throwable) {
                    proceedThrowError = true;
                    throw throwable;
                }
            }

        } catch (Throwable throwable) {
            // Any other throwable came from Redis, including a failed write after the method
            // already ran, so the method is run once more without the cache and its own exceptions
            // are rethrown.
            if (proceedThrowError) {
                throw throwable;
            }
            try {
                //异常  再执行一次
                log.error("cache error:{}, execute method", throwable.getMessage());
                result = jp.proceed();
            } catch (Throwable t1) {
                throw t1;
            }

        }


        clock.stop();
        return result;
    }



    private Object castedValue(Object value) throws Exception {
        String result = toString(value);
        String[] split = StringUtils.split(result, "@@@");
        if (split.length == 3) {
            return JSON.parseArray(split[2], Class.forName(split[1]));
        } else if (split.length == 2) {
            return JSON.parseObject(split[1], Class.forName(split[0]));
        } else {
            return value;
        }
    }


    /**
     * For a parameterised return type such as List<Foo>, the first type argument is written
     * between the runtime class name and the JSON, giving the three-part form castedValue reads;
     * other types get the two-part form.
     */
    private String valueWithClazz(Object result, Method method) {
        Type genericReturnType = method.getGenericReturnType();
        if (null == genericReturnType) {
            return JSON.toJSONString(result);
        } else if (genericReturnType instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) genericReturnType;
            Type actualTypeArgument1 = pt.getActualTypeArguments()[0];
            return result.getClass().getName() + "@@@" + actualTypeArgument1.getTypeName() + "@@@" +  JSON.toJSONString(result);
        }

        return result.getClass().getName() + "@@@" + JSON.toJSONString(result);
    }


    private String valueWithClazz(Object result) {
        return result.getClass().getName() + "@@@" + JSON.toJSONString(result);
    }

    /**
     * Builds "namespace:application:tenant:locale:" followed by the method key. The application
     * code comes from the applicationCode header, the tenant from the tenantId request attribute
     * and the locale from the locale header. Each falls back to "SYSTEM" or "zh_CN" when its flag
     * is off, no request is bound to the thread, or the value is empty. For example, namespace
     * "kg" with all flags off and key "find" gives "kg:SYSTEM:SYSTEM:zh_CN:find" before any
     * arguments.
     */
    private String generateKey(Method method, Object[] args, boolean language, boolean tenant) {
        Cache annotation = method.getAnnotation(Cache.class);
        String redisKey = annotation.key();
        if (StringUtils.isEmpty(redisKey)) {
            redisKey = method.getName();
        }

        //命名空间
        StringBuilder sb = new StringBuilder(annotation.namespace());

        //应用
        boolean application = annotation.application();
        String applicationCode = "SYSTEM";
        if (application) {
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

            if (requestAttributes != null) {
                HttpServletRequest request = requestAttributes.getRequest();
                applicationCode = ObjectUtils.isEmpty(request.getHeader("applicationCode")) ? "SYSTEM" : request.getHeader("applicationCode");
            }
        }

        sb.append(":").append(applicationCode);

        //租户
        String tenantId = "SYSTEM";
        if (tenant) {
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            if (requestAttributes != null) {
                HttpServletRequest request = requestAttributes.getRequest();
                tenantId = ObjectUtils.isEmpty(request.getAttribute("tenantId")) ? "SYSTEM" :  request.getAttribute("tenantId").toString();
            }
        }

        sb.append(":").append(tenantId);


        String locale = "zh_CN";
        if (language) {
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            if (requestAttributes != null) {
                HttpServletRequest request = requestAttributes.getRequest();
                locale = ObjectUtils.isEmpty(request.getHeader("locale")) ? "zh_CN" : request.getHeader("locale");
            }
        }

        sb.append(":").append(locale);

        sb.append(":");

        // With useParamIndex, arguments are appended as $value: none for a method without
        // parameters, the only argument for one parameter, and for more only the positions named
        // by ParamIndex annotations, in order of their order attribute.
        if (annotation.useParamIndex()) {
            sb.append(redisKey);
            // 根据参数个数类型添加key
            int parameterCount = method.getParameterCount();
            if (parameterCount == 0) {
                return sb.toString();
            } else if (parameterCount == 1) {
                // The single argument is appended through string conversion, so find(42) yields
                // "kg:SYSTEM:SYSTEM:zh_CN:find$42".
                return sb.append("$").append(args[0]).toString();
            } else {

                // 注解的需要添加到key中，其余参数不添加
                boolean hasKeyParam = false;
                Parameter[] parameters = method.getParameters();
                StringBuilder noKeyParam = new StringBuilder();
                SortedMap<Integer, List<Integer>> sortedMap = new TreeMap<>();
                List<Integer> orderList = null;
                // Each ParamIndex registers its value, an argument position, under its order.
                // Positions sharing an order keep declaration order within their list, and the
                // TreeMap sorts orders ascending.
                for(int i=0;i<parameters.length;i++){
                    ParamIndex annotationKeyParam = parameters[i].getAnnotation(ParamIndex.class);
                    if (annotationKeyParam != null) {
                        hasKeyParam = true;
                        if (sortedMap.containsKey(annotationKeyParam.order())) {
                            sortedMap.get(annotationKeyParam.order()).add(annotationKeyParam.value());
                        } else {
                            orderList = new ArrayList<>();
                            orderList.add(annotationKeyParam.value());
                            sortedMap.put(annotationKeyParam.order(), orderList);
                        }
                    }
                    // Arguments are collected here only until the first ParamIndex is seen; once
                    // one exists this buffer is not used. With no ParamIndex at all, every
                    // argument is appended in declaration order.
                    if (!hasKeyParam) {
                        noKeyParam.append("$").append(args[i]);
                    }
                }
                if (hasKeyParam) {

                    StringBuffer keyParam = new StringBuffer();
                    // 遍历排序的map处理参数
                    for(Map.Entry<Integer, List<Integer>> temp : sortedMap.entrySet()){
                        // The appended arguments are those at the positions named by ParamIndex
                        // values, not necessarily the annotated parameters themselves. A value
                        // past the last argument throws ArrayIndexOutOfBoundsException before
                        // Redis is touched.
                        temp.getValue().forEach(e -> keyParam.append("$").append(args[e]));
                    }
                    return sb.append(keyParam).toString();

                } else {
                    return sb.append(noKeyParam).toString();
                }
            }
        }

        // Without useParamIndex the key names argument positions after $ signs: "find$1$0" with
        // arguments ("a", 7) becomes "find$7$a". Simple types are formatted with String.valueOf
        // and others as JSON. A non-numeric token throws NumberFormatException.
        Class<?>[] parameterTypes = method.getParameterTypes();
        String[] split = StringUtils.split(redisKey, "$");
        StringBuilder toReplaceKey = new StringBuilder(split[0]);
        if (split.length > 1) {
            for (int i = 1; i < split.length; i++) {
                toReplaceKey.append("$").append(toString(args[Integer.parseInt(split[i])], parameterTypes[Integer.parseInt(split[i])]));
            }
        }

        return sb.append(toReplaceKey).toString();
    }

    private String getField() {
        return null;
    }

    /**
     * Serialises every argument except servlet request and response objects and returns them in
     * List.toString form, or an empty string if serialisation throws.
     */
    private String getRequestParam(ProceedingJoinPoint jp) {
        try {
            List<String> paramList = new ArrayList<>();
            Object[] args = jp.getArgs();
            for (Object arg : args) {
                if (arg instanceof HttpServletRequest || arg instanceof HttpServletResponse) {
                    continue;
                }
                String paramStr = toString(arg);
                if (paramStr != null) {
                    paramList.add(paramStr);
                }
            }
            return paramList.toString();
        } catch (Exception e) {
            log.error("获取请求参数异常", e);
            return "";
        }
    }

    /**
     * Strings are returned as they are so they carry no JSON quotes; every other value goes
     * through fastjson.
     */
    private String toString(Object arg) {
        if (arg instanceof String) {
            return String.valueOf(arg);
        }
        return JSON.toJSONString(arg);

    }

    private String toString(Object arg, Class clazz) {
        if (isPrimitive(clazz)) {
            return String.valueOf(arg);
        }
        return JSON.toJSONString(arg);
    }

    /**
     * Types written with String.valueOf when building keys: primitives, String, Number and its
     * subclasses, Boolean, Character and both Date classes.
     */
    private static boolean isPrimitive(Class<?> c) {
        if (c != null && (
                c.isPrimitive() ||
                        //     it is child class of some object wrapper, like Integer
                        c.equals(String.class) || Number.class.isAssignableFrom(c)
                        || Boolean.class.equals(c) || Character.class.isAssignableFrom(c)
                        //    it is some widely used type
                        || java.util.Date.class.equals(c) || java.sql.Date.class.equals(c)
        )) {
            return true;
        }
        return false;
    }

    /**
     * Wrapper classes such as Integer expose a static TYPE field holding their primitive class.
     * For a class without one, getField throws and the result is false.
     */
    private static boolean isWrapClass(Class clz) {
        try {
            return ((Class) clz.getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            return false;
        }
    }
}
