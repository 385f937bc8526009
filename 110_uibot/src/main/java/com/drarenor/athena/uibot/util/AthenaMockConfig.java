/*
 * Supplies canned test data by reading JSON files from classpath paths under "mock/", built from
 * page codes, activity ids, task ids, user ids or action ids, and binding them to domain objects.
 * It also makes up row data from field metadata. Most loaders build a path, log it and pass it to
 * one of the two getMockData overloads. Both overloads unwrap an envelope that carries both
 * "response" and "statusDescription" keys before binding. Row generation runs mockRowDataList,
 * then mockRowData, then mockValueByDataType, which recurses back into the first two for nested
 * fields. No mutable state is shared, but the Spring beans are looked up on each call, so the
 * application context must already be running.
 */
package com.drarenor.athena.uibot.util;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.PreviewParamDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.audc.domain.UserDefinedCenterMetadataResult;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataDataDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.RuleDTO;
import com.drarenor.athena.uibot.support.thememap.domain.SolvePlan;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AthenaMockConfig {
    private static final Logger log = LoggerFactory.getLogger(AthenaMockConfig.class);

    private static final String MOCK_ENV = "paas";

    /**
     * These page-code values are compared with the pageCode argument or
     * ExecuteContext.getPageCode() to choose the resource subfolder for a mock file.
     */
    private static final String DOUBLE_QUERY_BASE_TYPE = "browse-page";

    private static final String DOUBLE_EDIT_BASE_TYPE = "edit-page";

    private static final String BASE_DATA_TYPE = "basic-data";

    private static final String TASK_DETAIL = "task-detail";

    private static final String PROJECT_DETAIL = "project-detail";

    private static final String CUSTOM = "CUSTOM";

    /**
     * Throwing here means that even reflective instantiation fails, so the class can only be used
     * through its static methods.
     */
    private AthenaMockConfig() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * Mocking applies only when both values are non-blank, and whitespace-only counts as blank:
     * ("u1", "t1") gives true, while ("u1", " ") gives false.
     */
    public static boolean isNeedMock(String user, String tenantId) {
        return StringUtils.isNotBlank(user)&&StringUtils.isNotBlank(tenantId);
    }

    /**
     * TmActivity mock
     * @param pageCode
     * @param tmActivityId
     * @param taskId
     * @return
     */
    public static TmActivity mockTmActivity(String pageCode, String tmActivityId, String taskId) {
        log.info("=== mockTmActivity, pageCode: {}, tmActivityId: {}, taskId: {}", pageCode, tmActivityId, taskId);

        // If pageCode matches none of the four constants, the path stays empty and getMockData
        // returns null without reading anything.
        String resourcePath = "";

        if (StringUtils.equals(DOUBLE_QUERY_BASE_TYPE, pageCode)) {
            resourcePath = MessageFormat.format("mock/tm/{0}/doubleDocument.json", tmActivityId);
        }

        if (StringUtils.equals(DOUBLE_EDIT_BASE_TYPE, pageCode)) {
            resourcePath = MessageFormat.format("mock/tm/{0}/edit/doubleDocument.json", tmActivityId);
        }

        if (StringUtils.equals(TASK_DETAIL, pageCode)) {
            resourcePath = MessageFormat.format("mock/tm/{0}/task.json", String.valueOf(taskId));
        }

        // project-detail resolves to the same task.json as task-detail, keyed by taskId rather
        // than tmActivityId.
        if (StringUtils.equals(PROJECT_DETAIL, pageCode)) {
            resourcePath = MessageFormat.format("mock/tm/{0}/task.json", String.valueOf(taskId));
        }


        // The cast holds because the Class overload binds to TmActivity. The result is null when
        // no path was chosen or when reading or binding fails.
        return (TmActivity) getMockData(resourcePath, TmActivity.class);
    }

    /**
     * ApiMetadata mock
     * @param actionId
     * @return
     */
    public static ApiMetadata mockApiMetadata(String actionId) {
        // The mock/metadata folder is tried first, and mock/apiMetadata is used only when the
        // first lookup yields null.
        String resourcePath = MessageFormat.format("mock/metadata/{0}.json", actionId);

        log.info("=== mockApiMetadata, resourcePath: {}", resourcePath);

        MetadataService metadataService = SpringUtil.getBean(MetadataService.class);

        MetadataDataDTO metadataDataDTO = (MetadataDataDTO) getMockData(resourcePath, MetadataDataDTO.class);
        if (metadataDataDTO == null){
            resourcePath = MessageFormat.format("mock/apiMetadata/{0}.json", actionId);
            log.info("=== mockApiMetadata, resourcePath: {}", resourcePath);

            metadataDataDTO = (MetadataDataDTO) getMockData(resourcePath, MetadataDataDTO.class);
        }
        // Whatever was found, possibly null when both lookups fail, is turned into ApiMetadata by
        // the MetadataService bean.
        return metadataService.createApiMetadata(metadataDataDTO);
    }

    /**
     * 根据用户返回对应的getOrderConditionsByUser
     * @param executeContext
     * @return
     */
    public static JSONObject mockGetOrderConditionsByUser(ExecuteContext executeContext) {
        // The file key joins activity id, page code and user id with underscores. For example, A1,
        // task-detail and u9 give mock/userDefineOrder/A1_task-detail_u9.json. getAuthoredUser()
        // must be non-null.
        String resourcePath = MessageFormat.format("mock/userDefineOrder/{0}_{1}_{2}.json", executeContext.getTmActivityId(), executeContext.getPageCode(), executeContext.getAuthoredUser().getUserId());

        log.info("=== mockGetOrderConditionsByUser, resourcePath: {}", resourcePath);

        return (JSONObject) getMockData(resourcePath, JSONObject.class);
    }

    /**
     * 根据用户返回对应的UserDefineCenterMetadataResult
     * @param executeContext
     * @return
     */
    public static List<UserDefinedCenterMetadataResult> mockUserDefinedCenterMetadataResult(ExecuteContext executeContext) {
        String resourcePath = MessageFormat.format("mock/userDefinedConfig/{0}_{1}_{2}.json", executeContext.getTmActivityId(), executeContext.getPageCode(), executeContext.getAuthoredUser().getUserId());

        log.info("=== mockUserDefinedCenterMetadataResult, resourcePath: {}", resourcePath);

        // The TypeReference overload keeps the generic element type, so list items bind as
        // UserDefinedCenterMetadataResult rather than as maps. Unlike the Class overload, its
        // exceptions propagate.
        return getMockData(resourcePath, new TypeReference<List<UserDefinedCenterMetadataResult>>() {
        } );
    }

    /**
     * QueryResultSet mock
     * @param executeContext
     * @return
     */
    public static QueryResultSet mockQueryResultSet(ExecuteContext executeContext, DataSourceSetDTO dataSourceSet) {
        String resourcePath = "";

        // Branches are checked in order: browse-page, then edit-page split by the openWindow flag
        // (null counts as not open through BooleanUtils.isTrue), then task-detail, then
        // basic-data, and anything else falls to the default.
        if (StringUtils.equals(DOUBLE_QUERY_BASE_TYPE, executeContext.getPageCode())) {
            resourcePath = MessageFormat.format("mock/queryResult/{0}/doubleDocument.json", executeContext.getTmActivityId());
        }else if (StringUtils.equals(DOUBLE_EDIT_BASE_TYPE, executeContext.getPageCode()) && !BooleanUtils.isTrue(executeContext.getOpenWindow())) {
            resourcePath = MessageFormat.format("mock/queryResult/{0}/edit/doubleDocument.json", executeContext.getTmActivityId());
        }else if (StringUtils.equals(DOUBLE_EDIT_BASE_TYPE, executeContext.getPageCode()) && BooleanUtils.isTrue(executeContext.getOpenWindow())){
            // An open-window edit page is keyed by the action id of the first data source, so
            // dataSourceSet and its non-empty list are required here.
            resourcePath = MessageFormat.format("mock/queryResult/{0}/openWindow/{1}/doubleDocument.json", executeContext.getTmActivityId(), dataSourceSet.getDataSourceList().get(0).getActionId());
        } else if (StringUtils.equals(TASK_DETAIL, executeContext.getPageCode())) {
            // Without an abnormal workitem, task-detail uses the same path as the default branch.
            if (executeContext.getAbnormalWorkitemId() == null) {
                resourcePath = MessageFormat.format("mock/queryResult/{0}.json", executeContext.getTmActivityId());
            } else {
                // String.valueOf inserts the id as plain text. MessageFormat would render a
                // numeric argument with locale grouping, for example 12345 as 12,345, which would
                // change the path.
                resourcePath = MessageFormat.format("mock/queryResult/{0}/task.json", String.valueOf(executeContext.getAbnormalWorkitemId()));
            }
        } else if (StringUtils.equals(BASE_DATA_TYPE, executeContext.getPageCode())) {
            resourcePath = MessageFormat.format("mock/queryResult/{0}/singleDocument.json", executeContext.getTmActivityId());
        } else {
            resourcePath = MessageFormat.format("mock/queryResult/{0}.json", executeContext.getTmActivityId());
        }

        log.info("=== mockQueryResultSet, resourcePath: {}", resourcePath);

        return (QueryResultSet) getMockData(resourcePath, QueryResultSet.class);
    }

    /**
     * Metadata tag mock
     * @param resourceId
     * @return
     */
    public static List<MetadataTagResult> mockTag(String resourceId) {
        String resourcePath = MessageFormat.format("mock/tag/{0}/tag.json", resourceId);

        log.info("=== mockTag, resourcePath: {}", resourcePath);

        // The file is read as a raw List and then converted element by element through hutool into
        // MetadataTagResult. A missing file leaves null, and that null is still passed to
        // cleanRelationId.
        List<?> rawTagList = (List<?>) getMockData(resourcePath, List.class);
        List<MetadataTagResult> metadataMetadataTagResults = rawTagList == null ? null
                : JSONUtil.toList(JSONUtil.parseArray(rawTagList), MetadataTagResult.class);

        SpringUtil.getBean(ThemeMapService.class).cleanRelationId(metadataMetadataTagResults);

        return metadataMetadataTagResults;
    }

    /**
     * Metadata Menu mock
     * @param executeContext
     * @return
     */
    public static ActivityData mockActivityData( ExecuteContext executeContext, String backLogId, ActivityData activityData) {
        String resourcePath = "";

        // Only task-detail and project-detail produce a path, from the task or project folder
        // keyed by backLogId. Other pages leave it empty.
        if (StringUtils.equals(TASK_DETAIL, executeContext.getPageCode())) {
            resourcePath = MessageFormat.format("mock/activity/task/{0}/activity.json", backLogId);
        }

        if (StringUtils.equals(PROJECT_DETAIL, executeContext.getPageCode())) {
            resourcePath = MessageFormat.format("mock/activity/project/{0}/activity.json", backLogId);
        }

        log.info("=== mockActivityData, resourcePath: {}", resourcePath);

        ActivityData mockData = (ActivityData) getMockData(resourcePath, ActivityData.class);
        // When no mock file is found, the activityData passed in by the caller is returned
        // unchanged.
        return mockData == null ? activityData : mockData;
    }

    /**
     * 预览模式下 Metadata Menu mock
     */
    public static ActivityData mockActivityData(PreviewParamDTO previewParam) {
        TmActivity taskDefinition = previewParam.getTaskDefinition();
        // In preview mode one fixed template is used, whatever the backlog is. The log line prints
        // the template contents, not a path.
        String activityDataJsonStr = ResourceUtil.readUtf8Str("mock/activity/task/previewBacklogId/activity.json");
        log.info("=== mockActivityData, resourcePath: {}", activityDataJsonStr);
        // These values fill the template placeholders from the task definition. The activity name
        // is first resolved for the current locale.
        Map<String, Object> replacementValues = new HashMap<>();
        replacementValues.put("tmActivityId", taskDefinition.getActivityId());
        String activityName = UiBotUtils.getValueByLocale(taskDefinition.getActivityName());
        replacementValues.put("tmActivityName", activityName);
        replacementValues.put("tmCategory", taskDefinition.getCategory());
        replacementValues.put("tmPattern", taskDefinition.getPattern());
        // A fresh random UUID on each call gives every preview its own task uid.
        replacementValues.put("taskUid", UUID.randomUUID().toString());
        activityDataJsonStr = PropertyPlaceholderUtil.resolve(activityDataJsonStr, replacementValues);
        return JSONUtil.toBean(activityDataJsonStr, ActivityData.class);
    }

    /**
     * mock规则
     * 获取规则数据，提取 "content" 中的规则，<br>
     * 返回类型为 List<Map<String, Object>> <br>
     *  @param activityId 活动ID，用于生成资源路径
     *
     */
    public static List<Map<String, Object>> mockRule(String activityId) {
        // 生成资源路径
        String resourcePath = MessageFormat.format("mock/rule/{0}/rule.json", activityId);
        log.info("=== mockRule, resourcePath: {}", resourcePath);

        // 从 mock 数据中获取规则
        RuleDTO ruleDTO = (RuleDTO) getMockData(resourcePath, RuleDTO.class);
        // A missing or unreadable file yields null, which callers can tell apart from an empty
        // list when the file has rules but none carry "content".
        if (ruleDTO == null) {
            return null;
        }

        // 提取 "content" 中的规则
        List<Map<String, Object>> result = Lists.newArrayList();
        // Each rule is a map, and only the value under its "content" key is kept, cast to a map. A
        // rule without that key adds nothing, and order follows the rule list.
        ruleDTO.getRules().forEach(rule -> {
            rule.forEach((k, v) -> {
                if ("content".equals(k)) {
                    result.add((Map<String, Object>) v);
                }
            });
        });

        // 返回结果列表
        return result;
    }

    /**
     * mock数据处理方法
     * @param filePath
     * @return
     */
    @SneakyThrows
    public static <T> T getMockData(String filePath, TypeReference<T> typeReference) {
        // A blank file gives null. Any parse or binding exception is rethrown unchecked through
        // @SneakyThrows instead of being swallowed.
        String jsonStr = ClassResourceUtil.readFile(filePath);
        if (StringUtils.isBlank(jsonStr)) return null;

        JSONObject jsonObject = JsonUtils.jsonToObject(jsonStr, JSONObject.class);

        // unwrap the response wrapper if present
        if (jsonObject.containsKey("response") && jsonObject.containsKey("statusDescription")) {
            return JsonUtils.jsonToObject(JsonUtils.objectToString(jsonObject.get("response")), typeReference);
        }
        return JsonUtils.jsonToObject(jsonStr, typeReference);
    }

    /**
     * mock数据处理方法
     * @param filePath
     * @return
     */
    public static Object getMockData(String filePath, Class transClass) {
        Object dataDTO = null;
        // An empty path short-circuits to null. This is how the mock methods signal that no page
        // code matched.
        if (StringUtils.isEmpty(filePath)) {
            return dataDTO;
        }
        // Every failure inside the try, such as an unreadable file, bad JSON or a binding
        // mismatch, is caught and ends in a null return, which callers treat as "no mock
        // available".
        try {
            String apiMetadataStr = ClassResourceUtil.readFile(filePath);
            // A top-level array is bound directly to transClass and skips the envelope check,
            // since the envelope is always an object.
            if (JSONUtil.isTypeJSONArray(apiMetadataStr)){
                dataDTO = JsonUtils.jsonToObject(apiMetadataStr, transClass);
            } else {
                JSONObject jsonObject = JsonUtils.jsonToObject(apiMetadataStr, JSONObject.class);

                // unwrap the response wrapper if present
                if (jsonObject.containsKey("response") && jsonObject.containsKey("statusDescription")) {
                    dataDTO = JsonUtils.jsonToObject(JsonUtils.objectToString(jsonObject.get("response")), transClass);
                } else {
                    // The parsed object is serialised back to a string so that JsonUtils can bind
                    // it to the target class.
                    dataDTO = JsonUtils.jsonToObject(JsonUtils.objectToString(jsonObject), transClass);
                }
            }
            return dataDTO;
        } catch (Exception e) {
        }
        return dataDTO;
    }

    /**
     * mock Map列表集合
     * @param response
     * @return
     */
    public static List<Map<String,Object>> mockRowDataList(MetadataField response) {
        // The single field is wrapped in a list so that mockRowData descends into its subFields.
        // An array field yields ten rows with indexes 1 to 10, and any other field yields one row
        // with index 1.
        List<Map<String,Object>> rowDataList = Lists.newArrayList();
        boolean array = response.isArray();
        if (array){
            for (int i = 1; i < 11; i++) {
                rowDataList.add(mockRowData(Lists.newArrayList(response),i));
            }
        } else {
            rowDataList.add(mockRowData(Lists.newArrayList(response),1));
        }
        return rowDataList;
    }

    /**
     * mock Map列表集合
     * @param fields
     * @return
     */
    public static  List<Map<String, Object>> mockRowDataList(List<MetadataField> fields) {
        // Null or empty fields give an empty list. Otherwise ten rows are built with indexes 1 to
        // 10, so values differ per row.
        List<Map<String, Object>> rowDataList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(fields)) return rowDataList;

        for (int i = 1; i < 11; i++) {
            rowDataList.add(mockRowData(fields,i));
        }
        return rowDataList;
    }

    /**
     * mock方案列表集合
     * @param dataName
     * @return
     */
    public static List<SolvePlan> mockSolvePlanList(String dataName) {
        // This uses hutool's {} placeholder instead of MessageFormat, and the read result goes
        // straight to JsonUtils with no envelope unwrapping.
        String resourcePath = StrUtil.format("mock/solvePlan/{}.json", dataName);
        log.info("=== mockSolvePlanList, resourcePath: {}", resourcePath);

        String json = ResourceUtil.readUtf8Str(resourcePath);

        return JsonUtils.jsonToListObject(json, SolvePlan.class);
    }

    /**
     * mock Map
     * @param fields
     * @param index
     * @return
     */
    private static Map<String, Object> mockRowData(List<MetadataField> fields, int index) {
        Map<String, Object> rowData = Maps.newHashMap();
        if (CollectionUtils.isEmpty(fields)) return rowData;

        // A one-field list is treated as a container, and its subFields are mocked instead of the
        // field itself. For example, [orders{id,name}] becomes {id:..., name:...} rather than
        // {orders:{...}}.
        if (fields.size() == 1){
            List<MetadataField> subFields = fields.get(0).getSubFields();
            return mockRowData(subFields,index);
        }

        // Keys are field names, so a repeated name keeps only the value mocked last.
        for (MetadataField field : fields) {
            Object data = mockValueByDataType(field,index);
            rowData.put(field.getName(),data);
        }
        return rowData;
    }

    /**
     * mockValue
     * @param field
     * @param index
     * @return
     */
    private static Object mockValueByDataType(MetadataField field, int index) {
        String name = field.getName();
        String dataType = field.getDataType();

        Object value;
        // Switching on a String throws NullPointerException when dataType is null.
        switch (dataType) {
            case "boolean":
                // Integer division makes this true only for index 2 or 3: 1 gives false, 2 and 3
                // give true, and 4 to 10 give false.
                value = index/2 == 1;
                break;

            case "number":
            case "numeric":
                // The row index itself is the value, so rows 1 to 10 hold the numbers 1 to 10.
                value = index;
                break;

            case "date":
            case "time":
            case "datetime":
                // The current time is used, so values differ between calls and are not
                // reproducible.
                value = LocalDateTime.now();
                break;

            case "string":
                // The field name gets the index appended, so a field named code in row 3 becomes
                // "code3".
                value = name + index;
                break;

            case "object":
            // Both "object" and any unlisted type recurse into subFields. Arrays become a ten-row
            // list whose indexes restart at 1, and a single object becomes one nested row sharing
            // the parent's index.
            default:
                List<MetadataField> subFields = field.getSubFields();
                boolean notSingle = field.isArray();
                if (notSingle) {
                    value = mockRowDataList(subFields);
                } else {
                    value = mockRowData(subFields, index);
                }
                break;

        }
        return value;
    }
}
