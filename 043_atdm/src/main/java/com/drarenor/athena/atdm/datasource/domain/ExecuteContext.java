/*
 * Holds per-request execution state: locale, client agent, the authenticated user and tenant,
 * project/activity/backlog identifiers, page and device data, and extra settings. Instances come
 * from the builder, one of the static factories that read an HttpServletRequest or a
 * SubmitExecuteContext, or the constructors. The append methods mutate the current instance and
 * return it, so calls can be chained. Each request-based path reads the tenant id from the
 * resolved AuthoredUser, so the auth middleware must have stored that attribute first.
 */
package com.drarenor.athena.atdm.datasource.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.sf.json.JSONObject;

import org.springframework.util.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ExecuteContext {

    private String locale;

    private String clientAgent;

    private String agentType;

    /**
     * Field initializers run in the no-args and 18-argument constructors, so those keep FALSE; the
     * builder goes through the all-args constructor and passes its own value, null unless set.
     */
    private Boolean enableSimplifyPack = Boolean.FALSE;

    private String identity;

    private String tmProjectId;

    private String tmActivityId;

    private Long backlogId;

    private String ptmBacklogId;

    private String proxyToken;

    /**
     * Jackson skips this field, so serialized contexts carry the tenant id but not the user
     * object.
     */
    @JsonIgnore
    private AuthoredUser authoredUser;

    private String pageCode;

    private String deviceType;

    private String deviceValue;

    private String pattern;

    private String category;

    private String dataStateCode;

    private String tenantId;

    private Map<String, String> businessUnit;

    private Map<String, Object> activityParameter;

    private JSONObject settings;

    private String gridSchema;

    private Boolean isHistory;

    private String application;

    /**
     * Sets the 18 listed fields; agentType, ptmBacklogId, gridSchema, isHistory and application
     * stay null, and enableSimplifyPack keeps its FALSE initializer.
     */
    public ExecuteContext(String locale, String clientAgent, String identity, String tmProjectId, String tmActivityId,
                          Long backlogId, String proxyToken, AuthoredUser authoredUser, String pageCode,
                          String deviceType, String deviceValue, String pattern, String category, String dataStateCode,
                          String tenantId, Map<String, String> businessUnit, Map<String, Object> activityParameter,
                          JSONObject settings) {
        this.locale = locale;
        this.clientAgent = clientAgent;
        this.identity = identity;
        this.tmProjectId = tmProjectId;
        this.tmActivityId = tmActivityId;
        this.backlogId = backlogId;
        this.proxyToken = proxyToken;
        this.authoredUser = authoredUser;
        this.pageCode = pageCode;
        this.deviceType = deviceType;
        this.deviceValue = deviceValue;
        this.pattern = pattern;
        this.category = category;
        this.dataStateCode = dataStateCode;
        this.tenantId = tenantId;
        this.businessUnit = businessUnit;
        this.activityParameter = activityParameter;
        this.settings = settings;
    }

    /**
     * Fills locale, client agent, user and tenant on this existing instance. Unlike the
     * one-argument factory, it reads only the direct auth attribute, never the proxy one.
     */
    public ExecuteContext appendHttpRequest(HttpServletRequest request) {

        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        // The lowercase header name is tried first; the capitalized name is used only when it
        // yields null or an empty string.
        if (StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }

        this.setClientAgent(clientAgent);
        this.setLocale(locale);

        AuthoredUser authoredUser = (AuthoredUser) request
                .getAttribute("digi-middleware-auth-user-data");
        this.setAuthoredUser(authoredUser);

        // Tenant id is taken from the user straight away, so the request attribute must be
        // present.
        this.setTenantId(authoredUser.getTenantId());

        return this;
    }

    /**
     * Replaces the whole settings object rather than merging into it.
     */
    public ExecuteContext appendExtend(JSONObject settings) {
        this.settings = settings;
        return this;
    }

    /**
     * Copies only client agent, locale and user from another context; tenantId and the other
     * fields here are left as they were.
     */
    public ExecuteContext appendExecuteContext(ExecuteContext executeContext) {
        this.setClientAgent(executeContext.getClientAgent());
        this.setLocale(executeContext.getLocale());
        this.setAuthoredUser(executeContext.getAuthoredUser());

        return this;
    }

    /**
     * Builds a minimal context with client agent, locale, user and tenant; every other field stays
     * at the builder default.
     */
    public static ExecuteContext createByHttpRequest(HttpServletRequest request) {

        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        if (StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }

        // a proxied user takes precedence over the directly authenticated one
        AuthoredUser authoredUser = (AuthoredUser) request
                .getAttribute("digi-middleware-proxy-auth-user-data");
        // Falls back to the directly authenticated user only when no proxy user was stored. If
        // neither is present, the tenant lookup below fails.
        if (authoredUser == null) {
            authoredUser = (AuthoredUser) request
                    .getAttribute("digi-middleware-auth-user-data");
        }

        ExecuteContext executeContext = ExecuteContext.builder()
                .clientAgent(clientAgent)
                .locale(locale)
                .authoredUser(authoredUser)
                .tenantId(authoredUser.getTenantId())
                .build();

        return executeContext;
    }

    /**
     * Also sets page code and task project/activity ids, but always uses the direct auth user and
     * ignores any proxy user.
     */
    public static ExecuteContext createByHttpRequest(HttpServletRequest request,
                                                     String pageCode,
                                                     String tmProjectId,
                                                     String tmActivityId) {

        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        if (StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }

        AuthoredUser authoredUser = (AuthoredUser) request
                .getAttribute("digi-middleware-auth-user-data");

        ExecuteContext executeContext = ExecuteContext.builder()
                .clientAgent(clientAgent)
                .locale(locale)
                .authoredUser(authoredUser)
                .tenantId(authoredUser.getTenantId())
                .pageCode(pageCode)
                .tmActivityId(tmActivityId)
                .tmProjectId(tmProjectId)
                .build();

        return executeContext;
    }

    /**
     * Maps a SubmitExecuteContext field by field. Identity, deviceValue and activityParameter are
     * set to null explicitly, and settings, dataStateCode, agentType and the other unmapped fields
     * are not copied.
     */
    public static ExecuteContext fromSubmitExecuteContent(SubmitExecuteContext submitExecuteContext) {
        ExecuteContext executeContext = ExecuteContext.builder()
                .locale(submitExecuteContext.getLocale())
                .clientAgent(submitExecuteContext.getClientAgent())
                .identity(null)
                .tmProjectId(submitExecuteContext.getTmProjectId())
                .tmActivityId(submitExecuteContext.getTmActivityId())
                .proxyToken(submitExecuteContext.getProxyToken())
                .authoredUser(submitExecuteContext.getAuthoredUser())
                .pageCode(submitExecuteContext.getPageCode())
                .deviceType(submitExecuteContext.getDeviceType())
                .deviceValue(null)
                .pattern(submitExecuteContext.getPattern())
                .category(submitExecuteContext.getCategory())
                .tenantId(submitExecuteContext.getTenantId())
                .businessUnit(submitExecuteContext.getBusinessUnit())
                .activityParameter(null)
                .backlogId(submitExecuteContext.getBacklogId())
                .build();
        return executeContext;
    }


}
