// A stand-in for the platform's DAP framework: the host of DW modules. Finds every DWService class under each module's packages (its bean, or a
// new autowired instance), runs the @DWOnLoad methods at start, and serves over HTTP:
//   /restful/standard/<module>/<path>          @DWRestfulService interfaces, by @DWRequestMapping path and method
//   /restful/service/<module>/<Service>/<name>  other services: method <http verb><Name> (or <name>) of I<Service>Service
//   /restful/eai/<id> (or "digi-service" name)  methods marked @EAIService/@EAICallback, by id
// The request headers fill DWServiceContext; the "token" header is verified at IAM (or a "security-token"
// read) unless the method is @AllowAnonymous. Answers {status, statusDescription, response} or the error.
package com.drarenor.app.container;

import com.drarenor.app.container.DWContainerContext.Call;
import com.drarenor.app.container.DWContainerContext.ServiceEntry;
import com.drarenor.app.container.DWContainerContext.ServiceMethod;
import com.drarenor.app.container.exceptions.IDWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWFile;
import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.DWServiceChainContext;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.eai.EAICallback;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.app.service.utils.DWServiceChainUtils;
import com.drarenor.gateway.service.permission.DWSecurityContext;
import com.drarenor.gateway.service.permission.DWSecurityToken;
import com.drarenor.gateway.service.permission.util.DWSecurityTokenUtil;
import com.drarenor.gateway.token.TokenService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.http.MediaType;
import org.springframework.util.ClassUtils;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.function.RequestPredicates;
import org.springframework.web.servlet.function.RouterFunction;
import org.springframework.web.servlet.function.RouterFunctions;
import org.springframework.web.servlet.function.ServerRequest;
import org.springframework.web.servlet.function.ServerResponse;

public class DWServiceHost implements SmartInitializingSingleton, ApplicationContextAware {

    private static final Logger LOG = LoggerFactory.getLogger(DWServiceHost.class);

    private final Map<String, List<String>> modulePackages;
    private final DWContainerContext container = DWContainerContext.getInstance();
    private final TokenService tokenService = new TokenService();
    private ApplicationContext applicationContext;

    /** module name -> the packages whose DW services it serves */
    public DWServiceHost(Map<String, List<String>> modulePackages) {
        this.modulePackages = modulePackages;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        applicationContext.getBeanProvider(ObjectMapper.class).ifAvailable(container::setObjectMapper);
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(DWService.class));
        modulePackages.forEach((module, packages) -> {
            for (String basePackage : packages) {
                for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
                    register(module, ClassUtils.resolveClassName(candidate.getBeanClassName(), applicationContext.getClassLoader()));
                }
            }
            for (String name : applicationContext.getBeanDefinitionNames()) {
                Class<?> type = applicationContext.getType(name);
                if (type != null && !DWService.class.isAssignableFrom(type) && inPackages(ClassUtils.getUserClass(type), packages)
                        && !eaiMethods(ClassUtils.getUserClass(type)).isEmpty()) {
                    registerEAI(ClassUtils.getUserClass(type), applicationContext.getBean(name));
                }
            }
            LOG.info("DW module {} serves {} services", module, container.getServices(module).size());
        });
        runOnLoad();
    }

    private static boolean inPackages(Class<?> type, List<String> packages) {
        return packages.stream().anyMatch(p -> type.getName().startsWith(p + "."));
    }

    private void register(String module, Class<?> type) {
        String[] names = applicationContext.getBeanNamesForType(type);
        Object bean;
        try {
            bean = names.length > 0 ? applicationContext.getBean(names[0]) : applicationContext.getAutowireCapableBeanFactory().createBean(type);
        } catch (BeansException e) {
            LOG.error("DW service {} of module {} cannot be created, it is not served", type.getName(), module, e);
            return;
        }
        boolean viaInterface = false;
        for (Class<?> iface : ClassUtils.getAllInterfacesForClassAsSet(type)) {
            if (iface != DWService.class && DWService.class.isAssignableFrom(iface)) {
                container.register(module, new ServiceEntry(iface.getSimpleName(), iface, bean));
                viaInterface = true;
            }
        }
        if (!viaInterface) {
            container.register(module, new ServiceEntry(type.getSimpleName(), type, bean));
        }
        registerEAI(type, bean);
    }

    private void registerEAI(Class<?> type, Object bean) {
        eaiMethods(type).forEach((id, m) -> container.registerEAI(id, new ServiceMethod(bean, m)));
    }

    /** id -> method, for the @EAIService/@EAICallback methods of type and its interfaces */
    private static Map<String, Method> eaiMethods(Class<?> type) {
        Map<String, Method> methods = new LinkedHashMap<>();
        List<Class<?>> types = new ArrayList<>(ClassUtils.getAllInterfacesForClassAsSet(type));
        types.add(type);
        for (Class<?> t : types) {
            for (Method m : t.getMethods()) {
                EAIService eai = m.getAnnotation(EAIService.class);
                EAICallback callback = m.getAnnotation(EAICallback.class);
                String id = eai != null ? eai.id() : callback != null ? callback.id() : null;
                if (id != null) {
                    methods.put(id.isEmpty() ? m.getName() : id, m);
                }
            }
        }
        return methods;
    }

    private void runOnLoad() {
        for (List<ServiceEntry> entries : container.getAllServices()) {
            for (ServiceEntry entry : entries) {
                for (Method m : entry.getType().getMethods()) {
                    if (m.isAnnotationPresent(DWOnLoad.class) && m.getParameterCount() == 0) {
                        try {
                            m.invoke(entry.getBean());
                        } catch (Exception e) {
                            LOG.error("@DWOnLoad {}.{} failed", entry.getName(), m.getName(), e);
                        } finally {
                            DWServiceContext.clear();
                        }
                    }
                }
            }
        }
    }

    /** matches /restful/eai/** and /restful/{standard,service}/<module>/** of the modules served here only */
    public RouterFunction<ServerResponse> routerFunction() {
        return RouterFunctions.route(RequestPredicates.path("/restful/**").and(request -> {
            String[] parts = request.path().replaceFirst("^/restful/", "").split("/", 3);
            return "eai".equals(parts[0]) || parts.length == 3 && ("standard".equals(parts[0]) || "service".equals(parts[0]))
                    && !container.getServices(parts[1]).isEmpty();
        }), this::handle);
    }

    private ServerResponse handle(ServerRequest request) {
        long start = System.currentTimeMillis();
        String verb = request.method().name();
        String[] parts = request.path().replaceFirst("^/restful/", "").split("/", 3);
        try {
            Call call = readCall(request);
            fillContext(call.headers);
            Target target = "eai".equals(parts[0]) ? findEAI(parts, call) : "standard".equals(parts[0]) && parts.length == 3
                    ? findRestful(parts[1], "/" + parts[2], verb) : "service".equals(parts[0]) && parts.length == 3
                    ? findService(parts[1], parts[2], verb, call) : null;
            if (target == null) {
                return error(404, "Not Found", "DW_SERVICE_NOT_FOUND", request.path() + " is not served", start);
            }
            if (!authenticate(target)) {
                return error(401, "Unauthorized", "DW_TOKEN_INVALID", "missing or invalid token", start);
            }
            Object result = target.method.method.invoke(target.method.bean, container.bind(target.method.method, call, target.eai, target.method.bean));
            if (result == null && responseCommitted()) {
                // the service wrote its answer to the servlet response itself (a file download)
                return ServerResponse.ok().build();
            }
            ServerResponse.BodyBuilder ok = ServerResponse.status(200).contentType(MediaType.APPLICATION_JSON);
            DWServiceContext.getContext().getResponseHeader().forEach((k, v) -> ok.header(k, String.valueOf(v)));
            if (target.eai) {
                return ok.body(result instanceof DWEAIResult ? eaiBody((DWEAIResult) result) : result == null ? "" : result);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", 200);
            body.put("statusDescription", "OK");
            body.put("duration", System.currentTimeMillis() - start);
            body.put("response", result);
            return ok.body(body);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LOG.error("DW call {} failed", request.path(), cause);
            String code = cause instanceof IDWException ? ((IDWException) cause).getErrorCode() : null;
            return error(500, "Internal Server Error", code, cause.getMessage(), start);
        } finally {
            DWServiceContext.clear();
            DWServiceChainContext.clear();
            DWSecurityContext.clear();
        }
    }

    /** whether the servlet response of this request is committed, by reflection, so javax and jakarta programs both work */
    private static boolean responseCommitted() throws Exception {
        Object attributes = RequestContextHolder.getRequestAttributes();
        Object response = attributes instanceof ServletRequestAttributes ? call(attributes, "getResponse") : null;
        return response != null && (Boolean) call(response, "isCommitted");
    }

    private Call readCall(ServerRequest request) throws Exception {
        Map<String, Object> headers = new LinkedCaseInsensitiveMap<>();
        request.headers().asHttpHeaders().forEach((k, v) -> headers.put(k, v.size() == 1 ? v.get(0) : String.join(",", v)));
        Map<String, Object> query = new LinkedHashMap<>();
        request.params().forEach((k, v) -> query.put(k, v.size() == 1 ? v.get(0) : v));
        Map<String, Object> named = new LinkedHashMap<>(query);
        List<DWFile> files = new ArrayList<>();
        String contentType = String.valueOf(headers.get("Content-Type"));
        String rawBody = null;
        Object body = null;
        if (contentType.startsWith("multipart/")) {
            readParts(request, named, files);
            body = named;
        } else if (!"GET".equals(request.method().name())) {
            rawBody = new String(request.body(byte[].class), StandardCharsets.UTF_8);
            body = rawBody.isBlank() ? null : parseJson(rawBody);
            if (body instanceof Map) {
                ((Map<?, ?>) body).forEach((k, v) -> named.putIfAbsent(String.valueOf(k), v));
            }
        }
        return new Call(rawBody, body == null ? new HashMap<>(query) : body, named, headers, query, files);
    }

    private Object parseJson(String raw) {
        try {
            return container.getMapper().readValue(raw, Object.class);
        } catch (Exception e) {
            return raw;
        }
    }

    /** multipart parts through the servlet request by reflection, so javax and jakarta programs both work */
    private static void readParts(ServerRequest request, Map<String, Object> named, List<DWFile> files) throws Exception {
        Object servletRequest = call(request, "servletRequest");
        for (Object part : (Collection<?>) call(servletRequest, "getParts")) {
            String name = (String) call(part, "getName");
            String fileName = (String) call(part, "getSubmittedFileName");
            InputStream in = (InputStream) call(part, "getInputStream");
            if (fileName == null) {
                named.put(name, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } else {
                DWFile file = new DWFile();
                file.setFileName(fileName);
                file.setContentType((String) call(part, "getContentType"));
                file.setSize((Long) call(part, "getSize"));
                file.setInputStream(in);
                files.add(file);
            }
        }
    }

    /** calls a no-argument method through a public interface that declares it */
    private static Object call(Object target, String methodName) throws Exception {
        for (Class<?> type : ClassUtils.getAllInterfacesForClassAsSet(target.getClass())) {
            try {
                return type.getMethod(methodName).invoke(target);
            } catch (NoSuchMethodException e) {
                // declared by another interface
            }
        }
        return target.getClass().getMethod(methodName).invoke(target);
    }

    private void fillContext(Map<String, Object> headers) {
        DWServiceContext context = new DWServiceContext();
        DWServiceContext.setContext(context);
        context.getRequestHeader().putAll(headers);
        Object token = headers.containsKey("token") ? headers.get("token") : headers.get("digi-middleware-auth-user");
        context.setToken(token == null ? null : token.toString());
        Object chain = headers.get(DWServiceChainUtils.HEADER_CHAIN_INFO);
        if (chain != null) {
            String[] ids = chain.toString().split(",");
            DWServiceChainContext.TraceElement root = new DWServiceChainContext.TraceElement(ids[0], null);
            DWServiceChainContext.TraceElement caller = ids.length > 1 && !ids[1].equals(ids[0])
                    ? new DWServiceChainContext.TraceElement(ids[1], root) : root;
            DWServiceChainContext.getContext().setTraceElement(
                    new DWServiceChainContext.TraceElement(UUID.randomUUID().toString().replace("-", ""), caller));
        }
    }

    /** fills the profile from a security-token or the IAM token; false when a needed token is missing or invalid */
    private boolean authenticate(Target target) {
        DWServiceContext context = DWServiceContext.getContext();
        Method implMethod = ClassUtils.getMostSpecificMethod(target.method.method, ClassUtils.getUserClass(target.method.bean));
        boolean anonymous = target.method.method.isAnnotationPresent(AllowAnonymous.class)
                || implMethod.isAnnotationPresent(AllowAnonymous.class)
                || target.method.method.getDeclaringClass().isAnnotationPresent(AllowAnonymous.class);
        Object securityToken = context.getRequestHeader().get("security-token");
        try {
            if (securityToken != null) {
                DWSecurityToken parsed = DWSecurityTokenUtil.parseSecurityToken(securityToken.toString());
                DWSecurityContext.getSecurityContext().setAppToken(parsed.getContext().getAppToken());
                DWSecurityContext.getSecurityContext().setProfile(parsed.getContext().getProfile());
                DWSecurityContext.getSecurityContext().setTokenVerified();
                context.setProfile(new HashMap<>(parsed.getContext().getProfile()));
                return true;
            }
            if (context.getToken() != null) {
                context.setProfile(tokenService.verifyIamToken(context.getToken()));
                return true;
            }
        } catch (Exception e) {
            LOG.warn("token verification failed: {}", e.getMessage());
        }
        return anonymous;
    }

    private Target findEAI(String[] parts, Call call) throws Exception {
        String id = parts.length > 1 ? String.join("/", java.util.Arrays.copyOfRange(parts, 1, parts.length)) : null;
        if (id == null && call.headers.get("digi-service") != null) {
            Object name = container.getMapper().readValue(call.headers.get("digi-service").toString(), Map.class).get("name");
            id = name == null ? null : name.toString();
        }
        ServiceMethod method = id == null ? null : container.getEAIService(id);
        return method == null ? null : new Target(method, true);
    }

    private Target findRestful(String module, String path, String verb) {
        for (ServiceEntry entry : container.getServices(module)) {
            if (!entry.getType().isAnnotationPresent(DWRestfulService.class)) {
                continue;
            }
            for (Method m : entry.getType().getMethods()) {
                DWRequestMapping mapping = m.getAnnotation(DWRequestMapping.class);
                if (mapping != null && normalize(mapping.path()).equals(path) && allows(mapping, verb)) {
                    return new Target(new ServiceMethod(entry.getBean(), m), false);
                }
            }
        }
        return null;
    }

    private static String normalize(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    private static boolean allows(DWRequestMapping mapping, String verb) {
        if (mapping.method().length == 0) {
            return true;
        }
        for (DWRequestMethod method : mapping.method()) {
            if (method.name().equals(verb)) {
                return true;
            }
        }
        return false;
    }

    private Target findService(String module, String rest, String verb, Call call) {
        String[] names = rest.split("/", 2);
        ServiceEntry entry = container.findService(module, names[0]);
        if (entry == null) {
            return null;
        }
        String name = names.length > 1 ? names[1] : "";
        String prefixed = verb.toLowerCase() + name;
        List<Method> candidates = new ArrayList<>();
        for (Method m : entry.getType().getMethods()) {
            if (m.getDeclaringClass() != Object.class && (m.getName().equalsIgnoreCase(prefixed) || m.getName().equals(name))) {
                candidates.add(m);
            }
        }
        Method method = container.chooseOverload(candidates, call, entry.getBean());
        return method == null ? null : new Target(new ServiceMethod(entry.getBean(), method), false);
    }

    private static Map<String, Object> eaiBody(DWEAIResult result) {
        Map<String, Object> execution = new LinkedHashMap<>();
        execution.put("code", result.getCode());
        execution.put("sql_code", result.getSqlCode());
        execution.put("description", result.getDescription());
        Map<String, Object> stdData = new LinkedHashMap<>();
        stdData.put("execution", execution);
        stdData.put("parameter", result.getParameter());
        return Map.of("std_data", stdData);
    }

    private static ServerResponse error(int status, String description, String code, String message, long start) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("statusDescription", description);
        body.put("duration", System.currentTimeMillis() - start);
        body.put("errorCode", code);
        body.put("errorMessage", message);
        return ServerResponse.status(status).contentType(MediaType.APPLICATION_JSON).body(body);
    }

    private static class Target {
        final ServiceMethod method;
        final boolean eai;

        Target(ServiceMethod method, boolean eai) {
            this.method = method;
            this.eai = eai;
        }
    }
}
