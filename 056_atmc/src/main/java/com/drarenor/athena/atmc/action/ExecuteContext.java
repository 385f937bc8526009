/*
 * Builds and carries the per-request context that actions run with: locale, client agent, the
 * authenticated user and tenant, plus page, device and activity details. Static factories build a
 * new context from servlet request headers and attributes, or from a SubmitExecuteContext. The
 * append methods change an existing context in place and return it, so calls can be chained. Each
 * HTTP-based path reads the client agent from the lower-case header name first, then the
 * capitalised one, and takes the tenant id from the resolved user.
 */
package com.drarenor.athena.atmc.action;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.sf.json.JSONObject;

import org.springframework.util.StringUtils;

/**
 * Lombok generates the getters and setters, a no-args constructor, and a constructor over all
 * twenty fields; the builder goes through that all-args constructor.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExecuteContext {

    private String locale;
    private String clientAgent;
    private String identity;
    private String tmProjectId;
    private String tmActivityId;
    private Long backlogId;
    private String proxyToken;
    /**
     * Jackson skips this field when it serializes or deserializes the context, so the user object
     * is only available in-process.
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
    private boolean fromAdsc = false;

    /**
     * This constructor does not take gridSchema or fromAdsc, so after it runs they hold null and
     * false.
     */
    public ExecuteContext(String locale, String clientAgent, String identity, String tmProjectId, String tmActivityId,
            Long backlogId, String proxyToken, AuthoredUser authoredUser, String pageCode, String deviceType,
            String deviceValue, String pattern, String category, String dataStateCode, String tenantId,
            Map<String, String> businessUnit, Map<String, Object> activityParameter, JSONObject settings) {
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
     * Overwrites clientAgent, locale, authoredUser and tenantId on this instance. It reads only
     * the ordinary auth-user attribute, never the proxy one. The attribute must be present, or the
     * getTenantId call throws NullPointerException.
     */
    public ExecuteContext appendHttpRequest(HttpServletRequest request) {
        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        // 相容讀取大寫的 Client-Agent Header
        if (StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }
        this.setClientAgent(clientAgent);
        this.setLocale(locale);

        AuthoredUser authoredUser = (AuthoredUser)request.getAttribute("digi-middleware-auth-user-data");
        this.setAuthoredUser(authoredUser);
        this.setTenantId(authoredUser.getTenantId());
        return this;
    }

    /**
     * Replaces the settings reference outright; nothing from the previous settings is merged.
     */
    public ExecuteContext appendExtend(JSONObject settings) {
        this.settings = settings;
        return this;
    }

    /**
     * Copies only clientAgent, locale and authoredUser from the given context, which must not be
     * null. tenantId and every other field on this instance keep their current values.
     */
    public ExecuteContext appendExecuteContext(ExecuteContext executeContext) {
        this.setClientAgent(executeContext.getClientAgent());
        this.setLocale(executeContext.getLocale());
        this.setAuthoredUser(executeContext.getAuthoredUser());
        return this;
    }

    /**
     * Returns a new context in which only clientAgent, locale, authoredUser and tenantId are set;
     * every other field stays null, or false for fromAdsc.
     */
    public static ExecuteContext createByHttpRequest(HttpServletRequest request) {
        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        // 相容讀取大寫的 Client-Agent Header
        if (StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }
        // 優先取 proxy token 的使用者，沒有則取 auth-user
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-proxy-auth-user-data");
        // The proxy user wins whenever it is present; the ordinary auth-user attribute is read
        // only when the proxy attribute is missing.
        if (authoredUser == null) {
            authoredUser = (AuthoredUser)request.getAttribute("digi-middleware-auth-user-data");
        }
        // tenantId comes from whichever user was chosen above, so if neither attribute is set,
        // getTenantId throws NullPointerException.
        ExecuteContext executeContext = ExecuteContext
                .builder()
                .clientAgent(clientAgent)
                .locale(locale)
                .authoredUser(authoredUser)
                .tenantId(authoredUser.getTenantId())
                .build();

        return executeContext;
    }

    /**
     * Unlike the single-argument factory, this one never consults the proxy user attribute. It
     * also fills in pageCode and both tm ids from the arguments.
     */
    public static ExecuteContext createByHttpRequest(HttpServletRequest request, String pageCode, String tmProjectId, String tmActivityId) {
        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        // 相容讀取大寫的 Client-Agent Header
        if (StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }

        AuthoredUser authoredUser = (AuthoredUser)request.getAttribute("digi-middleware-auth-user-data");

        ExecuteContext executeContext = ExecuteContext
                .builder()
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
     * identity, deviceValue and activityParameter are set to null explicitly. settings,
     * dataStateCode and gridSchema are never set, so they stay null, and fromAdsc stays false.
     */
    public static ExecuteContext fromSubmitExecuteContent(SubmitExecuteContext submitExecuteContext) {

        ExecuteContext executeContext = ExecuteContext
                .builder()
                .locale(submitExecuteContext.getLocale())
                .clientAgent(submitExecuteContext.getClientAgent())
                .identity(null)
                .tmProjectId(submitExecuteContext.getTmProjectId())
                .tmActivityId(submitExecuteContext.getTmActivityId())
                .proxyToken(submitExecuteContext.getProxyToken())

                .authoredUser(submitExecuteContext.getAuthoredUser   ())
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
