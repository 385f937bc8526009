/*
 * Stores and queries business-key records in a MongoDB collection named after the tenant, where
 * each record ties a card id (a workitem or a task) to its business-key data and to derived search
 * fields. insertOriBk builds and batch-inserts these documents. The select and query methods find
 * them in one of three ways: equality on bk, an exact match on the flattened searchContent string,
 * or bkSearch.index entries. The theme-map methods read an activity's dataSources definition to
 * learn which process variables hold business keys, and getTmBusinessKeyNew pulls those values out
 * of bpm data. Both insertLackData paths find cards that have no stored record and back-fill them
 * through insertOriBk.
 */
package com.drarenor.athena.atmc.common.bk.service;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.bk.domain.TEProjectBKLackData;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.mongodb.MongoDbQueryService;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;
import com.drarenor.athena.atmc.common.mongodb.data.IndexData;
import com.drarenor.athena.atmc.common.util.BKUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.github.pagehelper.util.StringUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BkTaskActivityService {

    private static final Logger log = LoggerFactory.getLogger(BkTaskActivityService.class);

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private MongodbService mongodbService;

    @Autowired
    private MongoDbQueryService mongoDbQueryService;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private PtmService ptmService;

    //tmTaskIdAndActivityId流程编号、环节编号。缓存 活动流程定义
    Map<String, Object> tmActivityDataSourceMap = new HashMap<>();

    /**
     * Convenience overload that stores the records with source "ori".
     */
    public void insertOriBk(List<JSONObject> oriBkList, List<Object> oriObjBkList, Long cardId, String tenantId, String type) {
        insertOriBk(oriBkList, oriObjBkList, cardId, tenantId, type, "ori");
    }

    /**
     * Builds one document per business key and inserts all of them in a single batch into the
     * collection named by tenantId. JSON keys from oriBkList get bk, bkContent, searchContent and
     * bkSearch. Plain values from oriObjBkList get only bk, bkContent and bkSearch. The common
     * fields cardId, type, tenantId, dates and source are set on both kinds.
     */
    public void insertOriBk(List<JSONObject> oriBkList, List<Object> oriObjBkList, Long cardId, String tenantId, String type, String source) {
        //获取collectionName
        String collectionName = tenantId;
        //创建mongodb 集合索引
        IndexData indexData = new IndexData();
        // The index on cardId serves the lookups by task or project id, and the index on
        // bkSearch.index serves selectWithMultipleBusinessKeys and selectByParamWithIndex.
        indexData.append("cardId", 1);
        indexData.append("bkSearch.index", 1);

        // Indexes are requested before the insert so that the first batch for a new tenant already
        // lands in an indexed collection.
        mongodbService.createCollectionLock(collectionName, indexData.getIndexList());

        //组织数据结构
        List<Map> dataList = new ArrayList<>();
        for (JSONObject bk : oriBkList) {
            Map<String, Object> dataMap = new HashMap<>();
            String bkStr = JsonUtils.objectToString(bk);
            //原始存储
            String bkContent = bkStr.replaceAll("[{}\\\"]", "").replace(",", "&");
            // Parsing into a TreeMap sorts the top-level keys, so the stored bk has the same key
            // order whatever order the caller used.
            TreeMap treeMap = JsonUtils.jsonToObject(bkStr, TreeMap.class);
            dataMap.put("bk", treeMap);

            //检索存储
            TreeMap bkSortMap = BKUtils.recursionToTreeMap(bk);
            String searchJsonStr = JsonUtils.objectToString(bkSortMap);
            String searchContent = searchJsonStr.replaceAll("[{}\\\"]", "").replace(",", "&");
            dataMap.put("searchContent", searchContent);
            dataMap.put("bkContent", bkContent);

            //公共参数
            dataMap.put("cardId", cardId);
            dataMap.put("type", type);
            dataMap.put("tenantId", tenantId);
            // CREATE_DATE and modifyDate each call now() separately, so the two can differ by a
            // few microseconds.
            dataMap.put("CREATE_DATE", LocalDateTime.now());
            dataMap.put("modifyDate", LocalDateTime.now());
            dataMap.put("source", source);
            //检索转换后存储
            List<Map<String, Object>> bkSearchList = BKUtils.convertBkIndex(bk);
            dataMap.put("bkSearch", bkSearchList);
            dataMap.put("indexState", 1);
            dataList.add(dataMap);
        }
        // Simple values are stored as they are in both bk and bkContent and get no searchContent,
        // so queryCardWithSearchInfos cannot find them; they are reachable through bkSearch, built
        // by convertBkIndexSimple.
        for(Object bk : oriObjBkList){
            Map<String, Object> dataMap = new HashMap<>();
            //原始存储
            dataMap.put("bk", bk);
            dataMap.put("bkContent", bk);
            //公共参数
            dataMap.put("cardId", cardId);
            dataMap.put("type", type);
            dataMap.put("tenantId", tenantId);
            dataMap.put("CREATE_DATE", LocalDateTime.now());
            dataMap.put("modifyDate", LocalDateTime.now());
            dataMap.put("source", source);
            //检索转换后存储
            List<Map<String, Object>> bkSearchList = BKUtils.convertBkIndexSimple(bk);
            dataMap.put("bkSearch", bkSearchList);
            dataMap.put("indexState", 1);
            dataList.add(dataMap);
        }
        log.info("{}", cardId);
        //存入collection
        mongodbService.insert(dataList, collectionName);
    }

    /**
     * Sets every entry of updateDataMap as a field on the first document whose bk equals the given
     * string and whose cardId matches. Parameters are checked before the map, so a blank
     * collection or bk, or a null cardId, throws TASK_BK_PARAM_EMPTY even when there is nothing to
     * update. An empty map returns without touching the database.
     */
    public void updateBkTaskActivity(String collectionName, String bk, Long cardId, Map<String, Object> updateDataMap) {
        if (StringUtil.isEmpty(collectionName) || StringUtil.isEmpty(bk) || cardId == null)
            throw ErrorCodeEnum.TASK_BK_PARAM_EMPTY.getBusinessException();
        if (updateDataMap == null || updateDataMap.size() == 0)
            return;
        // bk is compared with a string, so this only matches documents whose bk was stored as that
        // string, as the simple path of insertOriBk does.
        Query query = Query.query(Criteria.where("bk").is(bk).and("cardId").is(cardId));
        Update update = new Update();
        for (Map.Entry<String, Object> entry : updateDataMap.entrySet()) {
            update.set(entry.getKey(), entry.getValue());
        }
        mongodbService.updateFirst(collectionName, query, update);
    }

    /**
     * Matches whole bk values exactly against workitem records and returns their cardIds; the
     * projection limits each returned map to bk and cardId.
     */
    public List<Long> selectTaskIdByBusinessKey(String collectionName, List<Map> bkList) {
        //查询cardId
        Query query = Query.query(Criteria.where("type").is("workitem").and("bk").in(bkList));
        query.fields().include("bk").include("cardId").exclude("_id");
        List<Map> list = mongodbService.query(collectionName, query);
        return list.stream().map(y -> (Long) y.get("cardId")).collect(Collectors.toList());
    }

    /**
     * Runs the index-based workitem search and keeps only the cardId of each hit.
     */
    public List<Long> selectTaskIdByBusinessKeyFuzzy(String collectionName, List<Map> bkList){
        List<Map> list = selectTaskIdByBusinessKeyFuzzyV2(collectionName, bkList);
        return list.stream().map(y -> (Long) y.get("cardId")).collect(Collectors.toList());
    }

    /**
     * Defaults the record type to "workitem".
     */
    public List<Map> selectTaskIdByBusinessKeyFuzzyV2(String collectionName, List<Map> bkList){
        return selectTaskIdByBusinessKeyFuzzyV2(collectionName, "workitem", bkList);
    }

    public List<Map> selectTaskIdByBusinessKeyFuzzyV2(String collectionName, String type, List<Map> bkList){
        return selectWithMultipleBusinessKeys(collectionName, type, bkList);
    }

    /**
     * Builds a raw filter of the form
     * {$and:[{type:T},{$or:[{$and:[{bkSearch.index:i1},{bkSearch.index:i2}]}, ...]}]}, where each
     * inner list from BKUtils.bkObjectToIndexList is one group. A document must contain every
     * index of at least one group. For example, groups [[a,b],[c]] match records holding both a
     * and b, or records holding c.
     */
    public List<Map> selectWithMultipleBusinessKeys(String collectionName, String type, List<Map> bkList){
        // 1. 将 dataSource 中的值根据 key 值进行归集，并且组装成 two-dim list。
        List<List<String>> indexList = BKUtils.bkObjectToIndexList(bkList);

        // 2. 根据得到的 two-dim list 和 type(workitem) 构拼接查询语句，根据中间集合进行交集、或集操作。
        List<Map<String, Object>> finalBkList = new ArrayList<>();
        for (List<String> tempList : indexList) {
            Map<String, Object> indexAndMap = new HashMap<>(1);
            List<Map<String, Object>> singleList = new ArrayList<>();
            for (String temp : tempList) {
                Map<String, Object> singleMap = new HashMap<>(1);
                singleMap.put("bkSearch.index", temp);
                singleList.add(singleMap);
            }
            indexAndMap.put("$and", singleList);
            finalBkList.add(indexAndMap);
        }

        Map filter = new HashMap();
        Map andMap = new HashMap();
        andMap.put("type", type);
        Map orMap = new HashMap();
        orMap.put("$or", finalBkList);
        List<Map> andList = new ArrayList<>();
        andList.add(andMap);
        andList.add(orMap);
        filter.put("$and", andList);

        // 3. 查询得到所有 card 的卡片 key 值。
        Map<String, Object> projectMap = new HashMap<>();
        // bkSearch and indexState are projected out, so callers get bk, cardId and the other
        // stored fields without the bulky index list.
        projectMap.put("bkSearch", 0);
        projectMap.put("indexState", 0);
        // The filter goes through getExecuteQueryCommand as a raw command, and that command is
        // logged in full before it runs.
        Map command = mongoDbQueryService.getExecuteQueryCommand(collectionName, filter, projectMap);
        log.info("selectWithMultipleBusinessKeys-command:{}", JsonUtils.objectToString(command));
        List<Map> list = mongodbService.executeQueryCommand(command);
        return list;
    }

    /**
     * Normalizes each bk map exactly as insertOriBk builds searchContent: sorted by
     * recursionToTreeMap, serialized, braces and quotes stripped, commas turned into '&'. It then
     * ORs exact matches on searchContent, adding a type filter only when type is non-empty.
     */
    public List<Long> queryCardWithSearchInfos(String collectionName, List<Map> bkList, String type) {
        Query query = new Query();
        if (StringUtil.isNotEmpty(type)) {
            query.addCriteria(Criteria.where("type").is(type));
        }

        List<Criteria> criteriaList = new ArrayList<>();
        for (Map tempMap : bkList) {
            TreeMap sortMap = BKUtils.recursionToTreeMap(tempMap);
            String tempJson = JsonUtils.objectToString(sortMap);
            // This alternation removes the same characters as the character class used when
            // inserting; if the two ever differ, stored and searched strings stop matching.
            String searchContent = tempJson.replaceAll("\\{|}|\"", "").replace(",", "&");
            Criteria criteria = Criteria.where("searchContent").is(searchContent);
            criteriaList.add(criteria);
        }

        Criteria[] orCriteriaArr = new Criteria[criteriaList.size()];
        criteriaList.toArray(orCriteriaArr);
        Criteria criteria = new Criteria().orOperator(orCriteriaArr);
        query.addCriteria(criteria);

        List<Map> retList = mongodbService.query(collectionName, query);
        return retList.stream().map(y -> (Long) y.get("cardId")).collect(Collectors.toList());
    }

    /**
     * Wraps the single id in a list and reuses the list query.
     */
    public List<Map> selectBusinessKeyByTaskId(String collectionName, Long workitemId) {
        List<Long> list = new ArrayList<>();
        list.add(workitemId);
        return selectBusinessKeyByTaskId(collectionName, list);
    }

    /**
     * Returns bk and cardId of the workitem records whose cardId is in the list.
     */
    public List<Map> selectBusinessKeyByTaskId(String collectionName, List<Long> workitemIdList) {
        Query query = Query.query(Criteria.where("type").is("workitem").and("cardId").in(workitemIdList));
        query.fields().include("bk").include("cardId").include("cardId").exclude("_id");
        return mongodbService.query(collectionName, query);
    }


    /**
     * Looks up records of type "task", which insertLackDataForTaskEngine writes for project cards.
     */
    public List<Map> selectBusinessKeyByProjectId(String collectionName, List<Long> projectIdList) {
        Query query = Query.query(Criteria.where("type").is("task").and("cardId").in(projectIdList));
        query.fields().include("bk").include("cardId").include("cardId").exclude("_id");
        return mongodbService.query(collectionName, query);
    }

    /**
     * The query has no filter on source, so records of any source value are returned.
     */
    public List<Map> selectBusinessKeyByTaskIdIgnoreSource(String collectionName, List<Long> workitemIdList) {
        Query query = Query.query(Criteria.where("type").is("workitem").and("cardId").in(workitemIdList));
        query.fields().include("bk").include("cardId").include("cardId").exclude("_id");
        return mongodbService.query(collectionName, query);
    }

    /**
     * Delegates to the index-based lookup.
     */
    public List<Map> selectByParam(String collectionName, String paramStr, String type){
        return selectByParamWithIndex(collectionName, paramStr, type);
    }




    /**
     * When paramStr is not JSON according to BKUtils.checkJsonStr, it is matched as a single
     * bkSearch.index value. Otherwise it is parsed to a map and turned into index strings by
     * BKUtils.bkObjectToIndex, and every one of those strings must be present (andOperator). The
     * projection drops bkSearch and indexState.
     */
    public List<Map> selectByParamWithIndex(String collectionName, String paramStr, String type){
        Query query = new Query();
        if (StringUtil.isNotEmpty(type)) {
            query.addCriteria(Criteria.where("type").is(type));
        }
        boolean isJson = BKUtils.checkJsonStr(paramStr);
        if(!isJson){
            query.addCriteria(Criteria.where("bkSearch.index").is(paramStr));
        }else{
            Map<String, Object> bkParam = JsonUtils.jsonToObject(paramStr, Map.class);
            List<String> bkIndexList =  BKUtils.bkObjectToIndex(bkParam);
            Criteria singleCriteria = new Criteria();
            List<Criteria> criteriaList = new ArrayList<>();
            bkIndexList.forEach(x -> {
                Criteria criteria1 = Criteria.where("bkSearch.index").is(x);
                criteriaList.add(criteria1);
            });
            singleCriteria.andOperator(criteriaList.toArray(new Criteria[0]));
            query.addCriteria(singleCriteria);
        }
        query.fields().exclude("bkSearch").exclude("indexState");
        log.debug("query:{}", query);
        return mongodbService.query(collectionName, query);
    }

    /**
     * Round-trips the typed keys through JSON to get plain maps, then runs the workitem index
     * search on them.
     */
    public <T> List<Map> selectByParamV2(String collectionName, List<T> businessKeys, String type){
        List<Map> bkList= JsonUtils.jsonToListObject(JsonUtils.objectToString(businessKeys), Map.class);
        return selectTaskIdByBusinessKeyFuzzyV2(collectionName,bkList);
    }
    /**
     * Flattens a JSON object into "key:value" strings through getChildrenParam.
     */
    private List<String> dealParamJson(String param){
        List<String> resultList = new ArrayList<>();
        Map<String, Object> paramMap = JsonUtils.jsonToObject(param, Map.class);
        for(Map.Entry<String, Object> entry : paramMap.entrySet()){
            getChildrenParam(resultList, entry.getKey(), entry.getValue());
        }
        return resultList;
    }

    /**
     * Recurses on the value's shape. Each element of a collection reuses the current key. A map
     * recurses with its own child keys, so the parent key is dropped. Any other value, null
     * included, adds key:value. Example: {"a":{"b":1},"c":[2,3]} yields b:1, c:2 and c:3.
     */
    private void getChildrenParam(List<String> paramList,String key,Object object){
        String param = "";
        if(object instanceof Collection){
            List<Object> list = JsonUtils.jsonToObject(JsonUtils.objectToString(object),List.class);
            for(Object obj : list){
                getChildrenParam(paramList,key,obj);
            }
        }else if(object instanceof Map){
            Map<String, Object> map = JsonUtils.jsonToObject(JsonUtils.objectToString(object),Map.class);
            for(Map.Entry<String, Object> entry : map.entrySet()){
                getChildrenParam(paramList, entry.getKey(), entry.getValue());
            }
        }else{
            param = key + ":" + object;
            paramList.add(param);
        }
    }

    public void deleteIndexFromCollections(String deleteIndexName) {
        mongodbService.deleteIdexFromCollections(deleteIndexName);
    }

    public void insertIndexFromCollections(Map<String, Object> indexMap) {
        mongodbService.insertIndex(indexMap);
    }



    /**
     * Looks up dataSources from the cache field under tmTaskId+tmActivityId, or else from the
     * TASK_DETAIL page definition in the theme map, and collects the process-variable names
     * through getTmActivityParams. For each name present and non-null in bpmData, it puts a
     * collection's elements as JSONObjects into "complex", a map into "complex" and any other
     * value into "simple". A key appears in the result only when its list is non-empty. Example:
     * bpmData {"order":[{"no":"1"},{"no":"2"}]} with variable order gives complex with two
     * objects.
     */
    public Map<String,Object> getTmBusinessKeyNew(String tmTaskId,String tmActivityId,JSONObject bpmData){
        //根据theMap的环节编号ActivityId获取环节DataSource信息
        Map<String,Object> resultMap = new HashMap<>();
        List<JSONObject> bkValueList = new ArrayList<>();
        List<Object> bkObjectValueList = new ArrayList<>();
        Map<String, Object> dataSourcesMap = null;
        if(tmActivityDataSourceMap.containsKey(tmTaskId+tmActivityId) && tmActivityDataSourceMap.get(tmTaskId+tmActivityId) != null){
            dataSourcesMap = (Map<String, Object>) tmActivityDataSourceMap.get(tmTaskId+tmActivityId);
        }else{
            Map tmActivityMap = themeMapService.getActivityAction2(tmTaskId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
            if(tmActivityMap != null && tmActivityMap.size() >0){
                dataSourcesMap = tmActivityMap.containsKey("dataSources") ? (Map<String, Object>) tmActivityMap.get("dataSources") : null;
            }
        }

        // With no dataSources there is nothing to map, so an empty result is returned and callers
        // then insert no keys.
        if(dataSourcesMap == null || dataSourcesMap.size() ==0)
            return resultMap;

        Set<String> businessKeySet = new HashSet<>();
        //获取主题地图变量信息
        for(Map.Entry<String, Object> entry : dataSourcesMap.entrySet()){
            getTmActivityParams(businessKeySet,entry.getValue());
        }

        for (String key : businessKeySet) {
            if(bpmData.containsKey(key) && bpmData.get(key) != null){
                if(bpmData.get(key) instanceof Collection){
                    JSONArray jsonArray = bpmData.getJSONArray(key);
                    // Each array element is serialized and re-parsed so that complex always holds
                    // JSONObject instances.
                    jsonArray.forEach(obj -> bkValueList.add(JSONObject.fromObject(JsonUtils.objectToString(obj))));
                }else if(bpmData.get(key) instanceof Map){
                    bkValueList.add(bpmData.getJSONObject(key));
                }else{
                    bkObjectValueList.add(bpmData.get(key));
                }
            }
        }
        if (!CollectionUtils.isEmpty(bkValueList)) {
            resultMap.put("complex", bkValueList);
        }

        if (!CollectionUtils.isEmpty(bkObjectValueList)) {
            resultMap.put("simple", bkObjectValueList);
        }
        return resultMap;
    }

    /**
     * Resolves dataSources the same way as getTmBusinessKeyNew and returns one variable name, or
     * null when there are no dataSources or no variables. The names sit in a HashSet, so when an
     * activity defines several, which one comes first does not follow definition order.
     */
    public String getVariableName(String tmTaskId, String tmActivityId) {
        Map<String, Object> dataSourcesMap = null;
        if (tmActivityDataSourceMap.containsKey(tmTaskId + tmActivityId) && tmActivityDataSourceMap.get(tmTaskId + tmActivityId) != null) {
            dataSourcesMap = (Map<String, Object>) tmActivityDataSourceMap.get(tmTaskId + tmActivityId);
        } else {
            Map tmActivityMap = themeMapService.getActivityAction2(tmTaskId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
            if (tmActivityMap != null && tmActivityMap.size() > 0) {
                dataSourcesMap = tmActivityMap.containsKey("dataSources") ? (Map<String, Object>) tmActivityMap.get("dataSources") : null;
            }
        }

        if (dataSourcesMap == null || dataSourcesMap.size() == 0)
            return null;

        Set<String> businessKeySet = new HashSet<>();
        //获取主题地图变量信息
        for (Map.Entry<String, Object> entry : dataSourcesMap.entrySet()) {
            getTmActivityParams(businessKeySet, entry.getValue());
        }
        if(CollectionUtils.isEmpty(businessKeySet)){
            return null;
        }
        Optional<String> businessKeyOptional = businessKeySet.stream().findFirst();
        return businessKeyOptional.orElse(null);

    }



    /**
     * 获取主题地图任务环节中用来映射的变量名
     *
     * @param tmTaskId
     * @param tmActivityIdList
     * @return
     */
    public Map<String, String> getVariableName(String tmTaskId,List<String> tmActivityIdList) {
        // Batch form: fetches all activity definitions in one theme-map call and skips activities
        // that are missing, have no dataSources or define no process variable. It maps each
        // remaining activity id to one variable name, and it does not consult the cache field.
        Map<String, String> taskVariableMap = new HashMap<>();
        Map<String, Map> tmActivityMap = themeMapService.getActivityDefinitionListByPageCode(tmTaskId, tmActivityIdList, TmPageName.TASK_DETAIL_NAME.getValue());
        if(MapUtils.isEmpty(tmActivityMap)){
            return taskVariableMap;
        }
        for (String tmActivityId : tmActivityIdList) {
            Map tmActivity = tmActivityMap.get(tmActivityId);
            if(MapUtils.isEmpty(tmActivity)){
                continue;
            }
            Map<String, Object> dataSourcesMap = (Map<String, Object>) tmActivity.get("dataSources");
            if (MapUtils.isEmpty(dataSourcesMap)) {
                continue;
            }
            Set<String> businessKeySet = new HashSet<>();
            //获取主题地图变量信息
            for (Map.Entry<String, Object> entry : dataSourcesMap.entrySet()) {
                getTmActivityParams(businessKeySet, entry.getValue());
            }
            if (CollectionUtils.isEmpty(businessKeySet)) {
                continue;
            }
            Optional<String> businessKeyOptional = businessKeySet.stream().findFirst();
            if (businessKeyOptional.isPresent()) {
                taskVariableMap.put(tmActivityId, businessKeyOptional.get());
            }
        }
        return taskVariableMap;
    }

    /**
     * Walks nested collections and maps. A map with a non-null actionParams list contributes the
     * value of its first PROCESS_VARIABLE parameter, and its other entries are not searched. A map
     * without actionParams is searched through all its values, and scalars are ignored.
     */
    private void getTmActivityParams(Set<String> businessKeySet, Object dataObj) {
        if (dataObj instanceof Collection) {
            List<Object> list = JSONArray.fromObject(dataObj);
            for (Object object : list) {
                getTmActivityParams(businessKeySet, object);
            }
        } else if (dataObj instanceof Map) {
            Map<String, Object> map = JSONObject.fromObject(dataObj);
            if (map.containsKey("actionParams") && map.get("actionParams") != null) {
                List<JSONObject> tmActionParameterDTOS = JSONArray.fromObject(map.get("actionParams"));
                for (JSONObject parameterDTO : tmActionParameterDTOS) {
                    if ("PROCESS_VARIABLE".equals(parameterDTO.get("type"))) {
                        businessKeySet.add(parameterDTO.getString("value"));
                        // Stopping here takes only one process variable from each actionParams
                        // list.
                        break;
                    }
                }
            }else{
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    getTmActivityParams(businessKeySet, entry.getValue());
                }
            }
        }
    }

    /**
     * Requires a non-null tenantId, loads matching workitems from the relational table with the
     * same parameters, and returns the ids that failed to back-fill. An empty result means all
     * succeeded or there was nothing to do.
     */
    public List<Long> insertLackDataByParam(Map<String, Object> paramMap) {
        if (paramMap == null || paramMap.size() == 0 || !paramMap.containsKey("tenantId") || paramMap.get("tenantId") == null)
            return new ArrayList<>();
        String tenantId = paramMap.get("tenantId").toString();
        List<Map<String, Object>> workitemList = bpmActivityWorkitemMapper.selectWorkitemByParam(paramMap);
        if (CollectionUtils.isEmpty(workitemList))
            return new ArrayList<>();
        return insertWorkitemBk(tenantId, workitemList);
    }

    /**
     * Collects the workitem ids, drops those that already have a workitem record in the tenant
     * collection, and builds and inserts keys for the rest. A workitem without bpmData is skipped
     * and not reported. Any exception, such as a missing tmTaskId, adds that id to the returned
     * error list and the loop moves on to the next id.
     */
    private List<Long> insertWorkitemBk(String tenantId, List<Map<String, Object>> workitemList) {
        List<Long> errorWorkitem = new ArrayList<>();

        //查在MongoDB里面已经存在的数据，得到需要添加的bk数据
        List<Long> workitemIdList = new ArrayList<>();
        Map<Long,Map<String,Object>> workitemMap = new HashMap<>();
        //获得需要添加BK的工单列表
        for(Map<String,Object> workitemData : workitemList){
            Long id = Long.valueOf(workitemData.get("id").toString());
            workitemIdList.add(id);
            workitemMap.put(id,workitemData);
        }

        //筛选不存在库中的workitem
        List<Map> dataList = selectBusinessKeyByTaskId(tenantId,workitemIdList);
        if (!CollectionUtils.isEmpty(dataList)) {
            for(Map bkData : dataList){
                Long workitemId = Long.valueOf(bkData.get("cardId").toString());
                // workitemId is a Long, so this calls remove(Object) and removes the value, not
                // the element at that position.
                workitemIdList.remove(workitemId);
            }
        }


        //补充业务键数据
        for(Long workitemId : workitemIdList){
            try {
                Map<String,Object> workitemData = workitemMap.get(workitemId);
                String tmTaskId = workitemData.get("tmTaskId").toString();
                String tmActivityId = workitemData.get("tmActivityId").toString();
                Object data = workitemData.get("bpmData");
                if(data == null){
                    continue;
                }
                JSONObject bpmData = JSONObject.fromObject(JsonUtils.objectToString(data));
                Map<String,Object> bkMap = getTmBusinessKeyNew(tmTaskId,tmActivityId,bpmData);
                List<JSONObject> bkValueList = new ArrayList<>();
                // A missing "complex" or "simple" key leaves that list empty, so insertOriBk
                // receives only the kinds of key that were found.
                if(bkMap.containsKey("complex")) bkValueList = JSONArray.fromObject(bkMap.get("complex"));
                List<Object> bkObjectValueList = new ArrayList<>();
                if(bkMap.containsKey("simple")) bkObjectValueList = JSONArray.fromObject(bkMap.get("simple"));
                insertOriBk(bkValueList,bkObjectValueList, workitemId, tenantId, "workitem");
            }catch (Exception e){
                errorWorkitem.add(workitemId);
            }
        }

        return errorWorkitem;
    }

    /**
     * The request is refused with a business exception unless its password equals the fixed
     * string. Projects are grouped by tenant, and existing task records are read per tenant. For
     * each project without a record, the auth context is switched to that tenant's token and the
     * project is fetched from PTM. A null record goes to notFindProjects, a record without
     * data.data goes to lackBpmDataProjects, and anything else is reduced to bkFields and inserted
     * as type "task". The result holds the three maps.
     */
    public Object insertLackDataForTaskEngine(TEProjectBKLackData teProjectBKLackData) {

        if(!StringUtils.equals(teProjectBKLackData.getPassword(),"<PASSWORD>")) {
            throw BusinessException.create("密码错误");
        }

        Map<String, List<Long>> notFindProjects = new HashMap<>();
        Map<String, List<Long>> lackBpmDataProjects = new HashMap<>();

        // When a tenant appears more than once in tokens, its first token is kept.
        Map<String, String> tenantTokenMap = teProjectBKLackData.getTokens().stream()
                .collect(Collectors.toMap(TEProjectBKLackData.TenantToken::getTenantId, TEProjectBKLackData.TenantToken::getToken,(oldValue, newValue) -> oldValue));
        Map<String, List<Long>> tenantProjectIdMap = new HashMap<>();
        teProjectBKLackData.getProjects().stream().forEach(project -> {
            tenantProjectIdMap.computeIfAbsent(project.getTenantId(),tenantId -> new ArrayList<>()).add(project.getId());
        });
        Map<String, List<Long>> existBKProjects = new HashMap<>();
        for (Map.Entry<String, List<Long>> tenantProjectIds : tenantProjectIdMap.entrySet()) {
            String tenantId = tenantProjectIds.getKey();
            //查在MongoDB里面已经存在的数据，得到需要添加的bk数据
            List<Map> maps = selectBusinessKeyByProjectId(tenantId, tenantProjectIds.getValue());

            if (!CollectionUtils.isEmpty(maps)) {
                // MapUtil.get converts cardId to Long, so the contains check below compares Long
                // with Long whatever numeric type Mongo returned.
                Set<Long> cardIds = maps.stream().map(map -> MapUtil.get(map, "cardId", Long.class)).collect(Collectors.toSet());
                existBKProjects.computeIfAbsent(tenantId,key -> new ArrayList<>()).addAll(cardIds);
            }
        }
        for (TEProjectBKLackData.TEProjectBKData project : teProjectBKLackData.getProjects()) {
            //任务进行补录
            if(null == existBKProjects.get(project.getTenantId()) || !existBKProjects.get(project.getTenantId()).contains(project.getId())) {
                // A tenant with no entry in tokens yields a null token, which is still placed in
                // the auth context before the PTM call.
                String token = tenantTokenMap.get(project.getTenantId());
                PtmProjectRecordBO projectRecord = getProjectRecord(project.getId(), token);
                if (null != projectRecord) {
                    if (null == projectRecord.getData() || null == projectRecord.getData().get("data")) {
                        lackBpmDataProjects.computeIfAbsent(project.getTenantId(),tenantId -> new ArrayList<>()).add(project.getId());
                        continue;
                    }
                    // data.data may be a single map or a collection of maps; parseBKData handles
                    // both.
                    List<JSONObject> bkDataList = parseBKData(projectRecord.getData().get("data"), teProjectBKLackData.getBkFields());
                    if (!CollectionUtils.isEmpty(bkDataList)) {
                        insertOriBk(bkDataList, Collections.emptyList(), project.getId(), project.getTenantId(), "task");
                    }
                } else {
                    notFindProjects.computeIfAbsent(project.getTenantId(),tenantId -> new ArrayList<>()).add(project.getId());
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("notFindProjects",notFindProjects);
        result.put("lackBpmDataProjects",lackBpmDataProjects);
        result.put("existBKProjects",existBKProjects);
        return result;
    }

    /**
     * Treats a collection as a list of maps and any other value as one map. For each map it builds
     * a JSONObject holding only the bkFields entries. Example: bkFields [no] with data
     * [{no:1,x:2}] gives [{no:1}].
     */
    private List<JSONObject> parseBKData(Object bpmDataObj, List<String> bkFields) {
        List<JSONObject> bkDataList = new ArrayList<>();
        List<Map> bpmDataList = new ArrayList<>();
        if(bpmDataObj instanceof Collection){
            bpmDataList.addAll((List<Map>)bpmDataObj);
        }else{
            bpmDataList.add((Map) bpmDataObj);
        }

        for (Map bpmData : bpmDataList) {
            JSONObject bkData = new JSONObject();
            for (String bkField : bkFields) {
                bkData.put(bkField, MapUtil.get(bpmData, bkField, Object.class));
            }
            bkDataList.add(bkData);
        }

        return bkDataList;
    }

    /**
     * The PTM call runs as the user set by resetAuthoredUser. Any exception is turned into null,
     * which the caller reports under notFindProjects.
     */
    private PtmProjectRecordBO getProjectRecord(Long projectCardId, String token){
        resetAuthoredUser(token);
        try{
            return ptmService.getProjectRecord(projectCardId);
        }catch (Exception ex){
            return null;
        }

    }
    //以指定token重置当前登录用户
    private void resetAuthoredUser(String token) {
        // The current user is replaced by one that carries only the token. Nothing restores the
        // previous user afterwards, so later calls on the same thread run under this token.
        AppAuthContextHolder.getContext().setAuthoredUser(null);
        AuthoredUser user = new AuthoredUser();
        user.setToken(token);
        AppAuthContextHolder.getContext().setAuthoredUser(user);
    }

}
