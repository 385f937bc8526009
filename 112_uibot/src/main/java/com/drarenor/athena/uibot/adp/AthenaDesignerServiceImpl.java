/*
 * Fetches task definitions, rules, metadata tags and API metadata from a designer service over
 * HTTP and turns the responses into the application's domain objects. Each remote call sends the
 * caller's locale and a token taken from the current auth context through getToken. Metadata
 * responses go through createApiMetadata into the two recursive createMetadataField overloads,
 * which build a MetadataField tree from nested field DTOs. Failures are handled differently by
 * method: task definitions and metadata raise BusinessException, while rules and tags log the
 * error and return whatever list exists at that point.
 */
package com.drarenor.athena.uibot.adp;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ConvertTmActivityUtils;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmActivityDefinition;
import com.drarenor.athena.uibot.aspect.Preview;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.support.adp.AthenaDesignerService;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataDataDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataFieldDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataResponseDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.RuleDTO;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.thememap.domain.ApiMetadataTagResultDTO;
import com.drarenor.athena.uibot.thememap.domain.ApiRuleResultDTO;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Spring service bean whose collaborators are field-injected, so it only works as a
 * container-managed instance; one created with new would have null fields.
 */
@Service
public class AthenaDesignerServiceImpl implements AthenaDesignerService {

    private static final Logger log = LoggerFactory.getLogger(AthenaDesignerServiceImpl.class);
    private final Logger logger = LoggerFactory.getLogger(AthenaDesignerServiceImpl.class);

    /**
     * Two anchored alternatives. "(10,2)" fills the length and place groups with 10 and 2; a bare
     * "8" fills the size group. Anything else, such as "10,2" without parentheses, a space or a
     * sign, does not match at all.
     */
    private  static final String patternStr = "^\\((?<length>\\d+),(?<place>\\d+)\\)$|^(?<size>\\d+)$";
    /**
     * Compiled once and shared by every call; each call gets its own Matcher, so the static
     * Pattern is never mutated.
     */
    private static final Pattern pattern = Pattern.compile(patternStr);

    /**
     * Used only by createQueryResultSet, which builds its ApiMetadata through this service rather
     * than through this class's own createApiMetadata.
     */
    @Resource
    private MetadataService metadataService;

    /**
     * Supplies the base URI. The paths below are appended with no leading slash, so this value has
     * to end with one.
     */
    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;

    @Override
    public TmActivity getActivityWithoutTaskId(String pageCode, String tmActivityId, String local) {
        // The activity id is sent as the taskCode query parameter.
        String url = envProperties.getAdpUri() + "athenadesigner/task/pageDesigner/taskDefinition" + "?taskCode=" + tmActivityId + "&pageCode=" + pageCode;
        return getTmActivityDef(pageCode, local, url);
    }

    /**
     * Performs a GET with locale and token headers and unwraps the payload. A null payload raises
     * ADP_GET_ACTIVITY_DEFINE_EMPTY with the URL in the message. Otherwise the activity is
     * converted in place for the given page and then returned.
     */
    private TmActivity getTmActivityDef(String pageCode, String local, String url) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("locale", local);
        headers.add("token", getToken());
        // A GET carries no body, so only the headers are set.
        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<TmActivityDefinition> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, TmActivityDefinition.class);
        TmActivity tmActivity = responseEntity.getBody().getResponseWithException("");
        if (tmActivity==null) {
            // String.format puts the request URL into the localized template, so the error shows
            // which request came back empty.
            throw BusinessException.create(ErrorCodeEnum.ADP_GET_ACTIVITY_DEFINE_EMPTY.getErrCode(), String.format(exceptionMessageUtils.getMessageWithDefaultLocale("exception.adp.get.activity.define.empty"), url));
        }
        // 将接口返回的tmActivity格式进行转化
        ConvertTmActivityUtils.convert(pageCode, tmActivity);
        return tmActivity;
    }

    /**
     * Prefers the proxy-authored user's token and falls back to the authored user's token only
     * when no proxy user is present.
     */
    private String getToken() {
        if (null!= AppAuthContextHolder.getContext().getProxyAuthoredUser()) {
            return AppAuthContextHolder.getContext().getProxyAuthoredUser().getToken();
        }
        return AppAuthContextHolder.getContext().getAuthoredUser().getToken();
    }

    @Override
    public List<Map<String, Object>> getRules(String activityId, String locale) {
        List<Map<String, Object>> ruleDTO2List = new ArrayList<>();
        // count=-1 is passed as a fixed query parameter; the same value appears in the failure log
        // below.
        String url = envProperties.getAdpUri() + "athenadesigner/task/pageDesigner/rule?activityId=" + activityId + "&count=-1";
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.add("locale", locale);
            headers.add("token", getToken());
            HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

            ResponseEntity<ApiRuleResultDTO> ruleResponseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ApiRuleResultDTO.class);
            // Even when the HTTP call succeeds, the body's own status has to equal 200. Any other
            // value throws, and the catch below intercepts that.
            if (!Objects.equals(ruleResponseEntity.getBody().getStatus(), 200)) {
                String message = exceptionMessageUtils.getMessageWithDefaultLocale("exception.find.rule2") + ruleResponseEntity.getBody().getErrorMessage();
                // This exception is caught by the surrounding catch, so callers get a list back
                // instead of the error.
                throw BusinessException.create(message);
            }
            RuleDTO ruleDTO = ruleResponseEntity.getBody().getResponse();

            // Keeps only the value stored under "content" in each rule map. For example, [{id:1,
            // content:{a:1}}] yields [{a:1}], and a rule with no content adds nothing. A non-map
            // content throws ClassCastException in the cast below; that is caught, and entries
            // added before it are kept.
            List<Map<String, Object>> ruleList = ruleDTO.getRules();
            for (Map<String, Object> rule : ruleList) {
                rule.forEach((k, v) -> {
                    if ("content".equals(k)) {
                        ruleDTO2List.add((Map<String, Object>) v);
                    }
                });
            }
        } catch (Exception e) {
            String message = exceptionMessageUtils.getMessageWithDefaultLocale("exception.find.rule") + "count = -1；" + " activityId=" + activityId;
            logger.error(message, e);
        }
        // Empty after a failure at or before the status check, and possibly partial after a
        // failure while iterating.
        return ruleDTO2List;
    }

    @Override
    public List<MetadataTagResult> getMetadataTag(String locale, List<String> relationIds, String resourceId) {
        String url = envProperties.getAdpUri() + "athenadesigner/task/pageDesigner/tag";
        List<MetadataTagResult> metadataMetadataTagResults = new ArrayList<>();
        try {
            // A null or empty locale falls back to zh_CN before the header is built.
            if (StringUtils.isEmpty(locale)) {
                locale = "zh_CN";
            }
            HttpHeaders headers = new HttpHeaders();
            headers.add("locale", locale);
            headers.add("token", getToken());

            // 构造请求体
            Map<String, Object> param = new HashMap<>();
            // The POST body is a map with the resource id and the list of relation ids.
            // RestTemplate serializes it through its configured message converters.
            param.put("resourceId", resourceId);
            param.put("relationIds", relationIds);
            HttpEntity httpEntity = new HttpEntity(param, headers);
            //执行获取metadataTag
            ResponseEntity<ApiMetadataTagResultDTO> apiMetadataTagResultDTO = restTemplate.postForEntity(url, httpEntity, ApiMetadataTagResultDTO.class);
            // Replaces the initial empty list with the service's list. That list is then modified
            // in place by cleanRelationId.
            metadataMetadataTagResults = apiMetadataTagResultDTO.getBody().getResponse();
            // 清洗relationId
            cleanRelationId(metadataMetadataTagResults);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return metadataMetadataTagResults;
    }

    /**
     * 清洗relationId
     * @param metadataMetadataTagResults
     */
    private void cleanRelationId(List<MetadataTagResult> metadataMetadataTagResults) {
        // Rewrites each tag code in place to the text after the last "__". For example,
        // "abc__def__code" becomes "code", and codes without "__" are left as they are. Results
        // with a null or empty tag list are skipped.
        for (MetadataTagResult metadataMetadataTagResultDTO : metadataMetadataTagResults) {
            if(CollectionUtils.isEmpty(metadataMetadataTagResultDTO.getTags())) {
                continue;
            }
            for (ThemeMapTag tag : metadataMetadataTagResultDTO.getTags()) {
                if (org.apache.commons.lang3.StringUtils.contains(tag.getCode(), "__")) {
                    tag.setCode(org.apache.commons.lang3.StringUtils.substringAfterLast(tag.getCode(), "__"));
                }
            }
        }
    }

    @Preview("ApiMetadata")
    @Override
    public ApiMetadata getMetadata(String locale, String actionId) {
        // A null, empty or whitespace-only actionId returns null without making a remote call.
        if (!org.springframework.util.StringUtils.hasText(actionId)) {
            return null;
        }
        // Same zh_CN fallback as getMetadataTag.
        if (org.springframework.util.StringUtils.isEmpty(locale)) {
            locale = "zh_CN";
        }
        String url = envProperties.getAdpUri() + "athenadesigner/task/pageDesigner/metadata?actionId=" + actionId;
        HttpHeaders headers = new HttpHeaders();
        headers.add("locale", locale);
        headers.add("token", getToken());
        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<BaseResultDTO<MetadataDataDTO>> response = null;
        try {
            response = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    new ParameterizedTypeReference<BaseResultDTO<MetadataDataDTO>>() {
                    });
            // The non-OK check throws inside the try, so the catch below replaces it as well.
            if (!response.getBody().isOK()) {
                String message = exceptionMessageUtils.getMessageWithDefaultLocale("exception.adp.get.activity.define2") + response.getBody().getErrorMessage();
                throw BusinessException.create(ErrorCodeEnum.ADP_GET_METADATA.getErrCode(), message);
            }
        } catch (Exception e) {
            String message = MessageFormat.format(exceptionMessageUtils.getMessageWithDefaultLocale("exception.adp.get.activity.define"), url);
            // Every failure, whether transport, parsing or the non-OK status above, ends up as a
            // BusinessException with 599, the ADP_GET_METADATA code, a message containing the URL,
            // the cause's message and the original exception.
            throw BusinessException.create(599, ErrorCodeEnum.ADP_GET_METADATA.getErrCode(),
                    message, e.getMessage(), exceptionMessageUtils.getMessageWithDefaultLocale("exception.accessing.external.API"), e);
        }
        // The unwrapped payload goes to createApiMetadata, which builds the field tree.
        return createApiMetadata(response.getBody().getResponse());
    }
    /**
     * 根据接口返回的元数据对象创建 ApiMetadata 对象
     *
     * @param metadataDataDTO 接口返回的元数据对象
     * @return 创建的 ApiMetadata 对象
     */
    @Override
    public ApiMetadata createApiMetadata(MetadataDataDTO metadataDataDTO) {
        // Request parameters are a list and go through the list overload. Response data is a
        // single root field and goes through the single-DTO overload, which wraps it in a
        // one-element list. When either part is absent, that field list stays unset on the result.
        ApiMetadata apiMetadata = new ApiMetadata();
        String actionId = metadataDataDTO.getActionId();
        String serviceName = metadataDataDTO.getServiceName();
        // 定义创建的 API 元数据对象
        apiMetadata.setActionId(actionId);
        apiMetadata.setServiceName(serviceName);
        // 将请求字段添加到列表中
        if (metadataDataDTO.getRequest() != null && metadataDataDTO.getRequest().getParameters() != null) {
            apiMetadata.setRequestFields(createMetadataField(new ArrayList<>(), metadataDataDTO.getRequest().getParameters()));
        }
        // 将响应字段数据添加到列表中
        if (metadataDataDTO.getResponse() != null && metadataDataDTO.getResponse().getData() != null) {
            // Through the single-DTO overload the root response field gets no precision, but its
            // children get one because they are converted by the list overload.
            apiMetadata.setResponseFields(createMetadataField(new ArrayList<>(),metadataDataDTO.getResponse().getData()));
        }
        return apiMetadata;
    }


    @Override
    public QueryResultSet createQueryResultSet(PageDefine pageDefine, MetadataDataDTO metadata) {
        ApiMetadata apiMetadata = metadataService.createApiMetadata(metadata);
        QueryResult queryResult = ApiMetadataUtil.buildQueryResultByMetadata(pageDefine, apiMetadata);
        // The query result's data source name becomes the key of the returned result set.
        return QueryResultSet.withData(queryResult.getDataSourceName(), queryResult);
    }

    /**
     * createApiMetadata
     *
     * @param actionId       actionId
     * @param serviceName    serviceName
     * @param apiMetadataObj apiMetadataObj
     * @return ApiMetadata
     */
    @Override
    public ApiMetadata createApiMetadata(String actionId, String serviceName, Object apiMetadataObj) {
        // Converting apiMetadataObj to JSON and back yields a MetadataFieldDTO. Any object whose
        // JSON has the DTO's shape works here, for example a Map parsed from JSON.
        MetadataDataDTO metadataDataDTO = new MetadataDataDTO();
        metadataDataDTO.setActionId(actionId);
        metadataDataDTO.setServiceName(serviceName);
        MetadataFieldDTO data = JsonUtils.jsonToObject(JsonUtils.objectToString(apiMetadataObj), MetadataFieldDTO.class);
        MetadataResponseDTO responseDTO = new MetadataResponseDTO();
        responseDTO.setData(data);
        metadataDataDTO.setResponse(responseDTO);
        ApiMetadata apiMetadata = new ApiMetadata();
        // 定义创建的 API 元数据对象
        apiMetadata.setActionId(actionId);
        apiMetadata.setServiceName(serviceName);
        // 将请求字段添加到列表中
        if (metadataDataDTO.getRequest() != null && metadataDataDTO.getRequest().getParameters() != null) {
            apiMetadata.setRequestFields(createMetadataField(new ArrayList<>(), metadataDataDTO.getRequest().getParameters()));
        }
        // 将响应字段数据添加到列表中
        if (metadataDataDTO.getResponse() != null && metadataDataDTO.getResponse().getData() != null) {
            apiMetadata.setResponseFields(createMetadataField(new ArrayList<>(), metadataDataDTO.getResponse().getData()));
        }
        return apiMetadata;
    }

    /**
     * 创建 MetadataField 对象,List
     *
     * @return 创建的 MetadataField 对象
     */
    private static List<MetadataField> createMetadataField(List<MetadataField> requestFields, List<MetadataFieldDTO> metadataFieldDTOs) {
        // Appends to the list passed in and returns that same list; an empty input list returns it
        // unchanged. The recursion through getField builds sub-field trees of any depth, each
        // level in a fresh list.
        for (MetadataFieldDTO metadataFieldDTO : metadataFieldDTOs) {
            MetadataField metadataField = new MetadataField();
            // 将接口数据转换为 MetadataField 对象
            metadataField.setName(metadataFieldDTO.getData_name());
            // A missing required flag is treated as false, so the field never holds null.
            if (metadataFieldDTO.getRequired() == null) {
                metadataField.setRequired(false);
            } else {
                metadataField.setRequired(metadataFieldDTO.getRequired());
            }
            metadataField.setDescription(metadataFieldDTO.getDescription());
            metadataField.setRemark(metadataFieldDTO.getRemark());
            metadataField.setBusinessKey(metadataFieldDTO.is_businesskey());
            metadataField.setDataKey(metadataFieldDTO.getIs_datakey());
            metadataField.setDataType(metadataFieldDTO.getData_type());
            metadataField.setEnumKey(metadataFieldDTO.getEnum_key());
            // Tracing the pattern: "(10,2)" gives length 10 and place 2, "18" gives length 18 with
            // place unset, and a non-matching string leaves the precision unset. A digit string
            // beyond int range makes parseInt throw NumberFormatException.
            if (metadataFieldDTO.getPrecision() != null) {
                Matcher m = pattern.matcher(metadataFieldDTO.getPrecision());
                if (m.matches()) {
                    Precision precision = new Precision();
                    // The two alternatives are exclusive, so size is non-null only for the
                    // bare-number form.
                    if (m.group("size") != null) {
                        precision.setLength(Integer.parseInt(m.group("size")));
                        metadataField.setPrecision(precision);
                    } else if (m.group("length") != null && m.group("place") != null) {
                        precision.setLength(Integer.parseInt(m.group("length")));
                        precision.setPlace(Integer.parseInt(m.group("place")));
                        metadataField.setPrecision(precision);
                    }
                }
            }
            metadataField.setArray(metadataFieldDTO.is_array());
            // Children are converted with this same list overload, so nested fields also get their
            // precision parsed.
            if (CollectionUtils.isNotEmpty(metadataFieldDTO.getField())) {
                List<MetadataField> subRequestFields = new ArrayList<>();
                metadataField.setSubFields(createMetadataField(subRequestFields, metadataFieldDTO.getField()));
            }
            requestFields.add(metadataField);
        }
        return requestFields;
    }

    /**
     * 创建 MetadataField 对象
     *
     * @return 创建的 MetadataField 对象
     */
    private static List<MetadataField> createMetadataField(List<MetadataField> requestFields, MetadataFieldDTO metadataFieldDTO) {
        // Copies the same fields as the list overload except precision, and wraps the single DTO
        // as one entry appended to requestFields.
        MetadataField metadataField = new MetadataField();

        // 将接口数据转换为 MetadataField 对象
        metadataField.setName(metadataFieldDTO.getData_name());
        if (metadataFieldDTO.getRequired() == null) {
            metadataField.setRequired(false);
        } else {
            metadataField.setRequired(metadataFieldDTO.getRequired());
        }
        metadataField.setDescription(metadataFieldDTO.getDescription());
        metadataField.setRemark(metadataFieldDTO.getRemark());
        metadataField.setDataKey(metadataFieldDTO.getIs_datakey());
        metadataField.setBusinessKey(metadataFieldDTO.is_businesskey());
        metadataField.setDataType(metadataFieldDTO.getData_type());
        metadataField.setArray(metadataFieldDTO.is_array());
        metadataField.setEnumKey(metadataFieldDTO.getEnum_key());
        // Sub-fields are handed to the list overload, so from this level down precision is parsed.
        if (CollectionUtils.isNotEmpty(metadataFieldDTO.getField())) {
            List<MetadataField> subRequestFields = new ArrayList<>();
            metadataField.setSubFields(createMetadataField(subRequestFields, metadataFieldDTO.getField()));
        }
        requestFields.add(metadataField);
        return requestFields;
    }
}
