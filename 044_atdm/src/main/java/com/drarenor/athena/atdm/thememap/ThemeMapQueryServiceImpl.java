/*
 * Queries the knowledge graph for activity definitions, action info and tenant variables. Each
 * public method builds a URL from the theme-map base URI plus template variables or a body, and
 * every call goes through exchange. exchange adds an optional locale header and, when the thread's
 * auth context has a user, that user's token. It then unwraps the BaseResultDTO payload, returning
 * null for an empty body.
 */
package com.drarenor.athena.atdm.thememap;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.ActionInfo;
import com.drarenor.athena.atdm.action.gateway.ThemeMapQueryService;
import com.drarenor.athena.atdm.activity.domain.TmAction;
import com.drarenor.athena.atdm.activity.domain.TmActivity;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * 知识图谱中活动、动作、租户变量的查询
 */
@Service
public class ThemeMapQueryServiceImpl implements ThemeMapQueryService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public TmActivity getActivityAction(ExecuteContext context) {
        // All three template variables come from the execute context; taskId is filled from the
        // context's TM project id.
        String url = envProperties.getWebThemeMapUri() + "knowledgegraph/task/activityDefinition?pageCode={pageCode}&taskId={taskId}&activityId={activityId}";
        Map<String, Object> params = new HashMap<>();
        params.put("pageCode", context.getPageCode());
        params.put("taskId", context.getTmProjectId());
        params.put("activityId", context.getTmActivityId());
        // The anonymous subclass keeps the generic type BaseResultDTO<TmActivity> so RestTemplate
        // can deserialize the payload.
        return get(url, params, context.getLocale(), new ParameterizedTypeReference<BaseResultDTO<TmActivity>>() {
        });
    }

    @Override
    public ActionInfo getActionInfo(String actionIds, String productType) {
        String url = envProperties.getWebThemeMapUri() + "knowledgegraph/Action/QueryActionInfo";
        Map<String, Object> body = new HashMap<>();
        // The whole actionIds string is sent as one actionId value in a POST body; no locale is
        // passed, so no locale header is sent.
        body.put("actionId", actionIds);
        return exchange(url, HttpMethod.POST, body, new HashMap<>(), null, new ParameterizedTypeReference<BaseResultDTO<ActionInfo>>() {
        });
    }

    @Override
    public Object queryVariable(String variableKey, SubmitExecuteContext context) {
        // The authored user's tenant takes priority; the context's own tenantId is used only when
        // no authored user is set.
        String tenantId = context.getAuthoredUser() != null ? context.getAuthoredUser().getTenantId() : context.getTenantId();
        return queryVariable(tenantId, context.getLocale(), variableKey);
    }

    /**
     * 租户变量
     */
    @Override
    public Object queryVariable(String tenantId, String locale, String variableKey) {
        // tenantId and key are template variables, so they are URL-encoded.
        String url = envProperties.getWebThemeMapUri() + "knowledgegraph/tenant/variable?tenantId={tenantId}&key={key}";
        Map<String, Object> params = new HashMap<>();
        params.put("tenantId", tenantId);
        params.put("key", variableKey);
        return get(url, params, locale, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public void appendActionInfo(String tenantId, TmAction tmAction) {
        // A null result leaves tmAction unchanged.
        ActionInfo actionInfo = getActionInfo(tmAction.getActionId(), null);
        if (actionInfo == null) {
            return;
        }
        tmAction.setProductName(actionInfo.getProductName());
        // The url is copied only when extendConfig exists and holds a non-null url entry;
        // String.valueOf turns any value type into text.
        if (actionInfo.getExtendConfig() != null && actionInfo.getExtendConfig().get("url") != null) {
            tmAction.setUrl(String.valueOf(actionInfo.getExtendConfig().get("url")));
        }
    }

    /**
     * Thin GET wrapper with no request body.
     */
    private <T> T get(String url, Map<String, Object> params, String locale, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        return exchange(url, HttpMethod.GET, null, params, locale, type);
    }

    private <T> T exchange(String url, HttpMethod method, Object body, Map<String, Object> params, String locale,
                           ParameterizedTypeReference<BaseResultDTO<T>> type) {
        // Headers are built fresh on each call, so nothing is shared between requests.
        HttpHeaders headers = new HttpHeaders();
        if (locale != null) {
            headers.add("locale", locale);
        }
        // The token header comes from the thread-bound auth context, not from the caller; when no
        // user is set there, the request goes out without it.
        if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
            headers.add("token", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        }
        // params fills the URL's template variables; for a POST with no placeholders an empty map
        // is passed.
        BaseResultDTO<T> result = restTemplate.exchange(url, method, new HttpEntity<>(body, headers), type, params).getBody();
        return result == null ? null : result.getResponseWithException("调用知识图谱异常:" + url);
    }
}
