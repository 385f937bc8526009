/*
 * Sends requests to the KG service at kgUrl and turns Java interfaces into dynamic proxies backed
 * by it. Every call goes through exchange, which adds JSON and shared headers, puts GET parameters
 * in the query string and sends the parameters of other methods as the body. forwardToKG relays an
 * incoming request under its own path and method and returns KG's whole body, while doForwardToKg
 * returns only the response field. forwardingService builds a proxy whose methods either run on a
 * given local object or become KG calls named after the method, with the answer converted to the
 * method's return type.
 */
package com.drarenor.athena.agiledataquery.clients;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Calls of the knowledge graph (KG) program, which serves the same paths as this service.
 */
@Service
public class KgService {

    @Autowired
    private RestTemplate restTemplate;

    @Value("${kgUrl}")
    private String kgUrl;

    /** sends the request on to KG at the same path and method; KG's whole answer is returned */
    public Object forwardToKG(HttpServletRequest request, Map<String, Object> requestBody) {
        // The incoming URI path is reused unchanged, so KG must serve that same path.
        return exchange(request.getRequestURI(), HttpMethod.resolve(request.getMethod()), requestBody);
    }

    /** the current request's path and method sent to KG with the given parameters; KG's "response" is returned */
    public Object doForwardToKg(Map<String, Object> params) {
        // A request must be bound to the thread, because currentRequestAttributes throws
        // IllegalStateException when none is bound.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        return doForwardToKg(request.getRequestURI(), HttpMethod.resolve(request.getMethod()), params);
    }

    public Object doForwardToKg(String path, HttpMethod method, Map<String, Object> params) {
        JSONObject body = exchange(path, method, params);
        // Unwraps KG's envelope and returns only its response field, or null when the body is
        // empty.
        return body == null ? null : body.get("response");
    }

    /**
     * A service whose calls KG answers: method getX of the service is GET {@code /restful/service/knowledgegraph/<service>/x},
     * postX (and any other name) POST, the arguments sent by parameter name; KG's response is read as the return type.
     */
    public <T> T forwardingService(Class<T> serviceType, String service) {
        return forwardingService(serviceType, service, null);
    }

    /** as {@link #forwardingService(Class, String)}, but a method that local has with the same name and parameters is answered by local */
    @SuppressWarnings("unchecked")
    public <T> T forwardingService(Class<T> serviceType, String service, Object local) {
        return (T) Proxy.newProxyInstance(serviceType.getClassLoader(), new Class<?>[]{serviceType}, (proxy, method, args) -> {
            // Looks on local for a method with the same name and parameter types; ReflectionUtils
            // also searches superclasses.
            Method own = local == null ? null : ReflectionUtils.findMethod(local.getClass(), method.getName(), method.getParameterTypes());
            // Only a public match runs locally, and Object methods never do, so equals, hashCode
            // and toString stay on the proxy.
            if (own != null && Modifier.isPublic(own.getModifiers()) && method.getDeclaringClass() != Object.class) {
                try {
                    return own.invoke(local, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so callers see the local method's own
                    // exception.
                    throw e.getTargetException();
                }
            }
            if (method.getDeclaringClass() == Object.class) {
                // equals compares identity, hashCode is the identity hash, and toString gives the
                // interface name followed by @KG.
                return "equals".equals(method.getName()) ? proxy == args[0]
                        : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : serviceType.getName() + "@KG";
            }
            Map<String, Object> params = new LinkedHashMap<>();
            for (int i = 0; i < method.getParameterCount(); i++) {
                // Parameter names come from reflection; they are the real names only when the
                // interface is compiled with -parameters, and otherwise arg0, arg1 and so on.
                // LinkedHashMap keeps declaration order.
                params.put(method.getParameters()[i].getName(), args[i]);
            }
            // On service app, getAppList becomes GET .../knowledgegraph/app/appList, postSave
            // becomes POST .../app/save and find stays find over POST. A method named getter keeps
            // its name but still goes over GET, because only the prefix picks the verb.
            Object response = doForwardToKg("/restful/service/knowledgegraph/" + service + "/" + kgName(method),
                    method.getName().startsWith("get") ? HttpMethod.GET : HttpMethod.POST, params);
            // void methods and a null response both return null.
            if (method.getReturnType() == void.class || response == null) {
                return null;
            }
            // Other types are converted by a JSON round trip against the generic return type, so a
            // List<Foo> comes back with Foo elements.
            return method.getReturnType() == Object.class ? response : JSON.parseObject(JSON.toJSONString(response), method.getGenericReturnType());
        });
    }

    /**
     * Strips a leading get or post only when the next letter is upper case, and then lower-cases
     * that letter.
     */
    private static String kgName(Method method) {
        String name = method.getName();
        for (String verb : new String[]{"get", "post"}) {
            if (name.startsWith(verb) && name.length() > verb.length() && Character.isUpperCase(name.charAt(verb.length()))) {
                return Character.toLowerCase(name.charAt(verb.length())) + name.substring(verb.length() + 1);
            }
        }
        return name;
    }

    private JSONObject exchange(String path, HttpMethod method, Map<String, Object> params) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        Utils.requiredHeaders(headers);
        UriComponentsBuilder uri = UriComponentsBuilder.fromHttpUrl(kgUrl).path(path);
        if (HttpMethod.GET == method) {
            if (params != null) {
                params.forEach((key, value) -> {
                    if (value != null) {
                        // Null values are skipped; maps and collections are sent as JSON text, and
                        // other values are sent as they are.
                        uri.queryParam(key, value instanceof Map || value instanceof Collection ? JSON.toJSONString(value) : value);
                    }
                });
            }
            // GET sends no body, and encode() percent-encodes the query, including the braces and
            // quotes of JSON values.
            return restTemplate.exchange(uri.build().encode().toUri(), method, new HttpEntity<>(headers), JSONObject.class).getBody();
        }
        // Non-GET methods send params as the JSON body and put nothing in the query.
        return restTemplate.exchange(uri.build().encode().toUri(), method, new HttpEntity<>(params, headers), JSONObject.class).getBody();
    }
}
