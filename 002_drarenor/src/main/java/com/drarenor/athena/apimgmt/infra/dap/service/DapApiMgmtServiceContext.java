/*
 * Supplies the caller's token, identity, team, locale and headers for the current request by
 * reading the framework's per-request service context. Profile values come from the context's
 * profile map and header values come from its request header map, each returned as a string or
 * null. Team values prefer request headers. Without them, the team is fetched from IAM with the
 * caller's token and stored in the profile, so later reads in the same request skip the call.
 * getUserInfo builds an identity from these same lookups.
 */
package com.drarenor.athena.apimgmt.infra.dap.service;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.apimgmt.infra.auth.ApiMgmtIdentity;
import com.drarenor.athena.apimgmt.constants.ApimgmtInterfaceConstant;
import com.drarenor.athena.apimgmt.infra.context.IApiMgmtServiceContext;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.infra.util.HttpUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Nullable;

import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class DapApiMgmtServiceContext implements IApiMgmtServiceContext {

    /**
     * One Jackson mapper shared by all instances, used only to parse the IAM reply into a tree.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ApiMgmtProp prop;

    public DapApiMgmtServiceContext(ApiMgmtProp prop) {
        this.prop = prop;
    }

    @Override
    public String getToken() {
        String token = DWServiceContext.getContext().getToken();
        // A token set on the context wins, a "token" request header is the fallback, and the
        // result is null if neither exists.
        return token != null ? token : header("token");
    }

    @Override
    public Optional<ApiMgmtIdentity> getUserInfo() {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        // An absent or empty profile gives an empty Optional rather than an identity full of
        // nulls.
        if (profile == null || profile.isEmpty()) {
            return Optional.empty();
        }
        // getTeamId here may trigger the IAM lookup, so the team is already resolved when the
        // identity is built and is marked as retrieved.
        return Optional.of(ApiMgmtIdentity.builder()
                .tenantId(profileValue("tenantId"))
                .tenantName(profileValue("tenantName"))
                .userId(profileValue("userId"))
                .userName(profileValue("userName"))
                .teamId(getTeamId())
                .teamIdRetrieved(true)
                .teamType(getTeamType())
                .build());
    }

    @Override
    public String getUserId() {
        return profileValue("userId");
    }

    @Override
    @Nullable
    public String getUserName() {
        return profileValue("userName");
    }

    @Override
    public String getTenantId() {
        return profileValue("tenantId");
    }

    @Override
    @Nullable
    public String getTeamId() {
        return teamValue("teamId");
    }

    @Override
    public String getTeamType() {
        return teamValue("teamType");
    }

    /**
     * The team of the request: a "teamId"/"teamType" header, else the dev team info of the tenant at IAM, kept in the
     * profile for the rest of the request.
     */
    private String teamValue(String key) {
        String header = header(key);
        if (header != null) {
            return header;
        }
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        // The lookup runs only if the key is not yet in the profile, a token exists and an IAM URL
        // is set. A key holding null still counts as present, so a failed or empty lookup is not
        // repeated.
        if (profile != null && !profile.containsKey(key) && getToken() != null && prop.getIamUrl() != null) {
            try {
                HttpRequest request = HttpRequest.ofGet(prop.getIamUrl() + ApimgmtInterfaceConstant.IAM_CURRENT_PATH);
                request.setHeader("digi-middleware-auth-user", getToken());
                request.setHeader("digi-middleware-auth-app", prop.getIamToken());
                JsonNode info = MAPPER.readTree(HttpUtil.execute(request, String.class));
                // Both keys are stored from one reply, so reading teamId also caches teamType.
                // Missing or JSON-null fields are stored as null.
                profile.put("teamId", info.hasNonNull("teamId") ? info.get("teamId").asText() : null);
                profile.put("teamType", info.hasNonNull("teamType") ? info.get("teamType").asText() : null);
            } catch (Exception e) {
                log.warn("team of tenant not found at IAM: {}", e.getMessage());
                // Storing nulls on failure keeps every later team read in this request from
                // calling IAM again.
                profile.put("teamId", null);
                profile.put("teamType", null);
            }
        }
        // For example, a "teamId" header of "T1" returns "T1" without touching the profile.
        // Otherwise the cached or freshly fetched profile value is returned, or null when there is
        // no profile.
        return profileValue(key);
    }

    @Override
    public String getLocale() {
        return header("locale");
    }

    @Override
    @Nullable
    public String getRouterKey() {
        return header("routerKey");
    }

    @Override
    public Map<String, Object> getRequestHeader() {
        return DWServiceContext.getContext().getRequestHeader();
    }

    @Override
    public Map<String, Object> getResponseHeader() {
        return DWServiceContext.getContext().getResponseHeader();
    }

    private String profileValue(String key) {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        Object value = profile == null ? null : profile.get(key);
        // toString lets non-string profile values, such as numbers, come back as text.
        return value == null ? null : value.toString();
    }

    private String header(String key) {
        Object value = getRequestHeader().get(key);
        return value == null ? null : value.toString();
    }
}
