/*
 * Holds per-request execution details such as locale, client agent, user, tenant, project and
 * activity ids, page code and shared flag. It is built either through the Lombok builder or from
 * an HttpServletRequest by createByHttpRequest. In JSON, authoredUser is left out and the nullable
 * isShared is written as a plain boolean.
 */
package com.drarenor.athena.atmc.http.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.util.StringUtils;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ExecuteContext {

    private String locale;
    private String clientAgent;
    private String identity;

    private String tmProjectId;
    private String tmActivityId;
    private String tmActivityName;
    private String proxyToken;
    /**
     * Skipped in JSON, so a deserialised copy keeps tenantId but has no user object.
     */
    @JsonIgnore
    private AuthoredUser authoredUser;
    private String pageCode;
    private String deviceType;
    private String deviceValue;
    private String pattern;
    private String category;
    private RelationTag relationTag;

    private String tenantId;
    private Map<String, String> businessUnit;

    private Boolean openWindow;

    /**
     * May be null; both accessors below treat null the same as false.
     */
    private Boolean isShared;

    private Map<String, Object> activityParameter;

    @JsonIgnore
    public boolean isNotShared() {
        // True when the flag is null or false; for example, null gives true and Boolean.TRUE gives
        // false.
        return null == isShared || !isShared;
    }

    /**
     * Written under the key "isShared" as a primitive, so null comes out as false rather than as a
     * missing or null value.
     */
    @JsonGetter(value = "isShared")
    public boolean isShared() {
        return BooleanUtils.isTrue(isShared);
    }

    /**
     * 由HttpServletRequest建立Context內容
     * @param request HttpServletRequest
     * @param pageCode 頁面代碼
     * @param tmProjectId 專案id
     * @param tmActivityId 任務id
     * @param isShared {@link Boolean} 是否為共享
     * @return {@link ExecuteContext}
     */
    public static ExecuteContext createByHttpRequest(HttpServletRequest request,
                                               String pageCode,
                                               String tmProjectId,
                                               String tmActivityId,
                                               Boolean isShared) {

        // Left null when the header is absent.
        String locale = request.getHeader("locale");

        String clientAgent = request.getHeader("client-agent");
        // Tries the capitalised header name only when the lower-case lookup returns null or an
        // empty string.
        if (StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }
        // The user must already be stored under this attribute before the call, because its tenant
        // id is read on the next statement.
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        ExecuteContext executeContext = ExecuteContext.builder()
                .clientAgent(clientAgent)
                .locale(locale)
                .authoredUser(authoredUser)
                .tenantId(authoredUser.getTenantId())
                .pageCode(pageCode)
                .tmActivityId(tmActivityId)
                .tmProjectId(tmProjectId)
                .isShared(isShared)
                .build();
        return executeContext;
    }

}
