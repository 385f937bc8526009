// A stand-in for the platform's DAP framework: the container of DW services: the services each module serves, their EAI services by id, the
// binding of call arguments to method parameters, and invoke() for calls made in code.
package com.drarenor.app.container;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWFile;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWPathVariable;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestParam;
import com.drarenor.app.service.restful.DWRestfulRequest;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.aop.support.AopUtils;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestParam;

public class DWContainerContext {

    private static final DWContainerContext INSTANCE = new DWContainerContext();

    private final Map<String, List<ServiceEntry>> modules = new ConcurrentHashMap<>();
    private final Map<String, ServiceMethod> eaiServices = new ConcurrentHashMap<>();
    private ObjectMapper mapper = withGsonNames(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false));

    public static DWContainerContext getInstance() {
        return INSTANCE;
    }

    void setObjectMapper(ObjectMapper objectMapper) {
        this.mapper = withGsonNames(objectMapper.copy().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false));
    }

    /** a field named by Gson's @SerializedName binds under that name, as the platform's Gson binds it */
    private static ObjectMapper withGsonNames(ObjectMapper mapper) {
        if (!ClassUtils.isPresent("com.google.gson.annotations.SerializedName", DWContainerContext.class.getClassLoader())) {
            return mapper;
        }
        return mapper.setAnnotationIntrospector(AnnotationIntrospector.pair(new NopAnnotationIntrospector() {
            @Override
            public PropertyName findNameForDeserialization(Annotated a) {
                SerializedName name = a.getAnnotation(SerializedName.class);
                return name == null ? null : PropertyName.construct(name.value());
            }
        }, mapper.getDeserializationConfig().getAnnotationIntrospector()));
    }

    ObjectMapper getMapper() {
        return mapper;
    }

    void register(String module, ServiceEntry entry) {
        modules.computeIfAbsent(module, m -> new CopyOnWriteArrayList<>()).add(entry);
    }

    void registerEAI(String id, ServiceMethod method) {
        eaiServices.put(id, method);
    }

    List<ServiceEntry> getServices(String module) {
        return modules.getOrDefault(module, Collections.emptyList());
    }

    Collection<List<ServiceEntry>> getAllServices() {
        return modules.values();
    }

    ServiceMethod getEAIService(String id) {
        return eaiServices.get(id);
    }

    /**
     * Calls method of service (interface name, or the name without "I"/"Service") of module with the
     * named parameters: on this host when it serves the module, else over HTTP at setting dap.service.url.
     */
    public Object invoke(String module, String service, String method, Map<String, Object> parameters,
                         Map<String, Object> profile) throws Exception {
        ServiceEntry entry = findService(module, service);
        if (entry == null) {
            return invokeRemote(module, service, method, parameters);
        }
        List<Method> candidates = new ArrayList<>();
        for (Method m : entry.getType().getMethods()) {
            if (m.getName().equals(method) && m.getDeclaringClass() != Object.class) {
                candidates.add(m);
            }
        }
        Call call = new Call(null, parameters, parameters, Collections.emptyMap(), Collections.emptyList());
        Method target = chooseOverload(candidates, call, entry.getBean());
        if (target == null) {
            throw new DWException("DW_SERVICE_NOT_FOUND", module + "/" + service + "/" + method + " is not served");
        }
        Map<String, Object> previous = DWServiceContext.getContext().getProfile();
        if (profile != null) {
            DWServiceContext.getContext().setProfile(profile);
        }
        try {
            return target.invoke(entry.getBean(), bind(target, call, false, entry.getBean()));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            DWServiceContext.getContext().setProfile(previous);
        }
    }

    private Object invokeRemote(String module, String service, String method, Map<String, Object> parameters) throws Exception {
        String baseUrl = DWApplicationConfigUtils.getProperty("dap.service.url");
        if (baseUrl == null) {
            throw new DWException("DW_SERVICE_NOT_FOUND", module + "/" + service + " is not served here and dap.service.url is not set");
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + "/restful/service/" + module + "/" + service + "/" + method))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(parameters)));
        String token = DWServiceContext.getContext().getToken();
        if (token != null) {
            request.header("token", token);
        }
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        Map<?, ?> body = mapper.readValue(response.body(), Map.class);
        if (response.statusCode() != 200) {
            throw new DWException(String.valueOf(body.get("errorCode")), String.valueOf(body.get("errorMessage")));
        }
        return body.get("response");
    }

    ServiceEntry findService(String module, String service) {
        for (ServiceEntry entry : getServices(module)) {
            if (entry.matches(service)) {
                return entry;
            }
        }
        return null;
    }

    /** the overload that binds the most parameters by name, the shortest on a tie */
    Method chooseOverload(List<Method> candidates, Call call, Object bean) {
        Method best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Method m : candidates) {
            int score = 0;
            for (int i = 0; i < m.getParameterCount(); i++) {
                score += call.named.containsKey(name(m, bean, i, call)) || isSpecial(m.getParameters()[i]) ? 2 : -1;
            }
            if (score > bestScore || score == bestScore && best != null && m.getParameterCount() < best.getParameterCount()) {
                best = m;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * the name a call gives parameter i of method: the one the bean's class declares when the call carries it (an
     * implementation may name a parameter unlike its interface), else the method's own
     */
    private static String name(Method method, Object bean, int i, Call call) {
        Parameter own = ClassUtils.getMostSpecificMethod(method, AopUtils.getTargetClass(bean)).getParameters()[i];
        return own.isNamePresent() && call.named.containsKey(own.getName()) ? own.getName() : method.getParameters()[i].getName();
    }

    private static boolean isSpecial(Parameter p) {
        return p.getType() == DWFile.class || p.getType() == DWRestfulRequest.class || p.isAnnotationPresent(DWRequestBody.class);
    }

    /** the arguments of method from call; for EAI: (headers, body) or (body) */
    Object[] bind(Method method, Call call, boolean eai, Object bean) {
        Parameter[] params = method.getParameters();
        Object[] args = new Object[params.length];
        List<Integer> missing = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {
            Parameter p = params[i];
            String paramName = name(method, bean, i, call);
            DWRequestParam requestParam = p.getAnnotation(DWRequestParam.class);
            DWPathVariable pathVariable = p.getAnnotation(DWPathVariable.class);
            if (p.getType() == DWFile.class) {
                args[i] = call.files.isEmpty() ? null : call.files.get(0);
            } else if (p.getType() == DWRestfulRequest.class) {
                args[i] = new DWRestfulRequest(call.rawBody, call.query);
            } else if (eai) {
                args[i] = i == 0 && params.length > 1 ? convert(call.headers, p) : convert(call.body, p);
            } else if (p.isAnnotationPresent(DWRequestBody.class)) {
                args[i] = convert(call.body, p);
            } else if (requestParam != null || pathVariable != null) {
                String name = requestParam != null ? requestParam.value() : pathVariable.value();
                args[i] = convert(call.named.get(name.isEmpty() ? paramName : name), p);
            } else if (params.length == 1 && p.getType() == String.class && p.isAnnotationPresent(RequestParam.class)
                    && call.rawBody != null && !call.named.containsKey(paramName)) {
                // a body the call does not name a field of is handed to the one request parameter as sent
                args[i] = call.rawBody;
            } else if (params.length == 1 && !isSimple(p.getType())) {
                Object wrapped = call.named.get(paramName);
                boolean list = List.class.isAssignableFrom(p.getType());
                args[i] = convert(wrapped instanceof Map || list && (wrapped instanceof List || wrapped instanceof String) ? wrapped : call.body, p);
            } else if (call.named.containsKey(paramName)) {
                args[i] = convert(call.named.get(paramName), p);
            } else {
                missing.add(i);
            }
        }
        if (!missing.isEmpty() && call.body instanceof Map && ((Map<?, ?>) call.body).size() == params.length) {
            List<Object> values = new ArrayList<>(((Map<?, ?>) call.body).values());
            for (int i : missing) {
                args[i] = convert(values.get(i), params[i]);
            }
        } else {
            for (int i : missing) {
                args[i] = convert(null, params[i]);
            }
        }
        return args;
    }

    private Object convert(Object value, Parameter p) {
        Class<?> type = p.getType();
        if (value == null) {
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
        try {
            if (type == String.class) {
                return value instanceof String ? value : mapper.writeValueAsString(value);
            }
            JavaType javaType = mapper.constructType(p.getParameterizedType());
            if (value instanceof String && Collection.class.isAssignableFrom(type) && !((String) value).trim().startsWith("[")) {
                // one query value of a list parameter
                value = List.of(value);
            } else if (value instanceof String && !isSimple(type)) {
                return mapper.readValue((String) value, javaType);
            }
            if (value instanceof List && isSimple(type) && !((List<?>) value).isEmpty()) {
                value = ((List<?>) value).get(0);
            }
            return mapper.convertValue(value, javaType);
        } catch (Exception e) {
            throw new IllegalArgumentException("parameter " + p.getName() + ": " + e.getMessage(), e);
        }
    }

    private static boolean isSimple(Class<?> type) {
        return ClassUtils.isPrimitiveOrWrapper(type) || CharSequence.class.isAssignableFrom(type) || Number.class.isAssignableFrom(type)
                || Date.class.isAssignableFrom(type) || type.isEnum();
    }

    /** what a call brings: raw and parsed body, named values (query and body fields), headers, files */
    static class Call {
        final String rawBody;
        final Object body;
        final Map<String, Object> named;
        final Map<String, Object> headers;
        final Map<String, Object> query;
        final List<DWFile> files;

        Call(String rawBody, Object body, Map<String, Object> named, Map<String, Object> headers, List<DWFile> files) {
            this(rawBody, body, named, headers, named, files);
        }

        Call(String rawBody, Object body, Map<String, Object> named, Map<String, Object> headers, Map<String, Object> query,
             List<DWFile> files) {
            this.rawBody = rawBody;
            this.body = body;
            this.named = named;
            this.headers = headers;
            this.query = query;
            this.files = files;
        }
    }

    /** one served DW service: its name, the interface (or class) whose methods are served, the bean */
    static class ServiceEntry {
        private final String name;
        private final Class<?> type;
        private final Object bean;

        ServiceEntry(String name, Class<?> type, Object bean) {
            this.name = name;
            this.type = type;
            this.bean = bean;
        }

        String getName() {
            return name;
        }

        Class<?> getType() {
            return type;
        }

        Object getBean() {
            return bean;
        }

        /** "ISceneService" is reached as ISceneService, SceneService, Scene or scene */
        boolean matches(String service) {
            String shortName = name;
            if (shortName.length() > 1 && shortName.charAt(0) == 'I' && Character.isUpperCase(shortName.charAt(1))) {
                shortName = shortName.substring(1);
            }
            return name.equals(service) || shortName.equalsIgnoreCase(service)
                    || shortName.endsWith("Service") && shortName.substring(0, shortName.length() - 7).equalsIgnoreCase(service);
        }
    }

    static class ServiceMethod {
        final Object bean;
        final Method method;

        ServiceMethod(Object bean, Method method) {
            this.bean = bean;
            this.method = method;
        }
    }
}
