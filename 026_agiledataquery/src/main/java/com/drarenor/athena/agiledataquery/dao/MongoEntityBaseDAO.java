/*
 * Loads versioned entities for the current tenant from MongoDB and lets the tenant's own document
 * take precedence over a shared copy stored under SYSTEM or with no tenantId. Shorter findOne and
 * find overloads supply the current tenant version from KgInnerService and a null collection name
 * (meaning the collection mapped for the entity class), then delegate to the fullest form. That
 * form turns keyConditions into equality filters and adds tenantId and version filters. find
 * groups the results by key values through fastjson and keeps, per group, the tenant-specific
 * document if any, otherwise the group's first. The listKey variant returns these picks per
 * listKey value and keeps every match for activities in the common namespace.
 */
package com.drarenor.athena.agiledataquery.dao;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.domain.activity.Activity;
import com.drarenor.athena.agiledataquery.domain.common.HierarchicalEntity;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class MongoEntityBaseDAO {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    KgInnerService kgInnerService;
    /**
     * Owner id of shared records; when the current tenant equals it, only SYSTEM-owned documents
     * are searched.
     */
    private String DEFAULT_TENANT_ID = "SYSTEM";

    public <T extends HierarchicalEntity> T findOne(Map<String, Object> keyConditions, Class<T> c) throws DWBusinessException {
        return findOne(keyConditions, kgInnerService.getCurrentTenantVersion(), c);
    }

    public <T extends HierarchicalEntity> T findOne(Map<String, Object> keyConditions, String tenantVersion, Class<T> c) throws DWBusinessException {
        return findOne(keyConditions, tenantVersion, c, null);
    }

    public <T extends HierarchicalEntity> T findOne(Map<String, Object> keyConditions, String tenantVersion, Class<T> c, String collectionName) throws DWBusinessException {
        // For any tenant other than SYSTEM the list becomes [tenant, SYSTEM, null], where null in
        // $in also matches documents without a tenantId.
        String tenantId = AthenaUtils.getTenantId();
        List<String> tenantIds = new ArrayList<>();
        tenantIds.add(tenantId);
        if (!DEFAULT_TENANT_ID.equals(tenantId)) {
            tenantIds.add(DEFAULT_TENANT_ID);
            tenantIds.add(null);
        }
        Criteria criteria = new Criteria();
        // Criteria.and appends to the shared criteria chain, so each key becomes an equality
        // clause even though the returned object is discarded; keyConditions must not contain
        // tenantId or version, because Spring Data rejects a key that appears twice in one chain.
        keyConditions.forEach((key, value) ->{
            criteria.and(key).is(value);
        });

        List<T> queryResults = collectionName == null ?
                mongoTemplate.find(Query.query(criteria.and("tenantId").in(tenantIds).and("version").is(tenantVersion)), c) :
                mongoTemplate.find(Query.query(criteria.and("tenantId").in(tenantIds).and("version").is(tenantVersion)), c, collectionName);

        // A document owned by a real tenant wins: [SYSTEM copy, t1 copy] returns the t1 copy,
        // [SYSTEM copy] returns that copy, and no match returns null.
        for (T result : queryResults) {
            if (!DEFAULT_TENANT_ID.equals(result.getTenantId()) && result.getTenantId() != null) {
                return result;
            }
        }
        if (queryResults.size() > 0) {
            return queryResults.get(0);
        }
        return null;
    }

    /**
     *
     * @param keyConditions 查询条件的key和对应的value
     * @param listKey 存储结果list的key
     * @param list key对应的list值
     * @param c 类
     * @param activityMap 共用回傳指定租戶版本
     * @param <T>
     * @return
     * @throws DWBusinessException
     */
    public <T extends HierarchicalEntity> Map<String, List<T>> find(Map<String, Object> keyConditions, String listKey, Collection list, Class<T> c, Map<String, Activity> activityMap) throws DWBusinessException {
        AthenaUtils.getTenantId();
        return find(keyConditions, listKey, list, kgInnerService.getCurrentTenantVersion(), c, activityMap);
    }

    public <T extends HierarchicalEntity> Map<String, List<T>> find(Map<String, Object> keyConditions, String listKey, Collection list, String tenantVersion, Class<T> c, Map<String, Activity> activityMap) throws DWBusinessException {
        return find(keyConditions, listKey, list, tenantVersion, c, null, activityMap);
    }

    public <T extends HierarchicalEntity> Map<String, List<T>> find(Map<String, Object> keyConditions, String listKey, Collection list, String tenantVersion, Class<T> c, String collectionName, Map<String, Activity> activityMap) throws DWBusinessException {
        String tenantId = AthenaUtils.getTenantId();
        List<String> tenantIds = new ArrayList<>();
        tenantIds.add(tenantId);
        if (!DEFAULT_TENANT_ID.equals(tenantId)) {
            tenantIds.add(DEFAULT_TENANT_ID);
            tenantIds.add(null);
        }
        Criteria criteria = new Criteria();
        keyConditions.forEach((key, value) ->{
            criteria.and(key).is(value);
        });
        criteria.and(listKey).in(list);

        List<T> queryResults = collectionName == null ?
                    mongoTemplate.find(Query.query(criteria.and("tenantId").in(tenantIds).and("version").is(tenantVersion)), c) :
                    mongoTemplate.find(Query.query(criteria.and("tenantId").in(tenantIds).and("version").is(tenantVersion)), c, collectionName);

        // An empty list argument matches nothing, so this branch then returns an empty map.
        if (CollectionUtils.isEmpty(queryResults)) {
            return new HashMap<>();
        }
        // Group keys join the condition values and the listKey value with &, e.g. condition
        // nameSpace "n" and a document whose code is "X" under listKey code give "n&X".
        Map<String, List<T>> groupedQueryResults = getGroupedQueryResults(keyConditions, listKey, queryResults, c);
        Map<String, List<T>> result = new HashMap<>();
        groupedQueryResults.forEach((k, v) -> {
            // The part after the last & is the listKey value ("X" above), provided that value
            // holds no & itself; it is the key looked up in activityMap and stored in the result.
            String groupedKey = k.substring(k.lastIndexOf("&") + 1);
            List<T> keyList = CollectionUtils.isEmpty(result.get(groupedKey)) ? new LinkedList<>() : result.get(groupedKey);
            // activityMap must be non-null; a listKey value missing from it is treated as
            // non-common.
            Activity activity = activityMap.get(groupedKey);

            //判断是否共用
            boolean ifCommon =  activity != null && "common".equalsIgnoreCase(activity.getNameSpace());
            boolean added = false;
            for (T item : v) {
                //预设，非共用
                if(!ifCommon && (DEFAULT_TENANT_ID.equals(item.getTenantId()) || item.getTenantId() == null)){
                    continue;
                }else{
                    keyList.add(item);
                    added = true;
                    if (!ifCommon) {
                        break;
                    }
                }
            }
            // If a non-common group holds only shared items, its first item is kept, so every
            // grouped key gets at least one entry.
            if (!added && v.size() > 0) {
                keyList.add(v.get(0));
            }
            result.put(groupedKey, keyList);
        });
        return result;

    }

    public <T extends HierarchicalEntity> List<T> find(Map<String, Object> keyConditions, Class<T> c) throws DWBusinessException {
        AthenaUtils.getTenantId();
        return find(keyConditions, kgInnerService.getCurrentTenantVersion(), c);
    }

    public <T extends HierarchicalEntity> List<T> find(Map<String, Object> keyConditions, String tenantVersion, Class<T> c) throws DWBusinessException {
        return find(keyConditions, tenantVersion, c, null);
    }

    public <T extends HierarchicalEntity> List<T> find(Map<String, Object> keyConditions, String tenantVersion, Class<T> c, String collectionName) throws DWBusinessException {
        String tenantId = AthenaUtils.getTenantId();
        List<String> tenantIds = new ArrayList<>();
        tenantIds.add(tenantId);
        if (!DEFAULT_TENANT_ID.equals(tenantId)) {
            tenantIds.add(DEFAULT_TENANT_ID);
            tenantIds.add(null);
        }
        Criteria criteria = new Criteria();
        keyConditions.forEach((key, value) ->{
            criteria.and(key).is(value);
        });

        List<T> queryResults = collectionName == null ?
                mongoTemplate.find(Query.query(criteria.and("tenantId").in(tenantIds).and("version").is(tenantVersion)), c) :
                mongoTemplate.find(Query.query(criteria.and("tenantId").in(tenantIds).and("version").is(tenantVersion)), c, collectionName);

        if (CollectionUtils.isEmpty(queryResults)) {
            return new ArrayList<>();
        }
        // Groups are keyed only by the keyConditions values, which the query already fixed by
        // equality; when every matched document stores the same value for each key, all results
        // form one group and the list holds one entity.
        Map<String, List<T>> groupedQueryResults = getGroupedQueryResults(keyConditions, queryResults, c);
        List<T> result = new LinkedList<>();
        // 每組優先取租戶自身資料，否則取第一筆
        groupedQueryResults.values().forEach(group -> {
            boolean added = false;
            for (T item : group) {
                if (!DEFAULT_TENANT_ID.equals(item.getTenantId()) && item.getTenantId() != null) {
                    result.add(item);
                    added = true;
                    break;
                }
            }
            if (!added && group.size() > 0) {
                result.add(group.get(0));
            }
        });
        return result;
    }

    private <T extends HierarchicalEntity> Map<String, List<T>> getGroupedQueryResults(Map<String, Object> keyConditions, String listKey, List<T> queryResults, Class<T> c) {
        // The entities are written as JSON and parsed back as maps, so keys are read by fastjson
        // property names; these must match the keyConditions keys and listKey, and a missing value
        // appears as the text "null".
        List<Map> queryResultMapList = JSON.parseArray(JSON.toJSONString(queryResults), Map.class);
        Map<String, List<Map>> groupedQueryResults = queryResultMapList.stream().collect(
                Collectors.groupingBy(e -> buildKey(keyConditions.keySet(), listKey, e)));
        Map<String, List<T>> groupedQueryObjResults = new HashMap<>();
        groupedQueryResults.forEach((k, list) -> {
            // Each group is parsed back into c, so the returned items are new objects built by
            // fastjson, not the instances MongoTemplate produced.
            List list1 = groupedQueryObjResults.put(k, JSON.parseArray(JSON.toJSONString(list), c));
        });
        return groupedQueryObjResults;
    }

    private String buildKey(Collection normalKey, String listKey, Map result) {
        String normalKeyStr = String.valueOf(normalKey.stream().map(item -> String.valueOf(result.get(item))).collect(Collectors.joining("&")));
        // With empty keyConditions the joined prefix is empty, and the key is the listKey value
        // alone, without a leading &.
        return StringUtils.isEmpty(normalKeyStr) ? String.valueOf(result.get(listKey)) : normalKeyStr +"&"+ result.get(listKey);
    }

    private <T extends HierarchicalEntity> Map<String, List<T>> getGroupedQueryResults(Map<String, Object> keyConditions, List<T> queryResults, Class<T> c) {
        List<Map> queryResultMapList = JSON.parseArray(JSON.toJSONString(queryResults), Map.class);
        Map<String, List<Map>> groupedQueryResults = queryResultMapList.stream().collect(
                Collectors.groupingBy(e -> {
                    // With empty keyConditions every key joins to "", putting all results into a
                    // single group.
                    return keyConditions.keySet().stream().map(item -> String.valueOf(e.get(item))).collect(Collectors.joining("&"));
                }));
        Map<String, List<T>> groupedQueryObjResults = new HashMap<>();
        groupedQueryResults.forEach((k, list) -> {
            List list1 = groupedQueryObjResults.put(k, JSON.parseArray(JSON.toJSONString(list), c));
        });
        return groupedQueryObjResults;
    }
}
