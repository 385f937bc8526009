/*
 * Serves metadata and maintenance endpoints for the datamap. It builds field-metadata trees
 * (ApiDataFieldMetadataDTO) for projects, tasks and their pages, clears Redis cache keys, and
 * exports application relations. Structure lookups follow a chain of code references through
 * dataPickService: project or task, then data state, then data description. Each FieldDescription
 * is then converted recursively by fd2ApiDataFieldMetadataDTO. Page lookups go through pageFields,
 * which resolves data sources to action ids and reads each action's response_object from the Neo4j
 * ActionRepository, localizing names with apiFieldNameLocaleProcess. Cache clearing builds a SCAN
 * glob and deletes matching keys in batches with blurScanDelete, and relation export matches Mongo
 * projects or tasks to AppEntity nodes by namespace.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.povo.GenericRequest;
import com.drarenor.athena.datamap.service.IGenericService;
import com.drarenor.athena.datamap.spi.AtmcService;
import com.drarenor.athena.datamap.spi.DatamapEocService;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.StateMap;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.definition.FieldDescription;
import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.dto.AppEntity2;
import com.drarenor.athena.dto.AppRelation2;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kg.dto.AppRelationBatchPo;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.cache.old.RedisConf;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.repository.neo4j.ActionRepository;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import io.seata.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.neo4j.ogm.model.Result;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.CrossOrigin;

@Lang
@MyExceptionHandler
@CrossOrigin
@Service
public class GenericService implements IGenericService {

    private static final Logger log = LoggerFactory.getLogger(GenericService.class);
    /**
     * Only its use flag is read, in delMatch, to skip deletion when Redis caching is off.
     */
    @Autowired
    RedisConf redisConf;

    /**
     * Used only by postAppRelations to load every Project or Task document.
     */
    @Autowired
    @Qualifier("dataMapSystem")
    MongoTemplate mongoTemplate;
    /**
     * Resolves projects, tasks, data states, data descriptions and page views by code, and
     * supplies the tenant version for action lookups.
     */
    @Autowired
    @Qualifier("dataMapPickService")
    DataPickService dataPickService;
    @Autowired
    ActionRepository actionRepository;
    /**
     * Raw template used both for the SCAN connection callback and for deleting the collected keys.
     */
    @Autowired
    RedisTemplate redisTemplate;
    /**
     * Opens the Neo4j OGM session that appEntitys queries.
     */
    @Autowired
    SessionFactory sessionFactory;
    @Autowired
    DatamapAppService kgService;
    @Autowired
    AtmcService atmcService;
    @Autowired
    DatamapEocService datamapEocService;

    /**
     * 返回项目元数据结构
     * ApiDataFieldMetadataDTO
     * @param request
     * @return
     * @throws DWException
     */
    @Override
    public Object postProjectMeta(GenericRequest request) throws DWException {
        String code = request.getCode();

        // Walks project init state, then DataState.dataCode, then DataDescription. A missing link
        // at any step leaves the list empty, so this method returns an empty list rather than
        // null.
        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        Project project = dataPickService.findByCode(code, Project.class);
        if (null != project && null != project.getInit() ) {
            String stateCode = project.getInit().getCode();
            if (null != stateCode) {
                DataState state = dataPickService.findByCode(stateCode, DataState.class);
                if (null != state && null != state.getDataCode()) {
                    DataDescription dataDescription = dataPickService.findByCode(state.getDataCode(), DataDescription.class);
                    if (null != dataDescription && null != dataDescription.getDataStruct()) {
                        // The loaded data struct itself is relabelled as the root node before
                        // conversion: key "data", the description's name, and ARRAY of object. The
                        // converted root therefore gets data_name "data", data_type "object" and
                        // is_array true.
                        FieldDescription mainData = dataDescription.getDataStruct();
                        mainData.setKey("data");
                        mainData.setName(dataDescription.getName());
                        mainData.setDataType("ARRAY");
                        mainData.setComponentType("object");
                        ApiDataFieldMetadataDTO dto = fd2ApiDataFieldMetadataDTO(dataDescription.getDataStruct());
                        fields.add(dto);
                    }
                }
            }
        }

        return fields;
    }

    /**
     * 返回任务元数据结构
     * ApiDataFieldMetadataDTO
     * @param request
     * @return
     * @throws DWException
     */
    @Override
    public Object postTaskMeta(GenericRequest request) throws DWException {
        String code = request.getCode();
        // Unlike postProjectMeta, this returns null when no task has this code. It returns an
        // empty list when the task exists but its first state map leads to no data struct.
        return taskStruct(code);
    }

    /**
     * 返回任务页面元数据结构
     * ApiDataFieldMetadataDTO
     * @param request
     * @return
     * @throws DWException
     */
    @Override
    public Object postTaskPageMeta(GenericRequest request) throws DWException {
        String code = request.getCode();
        Task task = dataPickService.findByCode(code,Task.class);
        if (null == task) {
            return null;
        }
        // A task without a page code yields an empty list. Otherwise pageFields returns either the
        // single task-detail dataset or one entry per data source.
        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        if (null != task.getPageCode()) {
            PageView pageView = dataPickService.findByCode(task.getPageCode(), PageView.class);
            fields.addAll(pageFields(pageView));
        }

        return fields;
    }


    /**
     * Builds the same page field list as postTaskPageMeta, then tags the direct children of each
     * top-level field with a component type. A child with an enum key becomes a selector;
     * otherwise it becomes open-window when its data name is an applyToField of a task-detail
     * operation. Returns null for an unknown task or when no page fields were found.
     */
    @Override
    public Object postDecisionObjectList(GenericRequest request) throws DWException{

        String code = request.getCode();
        Task task = dataPickService.findByCode(code,Task.class);
        if (null == task) {
            return null;
        }

        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        List<String> openWindowFeildList = new ArrayList<>();

        if (null != task.getPageCode()) {
            PageView pageView = dataPickService.findByCode(task.getPageCode(), PageView.class);
            fields.addAll(pageFields(pageView));

            if (null != pageView) {
                try {
                    // Serializing and reparsing turns the PageView into a plain map, so the Jayway
                    // path, whose key contains a hyphen, can be evaluated on it.
                    Map map = JSON.parseObject(JSON.toJSONString(pageView));
                    // Collects every operation under each task-detail data state. If the path is not
                    // present, no open-window fields are collected.
                    Object obj = JsonPath.read(map, "$.pages.task-detail.dataStates[*].operations[*]");
                    // Each element is cast to JSONObject, so every operation is expected to be an
                    // object. An operation without applyToField contributes a null entry, which
                    // matches no data name.
                    JSONArray openWindowArray = JSON.parseArray(obj.toString());
                    List<String> applyToFields = openWindowArray.stream().map(v -> {
                        JSONObject jsonObject = (JSONObject) v;
                        return jsonObject.getString("applyToField");
                    }).collect(Collectors.toList());
                    openWindowFeildList.addAll(applyToFields);
                } catch (PathNotFoundException e) {
                    log.info("postDecisionObjectList no task-detail operations,{}", e.getMessage());
                }
            }
        }

        // Empty page fields give null rather than an empty list.
        if(ObjectUtils.isEmpty(fields))return null;

        //字段metaFields 转换
        fields.stream()
                .filter(v -> !ObjectUtils.isEmpty(v.getField()))
                .forEach(v -> v.getField().forEach(t -> {
                    // The enum-key check comes first, so a field that has an enum key and is also
                    // an open-window target is marked as a selector. Only one level below each
                    // top-level dto is visited; deeper nested fields keep their type.
                    if (!ObjectUtils.isEmpty(t.getEnum_key())){
                        t.setMetaFieldType(MechanismEnum.ComponentType.SELECTOR.getCode());
                    }else if(!ObjectUtils.isEmpty(openWindowFeildList) && openWindowFeildList.contains(t.getData_name())){
                        t.setMetaFieldType(MechanismEnum.ComponentType.OPEN_WINDOW.getCode());
                    }
                }));

        return fields;
    }


    /**
     * 返回项目页面元数据结构
     * ApiDataFieldMetadataDTO
     * @param request
     * @return
     * @throws DWException
     */
    @Override
    public Object postProjectPageMeta(GenericRequest request) throws DWException{

        // Finds the project's page with the query project = code and pageType = 1. If none is
        // found, pageFields receives null and the result is an empty list.
        String code = request.getCode();
        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        Map<String, Object> query = new HashMap<>();
        query.put("project",code);
        query.put("pageType",1);
        PageView pageView = dataPickService.findOne(BasicQuery.of(query,null), PageView.class);
        fields.addAll(pageFields(pageView));
        return fields;
    }

    /**
     * 清除缓存key
     * @param request
     * @return
     * @throws DWException
     */
    @Override
    public Object postCleanCache(GenericRequest request)throws DWException{
        // The pattern has the form module:SYSTEM:tenant:*, with the module defaulting to "km". For
        // example, module null and tenant "t1" give "km:SYSTEM:t1:*", while both null give
        // "km:SYSTEM:*", which matches every tenant of that module.
        StringBuilder kmPattern = new StringBuilder();
        if (null != request.getModule()) {
            kmPattern.append(escapeGlob(request.getModule()));
        } else {
            kmPattern.append("km");
        }

        kmPattern.append(":SYSTEM:");

        if (null != request.getTenantId()) {
            kmPattern.append(escapeGlob(request.getTenantId())).append(":*");
        } else {
            kmPattern.append("*");
        }
        String pattern = kmPattern.toString();

        // Passed as the SCAN COUNT hint, the number of keys Redis examines per iteration; it does
        // not cap how many keys are deleted.
        int count = 2000;
        Long result = blurScanDelete(pattern,count);
        System.out.println(pattern);

        // Matching Redis keys are deleted first, and the ATMC cache is then cleared however many
        // keys matched. The returned value is the number of keys submitted for deletion.
        atmcService.cleanCache();

        return result;
    }

    /**
     * Prefixes each Redis glob metacharacter (*, ?, [, ], backslash) with a backslash so request
     * values are matched literally. For example, tenant "a*b" becomes "a\*b" and cannot widen the
     * pattern to other tenants.
     */
    private static String escapeGlob(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '*' || c == '?' || c == '[' || c == ']' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 清除Redis的缓存key
     * @param pattern
     */
    @Override
    public void delMatch(String pattern) {
        // When Redis use is disabled, nothing is scanned and nothing is logged.
        if(!redisConf.getUse()) return ;
        int count = 2000;
        Long delete = blurScanDelete(pattern,count);
        log.info("delMatch delete size,{}",delete);
    }
    /**
     * Runs a non-blocking SCAN over the keyspace with the given glob and COUNT, deletes matches
     * batch by batch, and returns how many keys were sent to delete. Any exception, including one
     * from the cursor, is logged and the count accumulated so far is returned, so callers do not
     * see a partial deletion as an error.
     */
    public Long blurScanDelete(String matchKey,int count){
        return (Long)redisTemplate.execute((RedisCallback<Long>) connection -> {
            long keyCount = 0;
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions().count(count).match(matchKey).build())) {
                // The cursor id changes when the cursor fetches the next SCAN page, which marks a
                // batch boundary.
                long cursorId = cursor.getCursorId();
                Set<String> keys = new HashSet<>();
                while (cursor.hasNext()) {
                    keys.add(new String(cursor.next()));
                    // 游标推进后删除已收集的一批key
                    if (cursorId != cursor.getCursorId()){
                        keyCount += keys.size();
                        redisTemplate.delete(keys);
                        keys = new HashSet<>();
                    }
                    cursorId = cursor.getCursorId();
                }
                // Keys read after the last id change are still pending when iteration ends, so
                // they are deleted here as the final batch.
                if (cursor.getCursorId() == 0 || CollectionUtils.isNotEmpty(keys)) {
                    keyCount += keys.size();
                    redisTemplate.delete(keys);
                }
            } catch (Exception e) {
                log.error("blurScanDelete failed,{}", e.toString());
            }
            return keyCount;
        });
    }


    @Override
    public Object postAppRelations(GenericRequest request) throws Exception {
        int batchSize = 1000;
        Map<String, Object> resp = new HashMap<>();
        String type = request.getType();
        List msg = new ArrayList<>();
        Set<String> codes = new HashSet<>();
        List<AppRelation2> list = new ArrayList<>();
        // Each AppEntity is indexed by namespace. When two entities share a namespace, the one
        // read later replaces the earlier one; entities without a namespace are left out.
        List<AppEntity2> appEntities = appEntitys();
        Map<String,AppEntity2> namespaceToCode = new HashMap<>();
        appEntities.forEach(appEntity->{
            if (null != appEntity.getNamespace()) {
                namespaceToCode.put(appEntity.getNamespace(), appEntity);
            }
        });

        List<? extends TenantObject> objects = null;
        String rType = null;

        // A project request reads all Project documents and labels the relations "task". A task
        // request reads all Task documents and labels them "activity". Any other type returns an
        // empty map with neither list nor msg.
        if ("project".equalsIgnoreCase(type)) {
            objects = mongoTemplate.findAll(Project.class);
            rType = "task";
        } else if("task".equalsIgnoreCase(type)) {
            objects = mongoTemplate.findAll(Task.class);
            rType = "activity";
        } else
            return resp;

        for (TenantObject object : objects) {
            // Objects without a namespace are reported in msg and skipped before the duplicate
            // check, so they never reserve their code.
            if (null == object.getAthena_namespace()) {
                msg.add("code:" + object.getCode() + " application is null");
                continue;
            }
            // Only the first object seen with a given code is exported; later ones with the same
            // code are dropped without a message.
            if (codes.contains(object.getCode()))
                continue;
            codes.add(object.getCode());
            AppEntity2 appEntity2 = namespaceToCode.get(object.getAthena_namespace());
            if (null == appEntity2) {
                // With applicationAsAppCodeWhenNull true, an unmatched namespace is used as the
                // app code itself, with the placeholder name "appEntityNull". Otherwise the object
                // is reported in msg and skipped.
                if (!Boolean.TRUE.equals(request.getApplicationAsAppCodeWhenNull())) {
                    msg.add("code:" + object.getCode() + " can not get AppEntity by application:" + object.getAthena_namespace());
                    continue;
                }
                appEntity2 = new AppEntity2();
                appEntity2.setName("appEntityNull");
                appEntity2.setCode(object.getAthena_namespace());
            }

            AppRelation2 relation2 = new AppRelation2();
            relation2.setType(rType);
            relation2.setCode(object.getCode());
            relation2.setApplication(object.getAthena_namespace());
            relation2.setAppCode(appEntity2.getCode());
            relation2.setAppName(appEntity2.getName());
            relation2.setSource("datamap");
            relation2.setVersion(object.getVersion());
            list.add(relation2);

        }
        // In batch mode the relations are converted to ApplicationRelation through a JSON round
        // trip and posted to the knowledge-graph service, and the response carries only msg.
        // Otherwise the list is returned without being posted.
        if (Boolean.TRUE.equals(request.getBatch())) {
            AppRelationBatchPo po = new AppRelationBatchPo();

            List<ApplicationRelation> applicationRelations = JSON.parseArray(JSON.toJSONString(list),ApplicationRelation.class);
            po.setList(applicationRelations);
            kgService.postAppRelationUpdate(po);
        } else {
            resp.put("list", list);
        }
        resp.put("msg", msg);
        return resp;
    }



    @Override
    public Object getCorp() throws DWException {
        return datamapEocService.eocInfo();
    }

    //任务中对象结构
    public List<ApiDataFieldMetadataDTO> taskStruct(String taskCode) throws DWBusinessException {
        Task task = dataPickService.findByCode(taskCode, Task.class);
        if (null == task) {
            return null;
        }
        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        // Only the first state map's input state is used. A task with no state maps yields an
        // empty list, and an unknown task yields null.
        if (null != task && task.getStateMaps().size() > 0) {
            String stateCode = task.getStateMaps().get(0).getInput();
            if (null != stateCode) {
                DataState state = dataPickService.findByCode(stateCode, DataState.class);
                if (null != state && null != state.getDataCode()) {
                    DataDescription dataDescription = dataPickService.findByCode(state.getDataCode(), DataDescription.class);
                    if (null != dataDescription && null != dataDescription.getDataStruct()) {
                        FieldDescription mainData = dataDescription.getDataStruct();
                        mainData.setKey("data");
                        mainData.setName(dataDescription.getName());
                        mainData.setDataType("ARRAY");
                        mainData.setComponentType("object");
                        ApiDataFieldMetadataDTO dto = fd2ApiDataFieldMetadataDTO(dataDescription.getDataStruct());
                        fields.add(dto);
                    }
                }
            }
        }

        return fields;
    }

    //任务专用界面结构
    public List<ApiDataFieldMetadataDTO> pageStruct(String taskCode) throws DWBusinessException {
        // Gives the same result as postTaskPageMeta for a code: null for an unknown task,
        // otherwise the page fields.
        Task task = dataPickService.findByCode(taskCode, Task.class);
        if (null == task) {
            return null;
        }
        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        if (null != task.getPageCode()) {
            PageView pageView = dataPickService.findByCode(task.getPageCode(), PageView.class);
            fields.addAll(pageFields(pageView));
        }

        return fields;
    }

    /**
     * If the page's task-detail data source resolves to an action with a response object, that
     * single dto is returned and the other data sources are ignored. Otherwise each data source is
     * tried in map order, and each dto is named after its data source key. A data source that is
     * not a map, or whose lookup throws, is logged and skipped. A null page gives an empty list.
     */
    private List<ApiDataFieldMetadataDTO> pageFields(PageView pageView) {
        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        ApiDataFieldMetadataDTO pageDto = pageField(pageView);
        if (null != pageDto) {
            fields.add(pageDto);
            return  fields;
        }
        if (null != pageView && null != pageView.getDataSources()) {
            pageView.getDataSources().forEach((k, v) -> {
                try {
                    Map map = (Map)v;
                    String actionId = (String)map.get("actionId");
                    ApiDataFieldMetadataDTO dto = actionResponseDto(actionId);

                    if (null != dto) {
                        dto.setData_name(k);
                        fields.add(dto);
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }

            });
        }
        return fields;
    }

    public ApiDataFieldMetadataDTO pageField(PageView pageView) {

        if (null != pageView && null != pageView.getDataSources()) {
            // The task-detail data source name is first taken from the first data state's filter.
            // When that path yields nothing, the fallback looks in the dataFilters entries whose
            // applyTo contains "task-detail". If neither finds a name, or the name has no entry in
            // dataSources, the result is null.
            Object dataSourceName = JSONPath.eval(pageView, "$.pages['task-detail'].dataStates[0].dataFilter.dataSourceNames[0]");
            if (null == dataSourceName)
                dataSourceName = JSONPath.eval(pageView, "$.dataFilters[applyTo like '%task-detail%'].dataSourceNames[0][0]");
            if (null == dataSourceName)
                return null;
            Map datasource = (Map)pageView.getDataSources().get(dataSourceName);
            if (null == datasource)
                return null;
            String actionId = (String)datasource.get("actionId");
            ApiDataFieldMetadataDTO dto = actionResponseDto(actionId);
            // The dto's data_name is set to the data source name, so callers see which source the
            // structure belongs to.
            if (null != dto) {
                dto.setData_name((String)dataSourceName);
                return dto;
            }
            return dto;
        }
        return null;
    }

    /**
     * Looks up the action for the current tenant version and uses only the first match. Its
     * response_object JSON is parsed into the dto tree, the action name overrides any parsed
     * top-level name, and the names are then localized. No match, an empty response object or a
     * DWBusinessException gives null; other exceptions propagate to the caller.
     */
    public ApiDataFieldMetadataDTO actionResponseDto(String actionId) {
        try {
            String version = dataPickService.tenantVersion();

            log.info("GenericService.actionResponseDto\uff0c\u83b7\u53d6\u5b57\u6bb5\u4fe1\u606f\uff0cactionIc={}, version={}", actionId, version);
            List<Action> actions = actionRepository.getActionByActionId(actionId, version);
            if (actions.size() == 0)
                return null;
            Action action =actions.get(0);
            if (!StringUtils.isEmpty(action.getResponse_object())) {
                ApiDataFieldMetadataDTO dto = JSON.parseObject(action.getResponse_object(), ApiDataFieldMetadataDTO.class);
                dto.setName(action.getActionName());
                apiFieldNameLocaleProcess(dto);
                return dto;
            }
            return null;
        } catch (DWBusinessException e) {
            log.error("GenericService.actionResponseDto \u6839\u636eactionId\u83b7\u53d6\u5b57\u6bb5\u4fe1\u606f\u5931\u8d25\uff0ce={}",e);
            return null;
        }
    }

    /**
     * Batch variant keyed by action id; it passes no tenant version. Actions without a response
     * object are absent from the map, and if two actions share an id the later one wins.
     */
    public Map<String, ApiDataFieldMetadataDTO> actionResponseDtos(Set<String> actionIds) {
        Map<String, ApiDataFieldMetadataDTO> resp = new HashMap<>();
        List<Action> actions = actionRepository.getActionByActionIds(actionIds);
        for (Action action : actions) {
            if (!StringUtils.isEmpty(action.getResponse_object())) {
                ApiDataFieldMetadataDTO dto = JSON.parseObject(action.getResponse_object(), ApiDataFieldMetadataDTO.class);
                dto.setName(action.getActionName());
                apiFieldNameLocaleProcess(dto);
                resp.put(action.getActionId(), dto);
            }
        }

        return resp;
    }

    /**
     * Fills a missing name from the description, using zh_CN by default. That text is replaced by
     * zh_TW or en_US when the current locale matches case-insensitively; other locales keep the
     * zh_CN text. For example, locale "en_us" with a null name and a description gives the English
     * text, while existing names are kept. The method recurses into child fields and always copies
     * description into descriptionLang, even when it is null.
     */
    private void apiFieldNameLocaleProcess(ApiDataFieldMetadataDTO dto) {
        String locale = ServiceUtils.getCurrentLocale();
        if (null == locale)
            locale = "zh_CN";
        if (null == dto.getName() && null != dto.getDescription()) {
            dto.setName(dto.getDescription().getZh_CN());
            if ("zh_TW".equalsIgnoreCase(locale)) {
                dto.setName(dto.getDescription().getZh_TW());
            } else if ("en_US".equalsIgnoreCase(locale)) {
                dto.setName(dto.getDescription().getEn_US());
            }
        }

        if (CollectionUtils.isNotEmpty(dto.getField()))
            for (ApiDataFieldMetadataDTO d : dto.getField()) {
                apiFieldNameLocaleProcess(d);
            }
        dto.setDescriptionLang(dto.getDescription());
    }

    //数据中对象结构
    public List<ApiDataFieldMetadataDTO> dataStruct(String dataCode) throws DWBusinessException {
        // Applies the same relabelling and conversion as postProjectMeta, starting directly from a
        // data description code. An unknown code, or one without a struct, gives an empty list.
        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        DataDescription dataDescription = dataPickService.findByCode(dataCode, DataDescription.class);
        if (null != dataDescription && null != dataDescription.getDataStruct()) {
            FieldDescription mainData = dataDescription.getDataStruct();
            mainData.setKey("data");
            mainData.setName(dataDescription.getName());
            mainData.setDataType("ARRAY");
            mainData.setComponentType("object");
            ApiDataFieldMetadataDTO dto = fd2ApiDataFieldMetadataDTO(dataDescription.getDataStruct());
            fields.add(dto);
        }

        return fields;
    }

    //项目专用界面结构
    public List<ApiDataFieldMetadataDTO> projectPageStruct(String projectCode) throws DWBusinessException {
        // Runs the same page query as postProjectPageMeta, so a project without a pageType 1 page
        // gives an empty list.
        List<ApiDataFieldMetadataDTO> fields = new ArrayList<>();
        Map<String, Object> query = new HashMap<>();
        query.put("project",projectCode);
        query.put("pageType",1);
        PageView pageView = dataPickService.findOne(BasicQuery.of(query,null), PageView.class);
        fields.addAll(pageFields(pageView));
        return fields;
    }

    /**
     * Converts a FieldDescription tree depth first. An ARRAY field stores its component type as
     * data_type and sets is_array, so key "items" as ARRAY of "string" becomes data_type "string"
     * with is_array true; any other type is copied with is_array false. Required is copied in
     * string form only when set. A node whose fields are null gets no child list, and a null child
     * becomes a null entry in the list.
     */
    public static ApiDataFieldMetadataDTO fd2ApiDataFieldMetadataDTO(FieldDescription fd) {
        if (null == fd)
            return null;
        ApiDataFieldMetadataDTO dto = new ApiDataFieldMetadataDTO();
        dto.setData_name(fd.getKey());
        dto.setName(fd.getName());
        if ("ARRAY".equalsIgnoreCase(fd.getDataType())) {
            dto.setData_type(fd.getComponentType());
            dto.setIs_array(true);
        } else {
            dto.setData_type(fd.getDataType());
            dto.setIs_array(false);
        }
        if (null != fd.getRequired()) {
            dto.setRequired(fd.getRequired().toString());
        }

        if (null != fd.getFields()) {
            dto.setField(new ArrayList<>());
            for (FieldDescription fd2 : fd.getFields()) {
                ApiDataFieldMetadataDTO dto2 = fd2ApiDataFieldMetadataDTO(fd2);
                dto.getField().add(dto2);
            }
        }
        return dto;
    }

    public List<AppEntity2> appEntitys(){

        // Reads code, name and namespace of every AppEntity node with a Cypher query. Empty rows
        // are skipped, and each value is cast to String, so each property is expected to be a
        // string or absent.
        Session session = sessionFactory.openSession();
        Map<String, Object> param = new HashMap<>();
        Result result = session.query("match(a:AppEntity) return a.code as code,a.name as name,a.namespace as namespace",param);
        List<AppEntity2> list = new ArrayList<>();
        Iterator<Map<String, Object>> it = result.iterator();
        while(it.hasNext()){
            Map<String, Object> map = it.next();
            if (null != map && map.size() > 0) {
                AppEntity2 entity2 = new AppEntity2();
                entity2.setCode((String)map.get("code"));
                entity2.setName((String)map.get("name"));
                entity2.setNamespace((String)map.get("namespace"));
                list.add(entity2);
            }
        }

        return list;
    }
}
