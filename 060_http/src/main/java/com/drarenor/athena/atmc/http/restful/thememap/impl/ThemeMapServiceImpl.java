/*
 * Wraps GET and POST calls to a theme map service whose base address comes from themeMap.uri, and
 * unwraps the response of each BaseResultDTO envelope. Most methods go through the private get and
 * post helpers. These join the base and a KgApiConstant path with a slash that is added only when
 * the base lacks one, and they send no extra headers. Three methods build their own request
 * instead: two pass a caller token in the digi-middleware-auth-user header, and two set a JSON
 * content type. Every method returns null when the response body is empty.
 */
package com.drarenor.athena.atmc.http.restful.thememap.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.constant.KgApiConstant;
import com.drarenor.athena.atmc.http.domain.SemcNodeVo;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivitiesResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppExpireChangeComponentDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmApplicationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.WorkbenchSettingDTO;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmAppDTO;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.stereotype.Service;

@Service
public class ThemeMapServiceImpl {

    /**
     * Defaults to empty when the property is unset; the URL then holds the path alone, and through
     * the helpers it starts with a slash.
     */
    @Value("${themeMap.uri:}")
    private String themeMapUri;

    @Autowired
    private RestTemplate restTemplate;

    public Map<String, String> getReportResId(String token, Map params) {
        String url = StringUtils.removeEnd(themeMapUri, "/") + KgApiConstant.STATEMENT_RES_ID;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        // The anonymous ParameterizedTypeReference subclass keeps the generic envelope type at
        // runtime, so the body is read as a BaseResultDTO of a String map rather than a raw map.
        BaseResultDTO<Map<String, String>> body = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(params, headers),
                new ParameterizedTypeReference<BaseResultDTO<Map<String, String>>>() {
                }).getBody();
        return body == null ? null : body.getResponse();
    }

    /**
     * 活动的输入数据定义（inputData）
     */
    public Map getActivityInputDataDefine(String token, String tmActivityId) {
        String url = StringUtils.removeEnd(themeMapUri, "/") + KgApiConstant.ACTIVITY_INPUT_DATA_ACTIVITY_ID;
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        // tmActivityId is passed to exchange as a URI variable and expanded into the placeholder
        // of the constant's template; the entity carries only the token header and no body.
        BaseResultDTO<Map> body = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers),
                new ParameterizedTypeReference<BaseResultDTO<Map>>() {
                }, tmActivityId).getBody();
        return body == null ? null : body.getResponse();
    }

    public TmAppExpireChangeComponentDTO getAppExpireChangeComponent(TmAppExpireChangeComponentDTO request) {
        // Unlike the two methods above, this one adds a slash when it is missing instead of
        // trimming one, and it sends no token header.
        String url = StringUtils.appendIfMissing(themeMapUri, "/") + KgApiConstant.COMPONENT_QUERY_COMPONENT;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        BaseResultDTO<TmAppExpireChangeComponentDTO> body = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(request, headers),
                new ParameterizedTypeReference<BaseResultDTO<TmAppExpireChangeComponentDTO>>() {
                }).getBody();
        return body == null ? null : body.getResponse();
    }

    public TmTaskDefineResponseDTO getTask(String taskCode) {
        // Goes through the shared get helper, so taskCode fills the path template and the request
        // carries no headers.
        return get(KgApiConstant.TASK_DEFINITION_WITH_MULTI_LANGUAGE_TASK_ID, new ParameterizedTypeReference<BaseResultDTO<TmTaskDefineResponseDTO>>() {
        }, taskCode);
    }

    public TmActivitiesResponseDTO getActivities(String taskCode, String projectId) {
        return get(KgApiConstant.TASK_ACTIVITIES_WITH_MULTI_LANGUAGE_TASK_ID_COMPOSITION_ID, new ParameterizedTypeReference<BaseResultDTO<TmActivitiesResponseDTO>>() {
        }, taskCode, projectId);
    }

    public TmActivityResponseDTO getActivityAction(String taskCode, String projectId, String activityCode) {
        return get(KgApiConstant.TASK_ACTIVITY_DEFINITION_TASK_ID_ACTIVITY_ID_PAGE_CODE, new ParameterizedTypeReference<BaseResultDTO<TmActivityResponseDTO>>() {
        }, taskCode, projectId, activityCode);
    }

    /**
     * 该类型(task、project)的各代码所属的应用
     */
    public List<TmAppDTO> getAppInfoByCodeAndType(String type, List<String> codes) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("codes", codes);
        // The request body is a two-key map of type and codes; codes is sent as given, even when
        // null or empty.
        return post(KgApiConstant.TASK_APPLICATION_RELATION, body, new ParameterizedTypeReference<BaseResultDTO<List<TmAppDTO>>>() {
        });
    }

    /**
     * 各项目代码的定义（taskId 为项目代码，assignConfig 为可否转派）
     */
    public List<TmTaskDefineResponseDTO> getBatchTaskAssigns(List<String> codeList) {
        // singletonMap gives an immutable one-entry body under the key codes.
        return post(KgApiConstant.BATCH_TASK_BASIC, Collections.singletonMap("codes", codeList), new ParameterizedTypeReference<BaseResultDTO<List<TmTaskDefineResponseDTO>>>() {
        });
    }

    /**
     * 当前租户的应用代码
     */
    public List<String> getAppCode() {
        // Stripping a leading slash from the constant pairs with the slash that the get helper
        // appends, which avoids a double slash between base and path.
        return get(StringUtils.removeStart(KgApiConstant.TENANT_APPCODE, "/"), new ParameterizedTypeReference<BaseResultDTO<List<String>>>() {
        });
    }

    public TmApplicationDTO getApplicationByCode(String applicationCode) {
        return get(KgApiConstant.APP_APPLICATION_BY_CODE, new ParameterizedTypeReference<BaseResultDTO<TmApplicationDTO>>() {
        }, applicationCode);
    }

    /**
     * 分组(codeType)的选项
     */
    public List<SemcNodeVo> getCodeOptions(String codeType) {
        return get(KgApiConstant.TASK_CODE_OPTIONS_GROUP_CODE, new ParameterizedTypeReference<BaseResultDTO<List<SemcNodeVo>>>() {
        }, codeType);
    }

    /**
     * 当前租户配置的分组，未配置时为 null
     */
    public List<SemcNodeVo> getTenantGroupConfigCode() {
        return get(KgApiConstant.TASK_TENANT_GROUP_CONFIG_CODE, new ParameterizedTypeReference<BaseResultDTO<List<SemcNodeVo>>>() {
        });
    }

    /**
     * 工作台页面(pageCode)的排序、过滤、分组(configType)配置
     */
    public WorkbenchSettingDTO getWorkbenchSetting(String pageCode, String configType) {
        // Three positional URI variables are passed, the third as null, and they fill the
        // placeholders of the WORKBENCH_SETTING template in order.
        return get(KgApiConstant.WORKBENCH_SETTING, new ParameterizedTypeReference<BaseResultDTO<WorkbenchSettingDTO>>() {
        }, pageCode, configType, null);
    }

    /**
     * Passes a null request entity, so the GET goes out with neither headers nor body.
     * uriVariables are expanded into the path template in order, and a null body maps to null
     * rather than to an exception.
     */
    private <T> T get(String path, ParameterizedTypeReference<BaseResultDTO<T>> type, Object... uriVariables) {
        BaseResultDTO<T> body = restTemplate.exchange(StringUtils.appendIfMissing(themeMapUri, "/") + path, HttpMethod.GET, null, type, uriVariables).getBody();
        return body == null ? null : body.getResponse();
    }

    /**
     * Wraps the request in an entity without headers, which leaves the content type to whichever
     * message converter RestTemplate picks for the request object.
     */
    private <T> T post(String path, Object request, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        BaseResultDTO<T> body = restTemplate.exchange(StringUtils.appendIfMissing(themeMapUri, "/") + path, HttpMethod.POST, new HttpEntity<>(request), type).getBody();
        return body == null ? null : body.getResponse();
    }

}
