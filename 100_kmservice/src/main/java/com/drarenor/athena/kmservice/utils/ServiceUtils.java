/*
 * Keeps a per-thread DapContext of profile and header values and reads tenant, user, token,
 * security token and locale from it. getContext creates the thread's context on first use and
 * merges the platform's DWServiceContext profile and request headers into it with putIfAbsent, so
 * values already in the context win over those the platform sends. setContext installs a context
 * or, given null, clears the thread's slot. The reflection helpers list instance fields and tell
 * value-like types apart. evalExpressionWithContext evaluates SpEL over the parameters plus a
 * "ctx" map of the request values.
 */
package com.drarenor.athena.kmservice.utils;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.kmservice.support.DapContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class ServiceUtils {

    /**
     * One context per thread; it stays on the thread until setContext(null) removes it.
     */
    private static final ThreadLocal<DapContext> CONTEXT = new ThreadLocal<>();

    /**
     * Shared by all calls; each evaluation parses its expression again.
     */
    private static final SpelExpressionParser PARSER = new SpelExpressionParser();

    public static DapContext getContext() {
        DapContext context = CONTEXT.get();
        if (context == null) {
            context = new DapContext();
            CONTEXT.set(context);
        }
        DWServiceContext dwContext = DWServiceContext.getContext();
        // With putIfAbsent, a value set earlier on this thread, for example by setLocale, keeps
        // priority over the platform profile's value.
        if (dwContext.getProfile() != null) {
            dwContext.getProfile().forEach(context.getProfiles()::putIfAbsent);
        }
        // Headers merge the same way, so a header already in the context is not replaced.
        dwContext.getRequestHeader().forEach(context.getHeaders()::putIfAbsent);
        return context;
    }

    public static void setContext(DapContext context) {
        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }

    public static String getTenantId() {
        return MapUtils.getString(getContext().getProfiles(), "tenantId");
    }

    /**
     * Any exception while reading the context becomes null, so evalExpressionWithContext still
     * builds its ctx map when there is no tenant.
     */
    public static String getTenantIdSilent() {
        try {
            return getTenantId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getUserId() {
        return MapUtils.getString(getContext().getProfiles(), "userId");
    }

    public static String getToken() {
        // The platform context's token comes first; the "token" header copied into the context is
        // only the fallback.
        String token = DWServiceContext.getContext().getToken();
        return token != null ? token : MapUtils.getString(getContext().getHeaders(), "token");
    }

    public static String getSecurityToken() {
        return MapUtils.getString(getContext().getHeaders(), "security-token");
    }

    /**
     * Profile locale first, then header locale, then "zh_CN": with no profile locale and header
     * "en_US" the result is "en_US".
     */
    public static String getCurrentLocale() {
        String locale = MapUtils.getString(getContext().getProfiles(), "locale");
        if (locale == null) {
            locale = MapUtils.getString(getContext().getHeaders(), "locale");
        }
        return locale != null ? locale : "zh_CN";
    }

    /**
     * Because getContext merges with putIfAbsent, this locale survives later merges from the
     * platform profile on the same thread.
     */
    public static void setLocale(String locale) {
        getContext().getProfiles().put("locale", locale);
    }

    /**
     * Walks from the class up to Object, which is excluded, subclass fields first; static fields
     * are skipped, and a field hidden by a subclass appears once for each declaring class.
     */
    public static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Counts enums, strings, numbers, Boolean, Character, dates and BigDecimal as leaf values
     * besides primitives; TranslateUtil stops descending at these types.
     */
    public static boolean isPrimitive(Class<?> clazz) {
        return clazz.isPrimitive() || clazz.isEnum() || CharSequence.class.isAssignableFrom(clazz)
                || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class || clazz == Character.class
                || Date.class.isAssignableFrom(clazz) || clazz == BigDecimal.class;
    }

    /**
     * Evaluates a SpEL expression whose root holds the method parameters by name and "ctx" with
     * tenantId, userId and locale of the current request.
     */
    public static Object evalExpressionWithContext(String expression, Map<String, Object> params) {
        // The new HashMap keeps the puts below out of the map that contextInfo returns.
        Map<String, Object> ctx = new HashMap<>(getContext().contextInfo());
        ctx.put("tenantId", getTenantIdSilent());
        ctx.put("userId", getUserId());
        ctx.put("locale", getCurrentLocale());
        // The parameters are copied the same way, and a parameter named "ctx" is replaced by the
        // context map.
        Map<String, Object> root = new HashMap<>(params);
        root.put("ctx", ctx);
        StandardEvaluationContext evaluationContext = new StandardEvaluationContext(root);
        // MapAccessor lets expressions read map keys as properties, such as "ctx.tenantId" or a
        // parameter name on its own.
        evaluationContext.addPropertyAccessor(new MapAccessor());
        return PARSER.parseExpression(expression).getValue(evaluationContext);
    }
}
