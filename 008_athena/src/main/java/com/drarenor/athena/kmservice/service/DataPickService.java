/*
 * Reads and writes tenant-scoped MongoDB documents by combining a shared system store with a
 * per-tenant store. A read turns a BasicQuery (a field map or a condition tree, plus paging,
 * sorting and projection) into a Spring Data Query. It reads system rows limited to the caller's
 * tenant or SYSTEM and to the tenant's version, filters them by eocInfo, then reads tenant rows
 * limited to the tenant and, in operation-unit mode, to the user's unit path, and hands both to
 * MergeUtil. Writes go only to the tenant store; a save first looks for an existing row with the
 * same tenant, code and EOC binding and merges into it. The "better" lookups then apply stored
 * adaptation records, each a JSONPath edit, and the tenant id, token and version come from the
 * request context, with the version also cached in Redis.
 */
package com.drarenor.athena.kmservice.service;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.TenantObjectAdaptation;
import com.drarenor.athena.dto.BaseCondition;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.dto.SortField;
import com.drarenor.athena.kmservice.utils.EocUtils;
import com.drarenor.athena.kmservice.utils.IAMUtils;
import com.drarenor.athena.kmservice.utils.MergeUtil;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.mechanism.bo.HookBO;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.CollectionUtils;

public abstract class DataPickService {

    private static final Logger log = LoggerFactory.getLogger(DataPickService.class);

    @Autowired
    protected ObjectMapper objectMapper;
    @Autowired
    protected StringRedisTemplate stringRedisTemplate;
    /**
     * IAM helper whose isTenantOperationUnitV2 flag switches query building, filtering and saving
     * between operation-unit paths and company/site/region matching.
     */
    @Autowired
    IAMUtils iamUtils;
    /**
     * Resolves operation-unit paths and the tenant root unit from the request token.
     */
    @Autowired
    EocUtils eocUtils;

    /**
     * Subclasses supply the two stores: systemTemplate holds versioned rows shared with SYSTEM,
     * tenantTemplate holds per-tenant rows; isTenantCol and isSystemCol decide which of the two a
     * read touches.
     */
    public abstract MongoTemplate systemTemplate();
    public abstract MongoTemplate tenantTemplate();
    /**
     * Fallback used by tenantVersion() when neither the request context nor Redis has the version;
     * a null result becomes "2.0".
     */
    public abstract String tenantVersion(String tenantId);
    /**
     * Returns the codes of the given type ("task" or "activity") that belong to an application;
     * used by processApplicationParam.
     */
    public abstract List<String> getCodeByTypeAndAppCode(String type, String appCode);
    public abstract boolean isTenantCol(Class clazz);
    public abstract boolean isSystemCol(Class clazz);

    public static String KmRebuildDoubleWriteKey = "DatamapRebuildDoubleWriteKey";

    /**
     * Matches on code equality through find, so both stores are read and merged; the first merged
     * row is returned, or null.
     */
    public <T extends TenantObject> T findByCode(String code, Class<T> c) throws DWBusinessException {
        BasicQuery request = new BasicQuery();
        request.setQuery(new HashMap<>());
        request.getQuery().put("code",code);
        T t = findOne(request, c);

        return t;
    }

    /**
     * Because the value is a Collection, buildQuery turns it into an $in on code; an empty
     * collection matches nothing.
     */
    public <T extends TenantObject> List<T> findByCodes(Collection<String> codes, Class<T> c) throws DWBusinessException {
        BasicQuery request = new BasicQuery();
        request.setQuery(new HashMap<>());
        request.getQuery().put("code",codes);
        List<T> ts = find(request, c);

        return ts;
    }

    /**
     * The whole list is still read and merged; only its first element is kept, and an empty result
     * gives null.
     */
    public <T extends TenantObject> T findOne(BasicQuery request, Class<T> c) throws DWBusinessException {
        List<T> ts = find(request, c);
        if(!ts.isEmpty()){
            return ts.get(0);
        }

        return null;
    }

    public <T extends TenantObject> List<T> find(BasicQuery request, Class<T> c) throws DWBusinessException {
        return find(request, c, null, false);
    }

    /**
     * col overrides the collection name on both sides and systemOnly skips the tenant store. When
     * the request carries no eocInfo, the context's eocInfo is used for both the EOC filter and
     * the operation-unit restriction.
     */
    public <T extends TenantObject> List<T> find(BasicQuery request, Class<T> c, String col, boolean systemOnly) throws DWBusinessException {
        List<T> ts = new ArrayList<>();
        Map<String, Object> eocInfo = request.getEocInfo();
        if(CollectionUtils.isEmpty(eocInfo)){
            //获取当前上下文运营信息
            eocInfo = ServiceUtils.getContext().getEocInfo();
        }

        // Classes kept only in tenant collections skip this read; system rows are limited to the
        // tenant, SYSTEM and the tenant version, then kept only if they pass filterByEoc.
        if(!isTenantCol(c)){
            List<T> systems = null;
            Query systemQuery = buildSystemQuery(request, c);
            if(StringUtils.isNotEmpty(col)){
                systems = systemTemplate().find(systemQuery, c, col);
            }else{
                systems = systemTemplate().find(systemQuery, c);
            }
            ts.addAll(this.filterByEoc(systems, eocInfo));
        }
        // Tenant rows skip filterByEoc because the query itself limits them by tenant id and, in
        // operation-unit mode, by the unit path. Without col, the collection name comes from the
        // system template's mapping.
        if(!isSystemCol(c) && !systemOnly){
            List<T> users = null;
            Query queryUser = buildTenantQuery(request, c, eocInfo);
            if(StringUtils.isNotEmpty(col)){
                users = tenantTemplate().find(queryUser, c, col);
            }else{
                users = tenantTemplate().find(queryUser, c, tenantCol(c));
            }
            // Newest first by ObjectId time, so the merge receives system rows followed by tenant
            // rows in descending creation order.
            sortTenantList(users);
            ts.addAll(users);
        }
        //先循环查出系统库，再去租户库将代码相同的租户数据覆盖掉非系统返回数据
        ts = MergeUtil.excludeSameCode(ts, c, eocInfo);//覆盖同名数据

        return ts;
    }

    /**
     * Deletes only from the tenant store, scoped to the current tenant; it uses the request's own
     * eocInfo without the context fallback that find applies, and returns the deleted count.
     */
    public <T extends TenantObject> long remove(BasicQuery request, Class<T> c) throws DWBusinessException{
        Query queryUser = buildTenantQuery(request, c, request.getEocInfo());
        DeleteResult remove = tenantTemplate().remove(queryUser, c, tenantCol(c));

        return remove.getDeletedCount();
    }

    public <T extends TenantObject> long update(BasicQuery request, Class<T> c) throws DWBusinessException{
        // Nothing to set, so 0 is returned without touching the store.
        if(CollectionUtils.isEmpty(request.getData())){
            return 0;
        }
        Query queryUser = buildTenantQuery(request, c, request.getEocInfo());
        Update update = new Update();
        // Each data entry becomes a $set of that field on every matched document, e.g. {status:
        // "done"} sets status everywhere; the result counts documents actually changed, not those
        // matched.
        request.getData().forEach(update::set);
        UpdateResult updated = tenantTemplate().updateMulti(queryUser, update, tenantCol(c));

        return updated.getModifiedCount();
    }

    /**
     * Sorts in place, newest ObjectId first; lists of zero or one row are left as they are. An id
     * that is not a valid ObjectId hex string makes the comparator throw, which is printed and
     * ends the sort.
     */
    private <T extends TenantObject> void sortTenantList(List<T> ts) {
        try {
            if(CollectionUtils.isEmpty(ts)||ts.size()<=1){
                return;
            }
            Collections.sort(ts, new Comparator<T>(){
                @Override
                public int compare(T o1, T o2) {
                    Long time1 = getTimeById(o1.getId());
                    Long time2 = getTimeById(o2.getId());
                    if(time1>time2){
                        return -1;
                    }else if(time1<time2){
                        return 1;
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**获取顺序ObjectId的生成时间*/
    public static Long getTimeById(String id) {
        // ObjectId stores its creation time in whole seconds, so the result is milliseconds ending
        // in 000 and two ids made in the same second compare equal.
        ObjectId objectId = new ObjectId(id);
        return objectId.getDate().getTime();
    }

    /**
     * Without a tenant id in context, no tenant or version criteria are added and the system store
     * is searched with the request's criteria alone.
     */
    public Query buildSystemQuery(BasicQuery request, Class c) throws DWBusinessException {
        Query query = buildQuery(request, c);
        String tenantId = ServiceUtils.getTenantIdSilent();
        if(null!=tenantId){
            String version = tenantVersion();
            List<String> tenantIds = new ArrayList<>();
            tenantIds.add(tenantId);
            tenantIds.add("SYSTEM");
            // A tenant "T1" sees its own system rows and the shared SYSTEM ones, all of the single
            // version resolved by tenantVersion().
            query.addCriteria(Criteria.where("tenantId").in(tenantIds));
            query.addCriteria(Criteria.where("version").is(version));
        }
        return query;
    }


    public Query buildTenantQuery(BasicQuery request, Class c, Map<String, Object> eocInfo) throws DWBusinessException {
        // A request that has only a condition tree gets a temporary empty map, so
        // processOperateUnit has a place for its restrictions and buildQuery reads that map.
        boolean conditionOnly = null == request.getQuery();
        if(conditionOnly){
            request.setQuery(new HashMap<>());
        }
        processOperateUnit(request, eocInfo);

        Query query = buildQuery(request, c);
        // buildQuery ignores the condition whenever a query map exists, so for condition-only
        // requests the map is reset to null and the condition is added here as a separate
        // criterion.
        if(conditionOnly){
            request.setQuery(null);
            if(null!=request.getCondition()){
                query.addCriteria(buildCriteria(request.getCondition()));
            }
        }
        // The tenant id is added last and only when the context has one.
        String tenantId = ServiceUtils.getTenantIdSilent();
        if(null!=tenantId){
            query.addCriteria(Criteria.where("tenantId").is(tenantId));
        }
        return query;
    }

    /**
     * Acts only in operation-unit mode and otherwise leaves the query untouched; the token is the
     * request header "token".
     */
    private void processOperateUnit(BasicQuery request, Map<String, Object> eocInfo) throws DWBusinessException {
        if(iamUtils.isTenantOperationUnitV2()){
            //当前用户运营单位信息id
            eocInfo = eocInfo == null ? new HashMap<>() : eocInfo;
            Object operateUnitId = JSONPath.eval(eocInfo, "$.operation_unit_v2.eoc_mapping_id");
            Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
            String token = MapUtils.getString(headers, "token");
            if(operateUnitId != null){
                String operationPath = eocUtils.getOperationUnitPath(token, operateUnitId.toString());
                // The path is a colon-joined list of unit ids, so "A:B:C" limits rows to
                // eoc_mapping_id in [A, B, C]. A blank path instead adds eocInfo = null, which in
                // MongoDB matches only rows whose eocInfo is null or missing.
                if(StringUtils.isNotBlank(operationPath)){
                    //根据当前用户的运营单位，补充查询条件 eocInfo.operation_unit_v2.eoc_mapping_id in (eocIds)
                    request.getQuery().put("eocInfo.operation_unit_v2.eoc_mapping_id", Arrays.asList(operationPath.split(":")));
                    //将运营单位信息放到上下文中
                    eocInfo.put("operationPath", operationPath);
                }else {
                    //数据权限设置为空
                    request.getQuery().put("eocInfo", null);
                }
            }else{
                //运营视图存在时，存在租户用户不存在运营单位信息时，获取租户根运营单位
                String rootOperationUnitId = eocUtils.getRootOperationUnitId(token);
                // A user with no unit gets the tenant root unit as a single value, so only rows
                // bound to the root match; a blank root id falls back to eocInfo = null as above.
                if(StringUtils.isNotBlank(rootOperationUnitId)){
                    // 补充查询条件 eocInfo.operation_unit_v2.eoc_mapping_id = rootOperationUnitId
                    request.getQuery().put("eocInfo.operation_unit_v2.eoc_mapping_id", rootOperationUnitId);
                    //将运营单位信息放到上下文中
                    eocInfo.put("operationPath", rootOperationUnitId);
                }else {
                    //数据权限设置为空
                    request.getQuery().put("eocInfo", null);
                }
            }

        }
    }

    public <T extends TenantObject> List<T> filterByEoc(List<T> ts, Map<String, Object> eocInfo) throws DWBusinessException {
        /**
         * 按当前eoc信息过滤数据：
         * 数据eocInfo为空时全部保留；
         * 数据存在eocInfo时，只保留与当前运营单位路径（运营视图）或公司、站点最匹配的一条
         */
        if(MapUtils.isEmpty(eocInfo)){
            // With no context EOC, only rows carrying no eocInfo survive.
            return ts.stream().filter(t1->MapUtils.isEmpty(t1.getEocInfo())).collect(Collectors.toList());
        }

        boolean tenantOperationUnitV2 = iamUtils.isTenantOperationUnitV2(); //是否为运营视图
        Object operateUnitId = JSONPath.eval(eocInfo, "$.operation_unit_v2.eoc_mapping_id");
        String eocCompanyId = MapUtils.getString(eocInfo, "eoc_company_id");
        String eocSiteId = MapUtils.getString(eocInfo, "eoc_site_id");
        List<String> operationPathList = new ArrayList<>();

        // The path is resolved only in operation-unit mode with a unit in the context; otherwise
        // operationPathList stays empty and in that mode no EOC-bound row can match.
        if(tenantOperationUnitV2 && operateUnitId != null){
            Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
            String token = MapUtils.getString(headers, "token");
            String operationPath = eocUtils.getOperationUnitPath(token, operateUnitId.toString());
            if(StringUtils.isNotBlank(operationPath)){
                eocInfo.put("operationPath", operationPath);
                operationPathList = Arrays.asList(StringUtils.split(operationPath, ":"));
            }
        }


        // An empty list is returned as given, and a null list is returned as null.
        if(CollectionUtils.isEmpty(ts)){
            return ts;
        }else{
            List<T> filteredList = new ArrayList<>();
            T eocData = null;
            // eocIndex ranks the current best EOC-bound row: -1 for none, then the position in the
            // path in operation-unit mode, or 0 for a company match and 1 for a company-and-site
            // match otherwise.
            int eocIndex = -1;//层级信息默认不存在

            for(T t: ts){
                if(MapUtils.isEmpty(t.getEocInfo())){
                    //系统配置信息
                    filteredList.add(t);
                }else{
                    if(tenantOperationUnitV2){
                        //匹配 operationPathList 按 operationPathList 中的index排序替换   或者 过滤掉不在的数据
                        Object dataOperateUnitId = JSONPath.eval(t.getEocInfo(), "$.operation_unit_v2.eoc_mapping_id");
                        if (dataOperateUnitId != null && operationPathList.contains(dataOperateUnitId.toString())) {
                            // With path "A:B:C", rows bound to A and C get indexes 0 and 2, so the
                            // C row wins; a later row at an equal index does not replace the
                            // earlier one because the test is strict.
                            if (-1 == eocIndex) {
                                eocData = t;
                            }

                            //这里按index最大的放入eocInfo中
                            int i = operationPathList.indexOf(dataOperateUnitId.toString());
                            if (i > eocIndex) {
                                eocIndex = i;
                                eocData = t;
                            }
                        }
                    }else{

                        // 非运营单位
                        // 公司eocCompanyId 和 站点 && eocSiteId相同的优先
                        if(StringUtils.equals(eocCompanyId, MapUtils.getString(t.getEocInfo(), "eoc_company_id"))){
                            // Only the first company match is taken at level 0, while a
                            // company-and-site match always replaces the holder, so the last such
                            // row wins; null ids on both sides count as equal.
                            if(-1==eocIndex){
                                eocData = t;
                                eocIndex = 0;//公司匹配
                            }

                            if(StringUtils.equals(eocSiteId, MapUtils.getString(t.getEocInfo(), "eoc_site_id"))){
                                eocData = t;
                                eocIndex = 1;//公司和站点都匹配
                            }
                        }
                    }
                }
            }
            // At most one EOC-bound row is added, after all rows without eocInfo, which keep their
            // input order.
            if(eocData!=null){
                filteredList.add(eocData);
            }
            return filteredList;
        }
    }

    /**
     * The map form and the condition form are exclusive, and the map wins when both are set.
     */
    public Query buildQuery(BasicQuery request, Class c){
        Query query = new Query();

        if(null!=request.getQuery()){
            // This may replace an "application" key with a code list, so it must run before the
            // map is read.
            this.processApplicationParam(request.getQuery(), c);

            request.getQuery().forEach((k,v)->{
                // The value type picks the operator: a collection gives $in, a Criteria gives
                // $elemMatch on that array field, a String under key "name" (any case) gives a
                // regex over name and its zh_CN, zh_TW and en_US translations, and anything else,
                // null included, gives equality.
                if(v instanceof Collection){
                    Collection collection = (Collection)v;
                    query.addCriteria(Criteria.where(k).in(collection));
                }else if(v instanceof Criteria){
                    query.addCriteria(Criteria.where(k).elemMatch((Criteria)v));
                }else if("name".equalsIgnoreCase(k) && v instanceof String){
                    String sv = (String)v;
                    //多语言兼容
                    Criteria nameCriteria = new Criteria().orOperator(
                            Criteria.where("name").regex(sv),
                            Criteria.where("lang.name.zh_CN").regex(sv),
                            Criteria.where("lang.name.zh_TW").regex(sv),
                            Criteria.where("lang.name.en_US").regex(sv)
                    );
                    query.addCriteria(nameCriteria);
                }else{
                    query.addCriteria(Criteria.where(k).is(v));
                }
            });
        }else if(null!=request.getCondition()){
            query.addCriteria(buildCriteria(request.getCondition()));
        }

        // Both page and size are needed; the page number is zero-based, so page 2 with size 20
        // skips 40 rows.
        if(null!=request.getPage() && null!=request.getPageSize()){
            query.with(PageRequest.of(request.getPage().intValue(), request.getPageSize().intValue()));
        }

        if(CollectionUtil.isNotEmpty(request.getSortFields())) {
            List<Sort.Order> orders = new ArrayList<>();
            for(SortField field: request.getSortFields()) {
                // Only "desc" (any case) sorts descending; any other direction, null included, is
                // ascending, and orders apply in list order.
                Sort.Direction direction = "desc".equalsIgnoreCase(field.getDirection()) ? Sort.Direction.DESC : Sort.Direction.ASC;
                Sort.Order order = new Sort.Order(direction, field.getField());
                orders.add(order);
            }
            query.with(Sort.by(orders));
        }

        if(CollectionUtil.isNotEmpty(request.getReturnFields())) {
            // The extended copy is written back to the request, so afterwards the caller's request
            // lists these three fields too; a field listed twice is simply included twice.
            List<String> newReturnFields = new ArrayList<>(request.getReturnFields());
            //始终返回 code tenantId version
            newReturnFields.add("code");
            newReturnFields.add("tenantId");
            newReturnFields.add("version");
            request.setReturnFields(newReturnFields);
            for(String field: request.getReturnFields()) {
                query.fields().include(field);
            }
        }

        return query;
    }

    /**
     * Resolves the version from three levels in order: the request-context profile, the Redis key
     * "knowledgegraph:SYSTEM:<tenantId>:TenantVersion", then the subclass lookup; a value found at
     * a slower level is copied into the faster ones.
     */
    public String tenantVersion() throws DWBusinessException {
        String localKey = "TenantVersion";
        String version = (String)ServiceUtils.getContext().getProfiles().get(localKey);
        if(null!=version){
            return version;
        }
        String tenantId = ServiceUtils.getTenantId();
        String cacheKey = "knowledgegraph:SYSTEM:"+tenantId+":"+localKey;
        version = stringRedisTemplate.opsForValue().get(cacheKey);
        if(null!=version){
            ServiceUtils.getContext().getProfiles().put(localKey,version);
            return version;
        }

        version = tenantVersion(tenantId);
        // A missing version defaults to "2.0", which is then cached like a real one.
        if(null==version){
            version = "2.0";
        }
        ServiceUtils.getContext().getProfiles().put(localKey,version);
        // 2 * 60 * 60 = 7200 seconds, so a Redis entry lives two hours.
        stringRedisTemplate.opsForValue().set(cacheKey, version, 2 * 60 * 60, TimeUnit.SECONDS);
        return version;
    }

    /**
     * The name comes from the system template's mapping for the class and is reused for the tenant
     * store, so both stores share collection names unless find is given col.
     */
    public String tenantCol(Class c){
        String col = systemTemplate().getCollectionName(c);
        return col;
    }

    /**
     * Jackson convertValue maps obj onto c, for example a Map of fields onto a document class.
     */
    public <T> T convert(Object obj, Class<T> c){
        T t = objectMapper.convertValue(obj,c);
        return t;
    }

    /**
     * The checked DWBusinessException from the lookup is rethrown wrapped in a RuntimeException.
     */
    public <T extends TenantObject> void save(T t, Class<T> c) {
        try {
            T toSave = tenantObjectToSave(t, c);
            saveTenantObject(toSave, c);
        } catch (DWBusinessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when t or its code is null; otherwise it returns t itself or an existing tenant
     * row with t merged into it.
     */
    public <T extends TenantObject> T tenantObjectToSave(T t, Class<T> c) throws DWBusinessException {
        if(null==t || null==t.getCode()){
            return null;
        }
        String tenantId = ServiceUtils.getTenantId();
        // With id cleared, saving t alone inserts a new document with a generated id when no
        // existing row is found.
        t.setId(null);
        t.setSourceLevel(null);
        t.setSourceId(null);
        t.setAthena_namespace(null);
        //新增租户数据时 覆盖租户ID 忽略所有指定的租户ID
        t.setTenantId(tenantId);
        //非SYSTEM租户保存时清空lang字段
        if(!"SYSTEM".equalsIgnoreCase(tenantId)){
            t.setLang(null);
        }
        // Existing rows are matched on tenant, code and the same EOC binding, so one code under
        // different operation units or company/site/region bindings stays as separate rows.
        Criteria criteria = Criteria.where("tenantId").is(tenantId).and("code").is(t.getCode());
        criteria = addEocInfoToCriteria(t.getEocInfo(), criteria);

        Query query = Query.query(criteria);
        T toSave = null;
        List<T> ts = tenantTemplate().find(query, c, tenantCol(c));
        // With rows sorted newest first and toSave overwritten on each hit, the chosen row is the
        // oldest one without a pluginId; rows that carry a pluginId are never picked.
        sortTenantList(ts);
        if(!ts.isEmpty()){
            for(T existing:ts){
                //取列表中最后一个pluginId为空的数据
                if(StringUtils.isEmpty(existing.getPluginId())){
                    toSave = existing;
                }
            }
        }
        // An existing row keeps its id, so the later save updates that document instead of
        // inserting one.
        if(null==toSave){
            toSave = t;
        }else{
            //将输入参数按非空覆盖
            MergeUtil.mergeObject(t, toSave);
        }

        return toSave;
    }

    /**
     * Marks the row as user-edited, stamps the update time in epoch milliseconds and saves it to
     * the tenant collection: a document with an id is replaced, one without is inserted.
     */
    public <T extends TenantObject> void saveTenantObject(T t, Class<T> c) {
        t.setUserEdit(true);
        t.setObjUpdateTime(System.currentTimeMillis());
        tenantTemplate().save(t, tenantCol(c));
    }

    public Criteria addEocInfoToCriteria(Map<String, Object> eocInfo, Criteria criteria) {

        // In operation-unit mode only operation_unit_v2.eoc_mapping_id is compared, as a string,
        // or against null when absent, which matches rows lacking the field.
        if(iamUtils.isTenantOperationUnitV2()){

            //多层级运营单位，查询唯一的eoc_mapping_id
            Object eval = JSONPath.eval(eocInfo, "$.operation_unit_v2.eoc_mapping_id");
            criteria = new Criteria().andOperator(criteria, Criteria.where("eocInfo.operation_unit_v2.eoc_mapping_id").is(eval != null ? String.valueOf(eval) : null ));

            return criteria;
        }


        String companyId = null;
        String siteId = null;
        String regionId = null;
        // A null eocInfo leaves all three ids null, so only rows with no company, site or region
        // match.
        if(eocInfo != null){
            companyId = MapUtils.getString(eocInfo, "eoc_company_id");
            siteId = MapUtils.getString(eocInfo, "eoc_site_id");
            regionId = MapUtils.getString(eocInfo, "eoc_region_id");
        }

        //为空的字段按null匹配
        if(StringUtils.isNotEmpty(companyId)){
            // Each id is compared by equality, and an empty id is matched against null, which in
            // MongoDB also matches a missing field; each step nests the previous criteria inside a
            // new $and.
            criteria = new Criteria().andOperator(criteria, Criteria.where("eocInfo.eoc_company_id").is(companyId));
        }else{
            criteria = new Criteria().andOperator(criteria, Criteria.where("eocInfo.eoc_company_id").is(null));
        }
        if(StringUtils.isNotEmpty(siteId)){
            criteria = new Criteria().andOperator(criteria, Criteria.where("eocInfo.eoc_site_id").is(siteId));
        }else{
            criteria = new Criteria().andOperator(criteria, Criteria.where("eocInfo.eoc_site_id").is(null));
        }
        if(StringUtils.isNotEmpty(regionId)){
            criteria = new Criteria().andOperator(criteria, Criteria.where("eocInfo.eoc_region_id").is(regionId));
        }else{
            criteria = new Criteria().andOperator(criteria, Criteria.where("eocInfo.eoc_region_id").is(null));
        }

        return criteria;
    }

    /**
     * Lets a Project or Task query filter by application: an "application" value is swapped for
     * the matching code list, but only when no code filter is given.
     */
    public void processApplicationParam(Map<String,Object> query, Class clazz){
        if(null==query || null==clazz){
            return;
        }
        //根据条件 查询code
        String type = null;
        // isAssignableFrom holds when clazz is Project or a supertype of it, and this test runs
        // before the Task one; Project asks for "task" codes, Task for "activity" codes, and any
        // other class returns at once.
        if(clazz.isAssignableFrom(Project.class)){
            type = "task";
        }else if(clazz.isAssignableFrom(Task.class)){
            type = "activity";
        }else{
            return;
        }
        String appCode = (String)query.get("application");
        Object primaryCode = query.get("code");
        if(null!=appCode && null == primaryCode){
            List<String> codes = getCodeByTypeAndAppCode(type, appCode);
            // When no codes are found the map is left unchanged, so "application" stays as a plain
            // equality on that field.
            if(!CollectionUtils.isEmpty(codes)){
                query.put("code",codes);
                query.remove("application");
            }
        }
    }

    /**
     * Finds by code and then applies the tenant's adaptations; a missing row stays null.
     */
    public <T extends TenantObject> T findBetter(String code, Class<T> c) throws DWBusinessException {
        T t = findByCode(code, c);
        t = mergeWithAdaption(t, c);
        return t;
    }

    public <T extends TenantObject> T findBetter(BasicQuery request, Class<T> c) throws DWBusinessException {
        T t = findOne(request, c);
        t = mergeWithAdaption(t, c);
        return t;
    }

    /**
     * Adaptations are applied per row, and the rows keep find's order.
     */
    public <T extends TenantObject> List<T> findBetters(BasicQuery request, Class<T> c) throws DWBusinessException {
        List<T> ts = find(request, c);
        ts = mergeWithAdaption(ts, c);
        return ts;
    }

    /**
     * Adaptations are stored in "<SimpleName>Adaptation", e.g. Task gives "TaskAdaptation", and
     * matched by tenant and code; they apply in store order, each working on the previous result.
     */
    public <T extends TenantObject> T mergeWithAdaption(T obj, Class<T> c) throws DWBusinessException{
        T t = obj;
        if(null==t){
            return t;
        }
        String tenantId = ServiceUtils.getTenantId();
        String table = tableTenantObjectAdaptation(c);
        Criteria criteria = Criteria.where("tenantId").is(tenantId).and("code").is(t.getCode());
        Query query = Query.query(criteria);
        List<TenantObjectAdaptation> adaptations = tenantTemplate().find(query, TenantObjectAdaptation.class, table);
        for(TenantObjectAdaptation each : adaptations){
            t = mergeAdaption(each, t, c);
        }

        return t;
    }

    /**
     * Adaptations are looked up by the codes in the list and applied to each row in turn, keeping
     * the input order and every row sharing a code. Even with no adaptations, the returned list is
     * a new one.
     */
    public <T extends TenantObject> List<T> mergeWithAdaption(List<T> list, Class<T> c) throws DWBusinessException {
        List<T> ts = list;
        if(CollectionUtils.isEmpty(ts)){
            return ts;
        }
        String tenantId = ServiceUtils.getTenantId();
        // The map only collects the distinct codes for a single $in lookup of all adaptations.
        Map<String,T> tsMap = new HashMap<>();
        ts.forEach(t1 -> {
            tsMap.put(t1.getCode(),t1);
        });

        String table = tableTenantObjectAdaptation(c);
        Criteria criteria = Criteria.where("tenantId").is(tenantId).and("code").in(tsMap.keySet());
        Query query = Query.query(criteria);
        List<TenantObjectAdaptation> adaptations = tenantTemplate().find(query, TenantObjectAdaptation.class, table);
        ts = new ArrayList<>();
        for(T t : list){
            T merged = t;
            // Every adaptation is scanned for every row, and the matching ones are applied one
            // after another in store order.
            for(TenantObjectAdaptation ta : adaptations){
                if(StringUtils.equals(ta.getCode(), t.getCode())){
                    T t2 = mergeAdaption(ta, merged, c);
                    if(null!=t2){
                        merged = t2;
                    }
                }
            }
            ts.add(merged);
        }

        return ts;
    }

    /**
     * Serializes the target to a fastjson JSONObject, edits it with a Jayway JsonPath expression
     * chosen by op, and parses it back into c. Any failure is logged and the target is returned
     * unedited, as it is for a null adaptation, target or path.
     */
    private <T extends TenantObject> T mergeAdaption(TenantObjectAdaptation adaptation, T to, Class<T> c){
        T result = to;
        if(null==adaptation || null==to || null==adaptation.getPath()){
            return result;
        }
        try{
            JSONObject jsonObjectV = JSON.parseObject(JSON.toJSONString(to));
            // "add" on an array-typed adaptation appends the value to the array at path; a null
            // value is skipped.
            if("array".equalsIgnoreCase(adaptation.getDateType()) && "add".equalsIgnoreCase(adaptation.getOp())){
                if(null!=adaptation.getValue()){
                    JsonPath.parse(jsonObjectV).add(adaptation.getPath(), adaptation.getValue());
                }
            }else if("put".equalsIgnoreCase(adaptation.getOp())){
                    // "put" sets the key named by attribute to the value inside the object at
                    // path.
                    JsonPath.parse(jsonObjectV).put(adaptation.getPath(), adaptation.getAttribute(), adaptation.getValue());
            }else if("comb".equalsIgnoreCase(adaptation.getOp())){
                //将值作为一个元素进行组合合并到目标属性中
                //同eventSource时进行合并
                try{
                    // "comb" reads the current array at path and folds the adaptation's array into
                    // it by eventSource: a source element with a matching target is merged into
                    // that element as a HookBO, otherwise it is appended, so target [a] with
                    // source [a, b] gives [merged a, b].
                    Object read = JsonPath.read(jsonObjectV, adaptation.getPath());
                    JSONArray targetArray = JSONArray.parseArray(JSON.toJSONString(read));
                    // An empty target array simply takes every source element.
                    if(targetArray.isEmpty()) {
                        targetArray.addAll(JSONArray.parseArray(JSON.toJSONString(adaptation.getValue())));
                    } else {
                        JSONArray sourceArray = JSONArray.parseArray(JSON.toJSONString(adaptation.getValue()));
                        for(int i = 0; i < sourceArray.size(); i ++) {
                            boolean flag = true;
                            JSONObject sourceObject = sourceArray.getJSONObject(i);
                            String sourceEventSource = sourceObject.getString("eventSource");
                            for(int j = 0; j <targetArray.size(); j++) {
                                JSONObject targetObject = targetArray.getJSONObject(j);
                                String targetEventSource = targetObject.getString("eventSource");
                                // A source element without eventSource throws here; the inner
                                // catch logs a warning, and the adaptation's original value is
                                // then set at path unchanged.
                                if(!sourceEventSource.equals(targetEventSource)) {
                                    continue;
                                }
                                HookBO sourceHookBO = JSONObject.parseObject(JSON.toJSONString(sourceObject), HookBO.class);
                                HookBO targetHookBO = JSONObject.parseObject(JSON.toJSONString(targetObject), HookBO.class);

                                MergeUtil.mergeObject(targetHookBO, sourceHookBO, HookBO.class,"^.*Hook",false);
                                targetArray.set(j, targetHookBO);
                                flag = false;
                                // Only the first target with the same eventSource is merged; any
                                // others are left alone.
                                break;
                            }
                            if(flag) {
                                targetArray.add(sourceObject);
                            }
                        }
                    }
                    // The combined array is stored back into the adaptation object, so any later
                    // use of that same object starts from the combined value.
                    adaptation.setValue(targetArray);
                } catch (Exception e) {
                    log.warn("DataPickService.excludeSameCode 读取数据失败，e={}", e);
                }
                JsonPath.parse(jsonObjectV).set(adaptation.getPath(), adaptation.getValue());
            }else{
                    // Any other op sets the value at path.
                    JsonPath.parse(jsonObjectV).set(adaptation.getPath(), adaptation.getValue());
                try {
                    // The value is read back as a boolean; if that read throws, the value is put
                    // at the root under the path with "$." removed, so "$.flag" becomes key
                    // "flag".
                    boolean result1 = JsonPath.parse(jsonObjectV).read(adaptation.getPath());
                    if (result1){
                        log.info("赋值正确！");
                    }
                }catch (Exception e){
                    JsonPath.parse(jsonObjectV).put("$",adaptation.getPath().replace("$.", ""), adaptation.getValue());
                }

            }
            // The result is a new instance parsed from the edited JSON; the input object is
            // serialized and not changed.
            result = JSON.parseObject(JSON.toJSONString(jsonObjectV),c);
        }catch (Exception e){
            log.error(e.getMessage(), e);
        }
        return result;
    }
    public static String tableTenantObjectAdaptation(Class c){
        return c.getSimpleName()+"Adaptation";
    }

    /**
     * Recursively turns a condition tree into Criteria; a null condition or op yields an empty
     * Criteria.
     */
    public static Criteria buildCriteria(BaseCondition condition) {
        Criteria criteria = new Criteria();
        if(null==condition || null==condition.getOp()){
            return criteria;
        }

        // "and" and "or" match in any case and combine every child; with no children the empty
        // Criteria is returned.
        if ("and".equalsIgnoreCase(condition.getOp())) {
            List<Criteria> subs = new ArrayList<>();
            for(BaseCondition sub: condition.getConditions()){
                subs.add(buildCriteria(sub));
            }
            if(!subs.isEmpty()){
                criteria.andOperator(subs.toArray(new Criteria[0]));
            }
        }else if ("or".equalsIgnoreCase(condition.getOp())) {
            List<Criteria> subs = new ArrayList<>();
            for(BaseCondition sub: condition.getConditions()){
                subs.add(buildCriteria(sub));
            }
            if(!subs.isEmpty()){
                criteria.orOperator(subs.toArray(new Criteria[0]));
            }
        }else{
            criteria = Criteria.where(condition.getKey());
            // Leaf ops are matched case-sensitively, so "EQ" falls to the default and throws
            // IllegalArgumentException.
            switch (condition.getOp()) {
                case "eq":
                    criteria.is(condition.getValue());
                    break;
                case "ne":
                    criteria.ne(condition.getValue());
                    break;
                case "gt":
                    criteria.gt(condition.getValue());
                    break;
                case "gte":
                    criteria.gte(condition.getValue());
                    break;
                case "lt":
                    criteria.lt(condition.getValue());
                    break;
                case "lte":
                    criteria.lte(condition.getValue());
                    break;
                case "regex":
                    criteria.regex(condition.getValue());
                    break;
                case "in":
                    // in and nin place the value as the single element of the list, so value "x"
                    // gives {key: {$in: ["x"]}}.
                    criteria.in(new Object[]{condition.getValue()});
                    break;
                case "nin":
                    criteria.nin(new Object[]{condition.getValue()});
                    break;
                case "isnull":
                    // isnull and notnull ignore the value; in MongoDB is(null) also matches rows
                    // missing the field, and ne(null) needs the field present and non-null.
                    criteria.is(null);
                    break;
                case "notnull":
                    criteria.ne(null);
                    break;
                default:
                    throw new IllegalArgumentException("not support op " + condition.getOp());
            }
        }
        return criteria;
    }

    /**
     * In operation-unit mode, binds the object to an operation unit: one that already has
     * operation_unit_v2.eoc_mapping_id is left alone, otherwise it gets the tenant root unit
     * fetched with the request token.
     */
    public void  setRootOperationUnitId(TenantObject tenantObject) throws DWBusinessException {
        if(!iamUtils.isTenantOperationUnitV2()){
            return;
        }
        // A null or empty eocInfo is replaced with a new mutable map before the path check, even
        // when no root id is found later.
        if(MapUtils.isEmpty(tenantObject.getEocInfo())){
            tenantObject.setEocInfo(new HashMap<>());
        }
        Object eval = JSONPath.eval(tenantObject.getEocInfo(), "$.operation_unit_v2.eoc_mapping_id");
        if(eval != null){
            return;
        }

        Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
        String token = MapUtils.getString(headers, "token");
        String id = eocUtils.getRootOperationUnitId(token);
        // A blank root id leaves eocInfo without operation_unit_v2.
        if(StringUtils.isNotBlank(id)){
            // 运营单位信息，当前对象对应的operation_unit_v2字段的对象的赋值
            JSONObject operationUnitV2 = new JSONObject().fluentPut("eoc_mapping_id", id);
            tenantObject.getEocInfo().put("operation_unit_v2", operationUnitV2);
        }

    }
}
