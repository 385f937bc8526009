/*
 * Holds the context for executing one submit action: the request's locale and client agent, the
 * signed-in user, the tenant, task identifiers, and BPM or PTM payloads. An instance can be built
 * from a servlet request with createByHttpRequest. An existing instance can be filled with
 * appendHttpRequest, or can copy request-level fields from another context with
 * appendExecuteContext. Both users and the parent action are left out of JSON.
 */
package com.drarenor.athena.atmc.application.dto.response.action;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskPatternEnum;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.util.StringUtils;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SubmitExecuteContext implements Serializable {

    private String locale;

    private String clientAgent;

    private String tmProjectId;

    private String tmActivityId;

    private Long backlogId;

    private String processSerialNumber;

    private Map<String, Object> bpmData;

    @JsonIgnore
    private AuthoredUser authoredUser;

    /**
     * Kept apart from authoredUser; no method here reads or sets it.
     */
    @JsonIgnore
    private AuthoredUser operateAuthoredUser;

    private String proxyToken;

    private String tenantId;

    private String pageCode;

    private String deviceType;

    private String pattern;

    private String category;

    private Map<String, String> businessUnit;

    @JsonIgnore
    private SubmitActionResp parentAction;

    private String traceId;


    private String dataFrom;

    private Map ptmData;


    private Integer type;

    private Integer taskType;
    /**
     *  异常实例id
     */
    private Long abnormalWorkitemId;

    private Integer submitId;
    /**
     * 是否来自ADSC
     */
    @Builder.Default
    private Boolean fromAdsc = false;

    private Long projectCardId;

    /**
     * 是否是重试操作
     */
    @Builder.Default
    private Boolean isRetry = false;

    /**
     * The match is exact and case-sensitive, so a null or "ptm" dataFrom gives false.
     */
    public boolean isPTM() {
        if (Objects.equals(dataFrom, "PTM")) {
            return true;
        }
        return false;
    }

    public SubmitExecuteContext appendHttpRequest(HttpServletRequest request) {
        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        // The lowercase header name is tried first, and the capitalised one only when the first is
        // null or empty.
        if(StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }
        setClientAgent(clientAgent);
        setLocale(locale);
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        setAuthoredUser(authoredUser);
        // A tenantId already set is kept, so the user's tenant only fills an empty one; if the
        // request has no user attribute, this call throws NullPointerException.
        if(StringUtils.isEmpty(tenantId)) {
            setTenantId(authoredUser.getTenantId());
        }
        return this;
    }

    /**
     * Copies six fields as they are, nulls included, and replaces tenantId even when this instance
     * already has one.
     */
    public SubmitExecuteContext appendExecuteContext(SubmitExecuteContext executeContext) {
        setClientAgent(executeContext.getClientAgent());
        setLocale(executeContext.getLocale());
        setAuthoredUser(executeContext.getAuthoredUser());
        setTenantId(executeContext.getTenantId());
        setDataFrom(executeContext.getDataFrom());
        setPtmData(executeContext.getPtmData());
        return this;
    }

    /**
     * The tenant always comes from the user here, so the request must carry the user attribute or
     * building fails with NullPointerException.
     */
    public static SubmitExecuteContext createByHttpRequest(HttpServletRequest request) {
        String locale = request.getHeader("locale");

        String clientAgent = request.getHeader("client-agent");
        if(StringUtils.isEmpty(clientAgent)) {
            clientAgent = request.getHeader("Client-Agent");
        }

        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");

        SubmitExecuteContext executeContext = SubmitExecuteContext.builder()
                .clientAgent(clientAgent)
                .locale(locale)
                .authoredUser(authoredUser)
                .tenantId(authoredUser.getTenantId())
                .build();

        return executeContext;
    }

    @JsonIgnore
    public boolean isSolveTask() {
        return Objects.equals(getPattern(), TmTaskPatternEnum.BUSINESS.getValue())
                && Objects.equals(getCategory(), TmTaskCategoryEnum.SOLVE.getValue());
    }

    @Override
    public String toString() {
        // For tenant "t1", project "p1" and a null activity, this gives "t1-p1-null".
        return String.format("%s-%s-%s", tenantId, tmProjectId, tmActivityId);
    }
}
