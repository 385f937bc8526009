/*
 * Wraps a remote theme-map and knowledge-graph HTTP service behind ThemeMapService, so callers get
 * typed tags, rules, activity definitions, dictionaries, variables and word views instead of raw
 * responses. Each remote method builds its URL from one of the two base URIs in EnvProperties and
 * sends it through the injected RestTemplate or UiBotHttpUtil; many of them add a locale header
 * and a token that getToken reads from the current auth context. Failures are handled per method:
 * some log and return an empty list or null, others log and rethrow. Two mock readers load JSON
 * files instead of calling the service and apply the same post-processing as their live
 * counterparts, cleanRelationId for tags and ConvertTmActivityUtils.convert for activity
 * definitions. Apart from the injected beans, the class holds no state shared between calls.
 */
package com.drarenor.athena.uibot.thememap;

import cn.hutool.json.JSONUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ConvertTmActivityUtils;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmActivityDefinition;
import com.drarenor.athena.uibot.activity.domain.TmDictByKey;
import com.drarenor.athena.uibot.activity.domain.TmGlobalReportResult;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmProjectDefineDTO;
import com.drarenor.athena.uibot.activity.domain.TmTenantApps;
import com.drarenor.athena.uibot.aspect.MockData;
import com.drarenor.athena.uibot.aspect.Preview;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.thememap.domain.ActionInfo;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.RuleDTO;
import com.drarenor.athena.uibot.support.thememap.domain.SolvePlan;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.support.thememap.param.req.TagRequest;
import com.drarenor.athena.uibot.support.thememap.param.req.TaskPageRequest;
import com.drarenor.athena.uibot.support.thememap.param.req.TaskWordsRequest;
import com.drarenor.athena.uibot.support.thememap.param.resp.TaskResponse;
import com.drarenor.athena.uibot.support.thememap.param.resp.TaskWordResponse;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.thememap.domain.ActionResult;
import com.drarenor.athena.uibot.thememap.domain.ApiMetadataTagResultDTO;
import com.drarenor.athena.uibot.thememap.domain.ApiRuleResultDTO;
import com.drarenor.athena.uibot.util.ClassResourceUtil;
import com.drarenor.athena.uibot.util.UiBotHttpUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class ThemeMapServiceImpl implements ThemeMapService {
	
	 /**
	  * Two loggers exist for the same class: the static log is used by most methods, while the
	  * instance logger is used only by getMetadataTag and getRules.
	  */
	 private static final Logger log = LoggerFactory.getLogger(ThemeMapServiceImpl.class);

    private Logger logger= LoggerFactory.getLogger(ThemeMapServiceImpl.class);

    /**
     * Path prefix shared by getViewWords, getTasksForWord, queryTaskPage and getWordsByAbility,
     * appended to the domain URI, not the plain theme-map URI.
     */
    private static final String BASE_URL = "/restful/standard/datamap";
    @Autowired
    private EnvProperties envProperties;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private MessageUtils messageUtils;

	/**
	 * Posts the tag request with locale and token headers and returns the tags with their codes
	 * shortened by cleanRelationId. Any failure, including a null body, is logged and gives an
	 * empty list rather than null.
	 */
	@Preview("Tags")
	@MockData(type = "tag")
    @Override
    public List<MetadataTagResult> getMetadataTag(String locale, TagRequest tagRequest) {
    	 String url = envProperties.getWebThemeMapUri() + "tagsystem/Tag/Query";
         List<MetadataTagResult> metadataMetadataTagResults = new ArrayList<>();
        try {
            // An empty or null locale is sent as zh_CN, so the header is never blank.
            if (StringUtils.isEmpty(locale)){
                locale = "zh_CN";
            }
            HttpHeaders headers = new HttpHeaders();
            headers.add("locale",locale);
            headers.add("token", getToken());
            HttpEntity<TagRequest> httpEntity = new HttpEntity<>(tagRequest,headers);
            ResponseEntity<ApiMetadataTagResultDTO> apiMetadataTagResultDTO =
                    restTemplate.postForEntity(url, httpEntity, ApiMetadataTagResultDTO.class);
            // A null body throws here and lands in the catch; a null response list keeps the
            // empty list, so cleanRelationId is only reached with a non-null list.
            List<MetadataTagResult> response = apiMetadataTagResultDTO.getBody().getResponse();
            if (response != null) {
                metadataMetadataTagResults = response;
                this.cleanRelationId(metadataMetadataTagResults);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return metadataMetadataTagResults;
    }

    /**
     * Reads a tag list from a mock JSON file named after resourceId instead of calling the
     * service. It returns null for a blank id, when the file cannot be read or parsed, and when no
     * list could be built; the empty catch swallows every such error without logging.
     */
    @Override
    public List<MetadataTagResult> getMockMetadataTag(String locale, String resourceId) {
    	log.info("=== getMockMetadataTag, resourceId: {}", resourceId);
        List<MetadataTagResult> metadataMetadataTagResults = null;
        if (StringUtils.isBlank(resourceId)){
			return null;
		}
        
        // For resourceId "abc" the path becomes mock/tag/abc.json.
        String resourcePath = MessageFormat.format("mock/tag/{0}.json",resourceId);
        if (StringUtils.isEmpty(resourcePath)){
        	return null;
        }
        try {

            String apiMetadataTagResult = ClassResourceUtil.readFile(resourcePath);
            
            // The file may hold either a bare JSON array of tag results or an object whose
            // response key holds that array; any other shape leaves the list null.
            if (JSONUtil.isTypeJSONArray(apiMetadataTagResult)) {
               metadataMetadataTagResults = JsonUtils.jsonToListObject(apiMetadataTagResult, MetadataTagResult.class); 
            } else {
            	//response结构返回为:: "response": [{ "tags": [{"code": "bdae4758-4e44-11ec-9df0-aa8b7897d71a","type": "task","relationId": "LLBOT-1634791761356_25188"}]}]
                JSONObject jsonStr = JsonUtils.jsonToObject(apiMetadataTagResult, JSONObject.class);
                if (jsonStr.containsKey("response")) {
            	   //{"tags": [{"code": "bdae4758-4e44-11ec-9df0-aa8b7897d71a","type": "task","relationId": "LLBOT-1634791761356_25188"}]}
            	   metadataMetadataTagResults = JsonUtils.jsonToListObject(jsonStr.get("response").toString(), MetadataTagResult.class);
                }
            }
            // When the object has no response key the list is still null here, the cleaning loop
            // then throws, and the empty catch turns that into a null return.
            this.cleanRelationId(metadataMetadataTagResults);
        } catch (Exception e) {
        }
        return metadataMetadataTagResults;
    }

    //标签code只保留最后一个"__"之后的部分
    public void cleanRelationId(List<MetadataTagResult> metadataMetadataTagResults) {
        for (MetadataTagResult metadataMetadataTagResultDTO : metadataMetadataTagResults) {
            if (CollectionUtils.isEmpty(metadataMetadataTagResultDTO.getTags())) {
                continue;
            }
            for (ThemeMapTag tag : metadataMetadataTagResultDTO.getTags()) {
                if (StringUtils.contains(tag.getCode(), "__")) {
                    tag.setCode(StringUtils.substringAfterLast(tag.getCode(), "__"));
                }
            }
        }
    }
    
    /**
     * Fetches the rules for one activity and returns only the content map of each rule. Every
     * failure, including a non-200 status in the body, is logged and gives whatever was collected
     * so far, usually an empty list.
     */
    @Preview("Rules")
    @MockData(type = "rule")
    @Override
    public List<Map<String, Object>> getRules(String activityId, String locale) {
        List<Map<String, Object>> ruleDTO2List = new ArrayList<>();
        String url = envProperties.getWebThemeMapUri() + "presetLibrary/rule/query";
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.add("locale", locale);
            headers.add("token", getToken());
            
            Map<String, Object> param = new HashMap<>();
            param.put("activityId", activityId);
            param.put("count", -1);

            HttpEntity<Map> httpEntity = new HttpEntity<>(param, headers);
            ResponseEntity<ApiRuleResultDTO> ruleResponseEntity =
                    restTemplate.postForEntity(url, httpEntity, ApiRuleResultDTO.class);

            // This checks the status field inside the response body, not the HTTP status. The
            // BusinessException thrown here is caught by this method's own catch, so it never
            // reaches the caller.
            if (!Objects.equals(ruleResponseEntity.getBody().getStatus(), HttpStatus.OK.value())) {
                String message = messageUtils.getMessage("exception.find.rule2");
                message += ruleResponseEntity.getBody().getErrorMessage();
                throw BusinessException.create(message);
            }
            RuleDTO ruleDTO = ruleResponseEntity.getBody().getResponse();

            // Rules without a content key add nothing. A content value that is not a Map fails the
            // cast and ends the loop through the catch.
            for (Map<String, Object> rule : ruleDTO.getRules()) {
                rule.forEach((k, v) -> {
                    if("content".equals(k)){
                        ruleDTO2List.add((Map<String, Object>) v);
                    }
                });

            }
        } catch (Exception e) {
            // The log message records the count and activityId so a failed lookup can be traced to
            // its request.
            String message = messageUtils.getMessage("exception.find.rule");
            message += "count = -1\uff1b activityId=" + activityId;
            logger.error(message, e);
        }
        return ruleDTO2List;
    }

    /**
     * 获取token
     * @return
     */
    private String getToken(){
        // A proxy user, when present, takes precedence over the authored user, so calls made on
        // someone's behalf carry the proxy's token.
        if (null != AppAuthContextHolder.getContext().getProxyAuthoredUser()) {
            return AppAuthContextHolder.getContext().getProxyAuthoredUser().getToken();
        } else {
            return AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        }
    }

    /**
     * 通过页面code获取任务活动定义
     *
     * @param pageCode
     * @param tmProjectId
     * @param tmActivityId
     * @param local
     * @return
     */
    @Preview("TmActivity")
    @MockData(type = "tmActivity")
    @Override
    public TmActivity getActivityAction(String pageCode, String tmProjectId, String tmActivityId, String local) {
        // Includes taskId in the query; getActivityWithoutTaskId sends the same request without
        // it. Both share getTmActivityDef for headers, null checking, conversion and error
        // mapping.
        String url = envProperties.getWebThemeMapDomainUri() + "/restful/service/knowledgegraph/task/activityDefinition?taskId=" + tmProjectId + "&activityId=" + tmActivityId + "&pageCode=" + pageCode;
        return getTmActivityDef(pageCode, local, url);
    }

    
    @Preview("TmActivity")
    @MockData(type = "tmActivity")
    @Override
    public TmActivity getActivityWithoutTaskId(String pageCode, String tmActivityId,
            String local) {
    	// Same lookup as getActivityAction but identified only by activityId and pageCode.
    	String url = envProperties.getWebThemeMapDomainUri() + "/restful/service/knowledgegraph/task/activityDefinition?activityId=" + tmActivityId + "&pageCode=" + pageCode;
        return getTmActivityDef(pageCode, local, url);
    }

    /**
     * Builds a TmActivity from a project definition rather than an activity definition. It copies
     * the data sources, filters and processors, plus the page named by pageCode if it exists. It
     * sends no token, takes its locale from LocaleContextHolder, and does not catch any exception.
     */
    public TmActivity getProjectAction(String pageCode, String tmProjectId) {
    	String url = envProperties.getWebThemeMapDomainUri() + "/restful/service/knowledgegraph/task/definitionWithMultiLanguage?taskId="+ tmProjectId;

        HttpHeaders headers = new HttpHeaders();
        headers.add("locale", LocaleContextHolder.getLocale().toString());
        HttpEntity<String> requestEntity = new HttpEntity(null, headers);
        ResponseEntity<BaseResultDTO<TmProjectDefineDTO.TmProjectResponseDefineDTO>> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, new ParameterizedTypeReference<BaseResultDTO<TmProjectDefineDTO.TmProjectResponseDefineDTO>>() {}, new Object[0]);

        TmProjectDefineDTO.TmProjectResponseDefineDTO result = responseEntity.getBody().getResponseWithException("");
        TmActivity tmActivity = new TmActivity();
        tmActivity.setDataSources(result.getDataSources());
        tmActivity.setDataFilters(result.getDataFilters());
        tmActivity.setDataProcessors(result.getDataProcessors());
        // The pages map holds untyped values, so the chosen page is written back to JSON and read
        // again as TmPage to get a typed object. If pageCode is absent, pages stays unset.
        if (result.getPages() != null && result.getPages().containsKey(pageCode)){
            String json = JsonUtils.objectToString(result.getPages().get(pageCode));
            TmPage projectCardPage = JsonUtils.jsonToObject(json, TmPage.class);
            tmActivity.setPages(projectCardPage);
        }
        
        // Conversion runs even when no page was found, so the converter sees an activity with no
        // pages.
        ConvertTmActivityUtils.convert(pageCode, tmActivity);

        return tmActivity;
    }

    /**
     * Sends a GET to the given activity-definition URL and converts the result for pageCode. A
     * null definition becomes a BusinessException with WORK_DEF_IS_NULL and the URL in its
     * message. Only HttpServerErrorException is intercepted; other exceptions propagate unchanged.
     */
    private TmActivity getTmActivityDef(String pageCode, String locale, String url) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("locale", locale);
        headers.add("token", getToken());
        HttpEntity<String> requestEntity = new HttpEntity(null, headers);
        try{
            ResponseEntity<TmActivityDefinition> respEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, TmActivityDefinition.class);

            TmActivity tmActivity = respEntity.getBody().getResponseWithException("");
            

            // Guards the conversion step, which would otherwise receive a null activity.
            if (null==tmActivity){
                throw BusinessException
                        .create(ErrorCodeEnum.WORK_DEF_IS_NULL.getErrCode(),
                        String.format(messageUtils.getMessage("exception.tm.null"), url));
            }

            ConvertTmActivityUtils.convert(pageCode, tmActivity);

            return tmActivity;
        } catch (HttpServerErrorException ex) {
            // Only a 500 gets special handling; other 5xx statuses such as 502 or 503 are rethrown
            // as received.
            if (HttpStatus.INTERNAL_SERVER_ERROR.value() == ex.getStatusCode().value()) {
                BaseResultDTO baseResultDTO = null;
                try {
                    // If the error body is not parsable JSON, the DTO stays null and the original
                    // exception is rethrown below.
                    baseResultDTO = JsonUtils.jsonToObject(ex.getResponseBodyAsString(), new TypeReference<BaseResultDTO>() {
                    });
                } catch (Exception exception) {
                    baseResultDTO = null;
                }
                // For example, a 500 with body status 500 and errorCode RELATED_APP_EXPIRED
                // becomes a BusinessException with code P.KM.600.11111 and a message built from
                // the body's errorMessage. Any other error code rethrows the original exception.
                if (null != baseResultDTO && isAppExpiredErrorResp(baseResultDTO.getStatus(), baseResultDTO.getErrorCode())) {
                    String errMsg = messageUtils.getMessageWithFormat("exception.app.expired", baseResultDTO.getErrorMessage());
                    throw BusinessException.create(baseResultDTO.getStatus(), "P.KM.600.11111", errMsg, errMsg, errMsg, null);
                } else {
                    throw ex;
                }
            } else {
                throw ex;
            }
        }
    }
    
    /**
     * Compares the status written in the response body, which can differ from the HTTP status,
     * together with the exact error code.
     */
    private boolean isAppExpiredErrorResp(int statusCode, String errorCode) {
		return HttpStatus.INTERNAL_SERVER_ERROR.value() == statusCode && StringUtils.equals("RELATED_APP_EXPIRED", errorCode);
	}

    /**
     * Mock counterpart of getTmActivityDef: it reads the definition from a file instead of over
     * HTTP. It returns null for an empty activity id, a missing response key, or any read or parse
     * error, which is logged at warn level.
     */
    @Override
    public TmActivity getMockTmActivityDef(String pageCode, String tmActivityId) {
    	log.info("=== getMockTmActivityDef, pageCode: {}, tmActivityId: {}", pageCode, tmActivityId);
        if (StringUtils.isEmpty(tmActivityId)){
        	return null;
        }
        
        // For tmActivityId "A1" and pageCode "P1" the path is
        // mock/tmActivityDef/A1_P1_activityDefinition.json.
        String resourcePath = MessageFormat.format("mock/tmActivityDef/{0}_{1}_activityDefinition.json",tmActivityId, pageCode);
        if (StringUtils.isEmpty(resourcePath)){
        	return null;
        }
        
        try {
            String tmActivityDef = ClassResourceUtil.readFile(resourcePath);
            JSONObject jsonStr = JsonUtils.jsonToObject(tmActivityDef, JSONObject.class);
            
            // Only the response object of the file is mapped to TmActivity, matching the live
            // response layout.
            if (!jsonStr.containsKey("response")) {
            	return null; 
            }
            
            TmActivity tmActivity = JsonUtils.jsonToObject(jsonStr.get("response").toString(), TmActivity.class);
            ConvertTmActivityUtils.convert(pageCode, tmActivity);
            
            return tmActivity;
        } catch (Exception e) {
        	log.warn(e.getMessage());
        }
        return null;
    }

    /**
     * Posts the actionId with empty headers, so no token or locale is sent, and tenantId is not
     * used. An empty actionId or any failure gives null; failures are logged.
     */
    @Override
    public ActionInfo getActionInfo(String tenantId, String actionId) {
        if (StringUtils.isEmpty(actionId)) return null;
        
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("actionId", actionId);

        HttpHeaders headers = new HttpHeaders();
        String url = envProperties.getWebThemeMapUri() + "knowledgegraph/Action/queryExecutionInfo";
        HttpEntity<Map> httpEntity = new HttpEntity<>(parameter,headers);

        try {
            ResponseEntity<ActionResult> actionResult = restTemplate.postForEntity(url, httpEntity, ActionResult.class);
            ActionInfo actionInfo = actionResult.getBody().getResponse();
			return actionInfo;
        } catch (Exception ex) {
        	log.error(ex.getMessage(), ex);
        	return null;
        }
    }

    /**
     * Unlike the tag and rule lookups, this logs a failure and rethrows it, so callers must handle
     * the exception themselves.
     */
    @Override
    public List<SolvePlan> getSolvePlan(String dataName, String local) {
        String url = envProperties.getWebThemeMapDomainUri() + "/restful/service/knowledgegraph/Task/SolvePlanByData?dataName=" + dataName;
        HttpHeaders headers = new HttpHeaders();
        headers.add("locale", local);
        HttpEntity<String> requestEntity = new HttpEntity(null, headers);
        try{
            ResponseEntity<BaseResultDTO<List<SolvePlan>>> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,    new ParameterizedTypeReference<BaseResultDTO<List<SolvePlan>>>() {},
                                                                                                                                                 new Object[0]);
            // Unwraps the response list from the BaseResultDTO envelope.
            return responseEntity.getBody().getResponseWithException("");
        } catch (Exception ex){
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }
    }
    
    
    /**
     * Fetches the tenant's apps with only a locale header; errors are logged and rethrown.
     */
    @Override
	public List<TmTenantApps> getUserApps(String locale) {
    	String url = envProperties.getWebThemeMapDomainUri() + "/restful/service/knowledgegraph/tenant/apps";
        HttpHeaders headers = new HttpHeaders();
        headers.add("locale", locale);
        HttpEntity<String> requestEntity = new HttpEntity(null, headers);
        try{
            ResponseEntity<BaseResultDTO<List<TmTenantApps>>> responseEntity 
            		= restTemplate.exchange(url, HttpMethod.GET, requestEntity, new ParameterizedTypeReference<BaseResultDTO<List<TmTenantApps>>>() {}, new Object[0]);
            return responseEntity.getBody().getResponseWithException("");
        } catch (Exception ex){
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }
	}
    
    /**
     * Looks up the apps that own a task code. An empty code returns a new empty list without any
     * call, while call failures are logged and rethrown.
     */
    @Override
	public List<Map> getAppInfos(String tmTaskId) {
    	List<Map> resultList = new ArrayList<>();
    	if(StringUtils.isEmpty(tmTaskId)){
    		return resultList;
    	}
		//查询TaskId所属的APP
		Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("code", tmTaskId);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // RestTemplate fills {code} from paramMap and encodes the value, so the task code is not
        // concatenated into the URL by hand.
        String getAppIdUrl = envProperties.getWebThemeMapUri() + "knowledgegraph/app/appCodeByTaskCode?code={code}";
        HttpEntity<?> httpEntity = new HttpEntity(headers);
        try{
            ResponseEntity<BaseResultDTO<List<Map>>> appIdResponse = restTemplate.exchange(getAppIdUrl, HttpMethod.GET, httpEntity, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {}, paramMap);
            return appIdResponse.getBody().getResponseWithException("");
        } catch (Exception ex){
            log.error("url: {}, error: ", getAppIdUrl, ex);
            throw ex;
        }
	}

	/**
	 * Posts the parameters and returns the inner response map. It returns null when that key is
	 * missing or not a map, or on any error, including a null body, which fails at containsKey.
	 */
	public Map getViewWords(Map parameter) {
        String url = new StringBuilder()
                .append(envProperties.getWebThemeMapDomainUri())
                .append(BASE_URL)
                .append("/view/words")
                .toString();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("locale", LocaleContextHolder.getLocale().toString());
        headers.add("token", this.getToken());
        HttpEntity<Map> httpEntity = new HttpEntity<>(parameter, headers);
        try {

            ResponseEntity<Map> responseEntity = restTemplate.postForEntity(url, httpEntity, Map.class);
            Map result = responseEntity.getBody();

            // Separates an error envelope without a response from a successful one before the cast
            // below.
            if(!result.containsKey("response")){
                return null;
            }

            if(!(result.get("response") instanceof Map)){
                return null;
            }

            result = (Map) result.get("response");

            return result;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * A null result from the post helper is replaced by an empty list, so callers never get null
     * here.
     */
    @Override
    public List<TaskWordResponse> getTasksForWord(TaskWordsRequest request) {
        String url = envProperties.getWebThemeMapDomainUri().concat(BASE_URL).concat("/view/tasksForWord");

        List<TaskWordResponse> taskWordResponseList = UiBotHttpUtil.post(url, request, new ParameterizedTypeReference<BaseResultDTO<List<TaskWordResponse>>>() {}, new Object[0]);
        return taskWordResponseList == null ? Lists.newArrayList() : taskWordResponseList;
    }

    /**
     * Returns the helper's result as is, so a null response reaches the caller unchanged.
     */
    @Override
    public TaskResponse queryTaskPage(TaskPageRequest pageRequest) {
        String url = envProperties.getWebThemeMapDomainUri().concat(BASE_URL).concat("/view/tasksForWord2");

        TaskResponse response = UiBotHttpUtil.post(url, pageRequest, new ParameterizedTypeReference<BaseResultDTO<TaskResponse>>() {}, new Object[0]);
        return response;
    }

	/**
	 * Same request and unwrapping as getViewWords, aimed at the wordsByAbility endpoint: it
	 * returns the inner response map or null.
	 */
	public Map getWordsByAbility(Map parameter) {
        String url = new StringBuilder()
                .append(envProperties.getWebThemeMapDomainUri())
                .append(BASE_URL)
                .append("/view/wordsByAbility")
                .toString();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("locale", LocaleContextHolder.getLocale().toString());
        headers.add("token", this.getToken());
        HttpEntity<Map> httpEntity = new HttpEntity<>(parameter, headers);
        try {

            ResponseEntity<Map> responseEntity = restTemplate.postForEntity(url, httpEntity, Map.class);
            Map result = responseEntity.getBody();

            if(!result.containsKey("response")){
                return null;
            }

            if(!(result.get("response") instanceof Map)){
                return null;
            }

            result = (Map) result.get("response");

            return result;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Fetches dictionary options for one key with only a token header; failures are logged and
     * rethrown.
     */
    @Preview("EmptyList")
    @MockData(type = "dict")
    @Override
	public List<TmDictByKey> getDictOptionsByKey(String key) {
    	HttpHeaders headers = new HttpHeaders();
        headers.add("token", getToken());
    	Map<String, Object> paramMap = new HashMap<>();
    	paramMap.put("key", key);

        // The {key} placeholder is filled from paramMap by RestTemplate.
        String url = envProperties.getWebThemeMapUri() + "/knowledgegraph/dict/DictByKey?key={key}";
        HttpEntity<String> requestEntity = new HttpEntity(null, headers);
        try{
            ResponseEntity<BaseResultDTO<List<TmDictByKey>>> responseEntity 
            		= restTemplate.exchange(url, HttpMethod.GET, requestEntity, new ParameterizedTypeReference<BaseResultDTO<List<TmDictByKey>>>() {}, paramMap);
            return responseEntity.getBody().getResponseWithException("");
        } catch (Exception ex){
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }
	}

    
    /**
     * Batch form of getDictOptionsByKey: it posts all keys in one request and returns the options
     * grouped under each key. Failures are logged and rethrown.
     */
    @Override
	public Map<String, List<TmDictByKey>> getDictOptionsByKeyList(List<String> keyList){
    	HttpHeaders headers = new HttpHeaders();
        headers.add("token", getToken());
        headers.add("locale", LocaleContextHolder.getLocale().toString());
        Map<String, Object> paramMap = new HashMap<>(1);
        paramMap.put("keyList", keyList);
    	HttpEntity requestEntity = new HttpEntity(paramMap, headers);
    	String url = envProperties.getWebThemeMapUri() + "/knowledgegraph/dict/FindDictByKeyList";
    	try{
            ResponseEntity<BaseResultDTO<Map<String, List<TmDictByKey>>>> responseEntity 
            	 	= restTemplate.exchange(url, HttpMethod.POST, requestEntity, 
            	 			new ParameterizedTypeReference<BaseResultDTO<Map<String, List<TmDictByKey>>>>() {}, paramMap);
            return responseEntity.getBody().getResponseWithException("");
        } catch (Exception ex){
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }
    }

	/**
	 * Fetches the report list variable with a fixed request body. It returns the result list, or
	 * an empty list when the response has any other shape or the call fails.
	 */
	public List<TmGlobalReportResult> queryVariableList() {
		String url = envProperties.getWebThemeMapDomainUri() + "/restful/service/knowledgegraph/mechanism/variableList";
        HttpHeaders headers = new HttpHeaders();
        headers.add("locale", LocaleContextHolder.getLocale().toString());
        headers.add("token", getToken());

        // The body always asks for the single variable globalMessagePageType in category
        // reportList; nothing from the caller goes into it.
        String parameterStr = "{\"map\": {\"variableVoList\": [{\"variableId\": \"globalMessagePageType\",\"category\": \"reportList\"}]}}";
        JSONObject parameter = JSONObject.fromObject(parameterStr);

        HttpEntity<JSONObject> httpEntity = new HttpEntity(parameter, headers);
        try {

            ResponseEntity<Map> responseEntity = restTemplate.postForEntity(url, httpEntity, Map.class);
            Map result = responseEntity.getBody();

            // The response may be a map or a list; in both cases a result that exists but is not a
            // list gives an empty list.
            if(result.containsKey("response")){
            	if (result.get("response") instanceof Map) {
            		result = (Map)result.get("response");
            		if(result.containsKey("result")){
                        if(result.get("result") instanceof List){
                            return (List) result.get("result");
                        }else{
                        	return new ArrayList<>();
                        }
            		}
            	} else if (result.get("response") instanceof List) {
            		// Only the first list element is read. An empty list throws here, and the
            		// catch turns that into an empty return.
            		Map responseOne = (Map) ((List) result.get("response")).get(0);
            		if(responseOne.containsKey("result")){
                        if(responseOne.get("result") instanceof List){
                            return (List) responseOne.get("result");
                        }else{
                        	return new ArrayList<>();
                        }
            		}
            	}
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return new ArrayList<>();
        }
        return new ArrayList<>();
	}

	/**
	 * Within the cache manager's scope, a repeat call with the same tenantId, locale and key is
	 * served from the queryVariable cache without an HTTP call. The key is the plain
	 * concatenation, for example "t1" + "en_US" + "k" gives "t1en_USk".
	 */
	@Cacheable(cacheManager = "requestScopedCacheManager", key = "#tenantId + #locale+ #key", value = "queryVariable")
	@Override
	public Object queryVariable(String tenantId, String locale, String key){
		String url = envProperties.getWebThemeMapDomainUri() + "/restful/service/knowledgegraph/mechanism/variable?variableName="+key+"&tenantId="+tenantId;
		HttpHeaders headers = new HttpHeaders();
		headers.add("locale", locale);
		headers.add("token", getToken());
		HttpEntity<String> requestEntity = new HttpEntity(null, headers);
		try {
			ResponseEntity<BaseResultDTO> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					BaseResultDTO.class);
			
			if (ObjectUtils.isEmpty(responseEntity.getBody())) {
				return null;
			}
			BaseResultDTO<Map> body = responseEntity.getBody();
			// The response map is keyed by variable name, so only the requested variable's value
			// is returned. A null response map throws and yields null through the catch.
			return body.getResponse().get(key);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	//清空主题地图的缓存
	@Override
	public String deleteKmCache() {
		// Sends a DELETE with a JSON body of key patterns, kg* and presetLibrary*, and no token or
		// locale header.
		String deleteCacheUrl = envProperties.getWebThemeMapUri() + "/knowledgegraph/cache/withPattern";
		List<String> clearList = new ArrayList<>();
		clearList.add("kg*");
		clearList.add("presetLibrary*");
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("keyPatterns", clearList);
		HttpEntity<Map> requestEntity = new HttpEntity(paramMap);
		try {
			ResponseEntity<BaseResultDTO> responseEntity = restTemplate.exchange(deleteCacheUrl, HttpMethod.DELETE,
					requestEntity, BaseResultDTO.class);
			if (ObjectUtils.isEmpty(responseEntity.getBody())) {
				return null;
			}
			BaseResultDTO<Map> body = responseEntity.getBody();
			if (null == body.getResponse()) {
				return null;
			}

			// String.valueOf turns a missing success entry into the text "null", not a null
			// reference; only an empty body, a null response or an error gives a real null.
			return String.valueOf(body.getResponse().get("success"));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
}
