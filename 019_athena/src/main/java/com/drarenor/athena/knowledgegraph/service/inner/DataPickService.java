/*
 * Reads knowledge-graph entities from Mongo under tenant and version rules and collapses rows that
 * share a business code. Standard rows carry tenantId "SYSTEM" or null, tenant rows carry the
 * tenant id and a sourceLevel, and a lower level wins. The generic find methods build their query
 * in buildQuery, which adds the tenant filter and the tenant's version from KgInnerService, then
 * pass the hits through excludeWithSameCode. The applicationRelations methods choose a filtering
 * level per app from the Application found by tenantAppRelations, whose individualAll flag limits
 * reads to tenant rows. Tenant and user app authorizations come from CACUtils and CacService.
 */
package com.drarenor.athena.knowledgegraph.service.inner;

import com.drarenor.athena.knowledgegraph.clients.CACUtils;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.knowledgegraph.domain.TenantAppRelation;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.common.HierarchicalEntity;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.app.container.exceptions.DWBusinessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import static org.springframework.data.mongodb.core.query.Criteria.where;

@Service
public class DataPickService {
    @Autowired
    KgInnerService kgInnerService;
    /**
     * Every query in this class goes through this unqualified template.
     */
    @Autowired
    MongoTemplate mongoTemplate;
    @Qualifier("mongoTemplateTenant")
    @Autowired
    MongoTemplate mongoTemplateUser;
    @Autowired
    private CACUtils cacUtils;

    @Autowired
    CacService cacService;

    /**
     * 获取当前用户有权限使用的app
     * @throws DWBusinessException
     */
    public List<String> userApps() throws DWBusinessException {
        // Delegates to CACUtils for the current user's authorized app codes.
        return cacUtils.getAppAuth();
    }


    /**
     * 获取当前租户有权限使用的app
     * @param tenantId 租户ID
     */
    public List<String> tenantApps(String tenantId){
        // Unlike tenantInitializedAppCodes, which reads initialized relations from Mongo, this
        // asks the authorization service.
        return cacService.getAuthorizationsApplication(tenantId);
    }


    /**
     * 根据租户ID查询对应的租户应用关系，并对查询结果中的appCode进行去重操作。
     * @param tenantId 租户ID，用于筛选相关应用。
     * @return 返回去重后的应用代码列表。
     */
    public List<String> tenantInitializedAppCodes(String tenantId){
        // Runs the same query as tenantInitializedApps, reduced to distinct app codes in
        // first-seen order.
        List<TenantAppRelation> list = mongoTemplate.find(Query.query(where("tenantId").is(tenantId)), TenantAppRelation.class);
        return list.stream().map(TenantAppRelation::getAppCode).distinct().collect(Collectors.toList());
    }

    /**
     * 根据租户ID从数据库中获取对应的TenantApp列表.
     * @param tenantId 租户ID，用于查询对应的TenantApp.
     * @return 返回与给定租户ID关联的TenantApp列表.
     */
    public List<TenantAppRelation> tenantInitializedApps(String tenantId){
        // Returns every relation of the tenant, including several per app.
        return mongoTemplate.find(Query.query(where("tenantId").is(tenantId)), TenantAppRelation.class);
    }


    /**
     * 根据应用编码列表获取租户应用关系列表
     * @param appCodes 应用编码列表
     * @return 租户应用关系列表，如果应用编码列表为空则返回空列表
     */
    public List<TenantAppRelation> getTenantAppRelationByAppCode(List<String> appCodes){
        if(CollectionUtils.isEmpty(appCodes)){
            return new ArrayList<>();
        }
        // Matches relations of every tenant for these apps, not only the current tenant.
        return mongoTemplate.find(Query.query(where("appCode").in(appCodes)), TenantAppRelation.class);
    }



    /**
     * 根据给定的版本号查询公共应用代码列表
     * @param version 版本号，用于筛选应用
     * @return 返回一个字符串列表，包含所有符合条件的应用代码
     */
    public List<String> commonAppCodes(String version){
        // Both conditions must hold, and codes repeated across documents are reduced to one in
        // first-seen order.
        List<Application> applications = mongoTemplate.find(Query.query(where("commonApp").is(true)
                .and("version").is(version)), Application.class);
        return applications.stream().map( BaseEntity::getCode).distinct().collect(Collectors.toList());
    }


    /**
     * Wraps the code in a one-entry map so buildQuery adds the tenant and version filters. Returns
     * the first deduplicated entity, or null when nothing matches.
     */
    public <T extends HierarchicalEntity> T findByCode(String code, Class<T> c, String col) throws DWBusinessException {
        Map<String,Object> q = new HashMap<>();
        q.put("code",code);
        List<T> ts = find(q,c,col);
        if(!ts.isEmpty()){
            return ts.get(0);
        }
        return null;
    }
    public <T extends HierarchicalEntity> List<T> find(Map<String,Object> query, Class<T> c, String col) throws DWBusinessException {
        // Both find overloads read from the named collection col, so one entity class can be read
        // from several collections.
        List<T> ts = mongoTemplate.find(buildQuery(query),c,col);
        ts = excludeWithSameCode(ts);
        return ts;
    }
    /**
     * Returns the first entity after deduplication; when the criteria match several business
     * codes, which one comes first follows HashMap order.
     */
    public <T extends HierarchicalEntity> T findOneByCondition(Criteria criteria, Class<T> c, String col) throws DWBusinessException {
        List<T> ts = find(criteria, c, col);
        if (!ts.isEmpty()) {
            return ts.get(0);
        }
        return null;
    }

    /**
     * Like the overload above, but with an explicit tenant.
     */
    public <T extends HierarchicalEntity> T findOneByCondition(Criteria criteria, String tenantId, Class<T> c, String col) throws DWBusinessException {
        List<T> ts = find(criteria, tenantId, c, col);
        if (!ts.isEmpty()) {
            return ts.get(0);
        }
        return null;
    }

    public <T extends HierarchicalEntity> List<T> find(Criteria criteria, Class<T> c, String col) throws DWBusinessException {
        // A null tenant lets buildQuery take the tenant from the context, and without one it reads
        // standard rows only.
        List<T> ts = mongoTemplate.find(buildQuery(criteria, null), c, col);
        ts = excludeWithSameCode(ts);
        return ts;
    }

    public <T extends HierarchicalEntity> List<T> find(Criteria criteria, String tenantId, Class<T> c, String col) throws DWBusinessException {
        // The tenant argument goes to buildQuery, where an empty one falls back to the context
        // tenant.
        List<T> ts = mongoTemplate.find(buildQuery(criteria, tenantId), c, col);
        ts = excludeWithSameCode(ts);
        return ts;
    }

    /**
     * Groups by entityBizCode and keeps one entity per code via chooseOneWithSameCode. The result
     * order follows HashMap iteration, not input order. An empty or null input is returned as is.
     */
    public <T extends HierarchicalEntity> List<T> excludeWithSameCode(List<T> ts)  {
        if(CollectionUtils.isEmpty(ts)){
            return ts;
        }
        // 将列表中的每个元素按照业务码分组
        Map<String, List<T>> maps = new HashMap<>();
        for (T t : ts) {
            String code = t.entityBizCode();
            // Entities whose business code is null share one group, since HashMap accepts a null
            // key.
            List<T> ts1 = maps.computeIfAbsent(code, k -> new ArrayList<>());
            ts1.add(t);
        }
        List<T> result = new ArrayList<>();
        // 遍历分组后的元素，选择每个分组中的一个元素
        maps.forEach((k,v)->{
            T t = chooseOneWithSameCode(v);
            // A group is never empty, so chooseOneWithSameCode returns an entity here; it also
            // rewrites sourceLevel on the grouped entities.
            result.add(t);
        });

       return result;

    }

    /**
     * 去除相同数据，并根据租户id过滤多租户隔离
     */
    public <T extends HierarchicalEntity> List<T> excludeWithSameCodeAndFilterTenant(List<T> ts) throws DWBusinessException {
        return excludeWithSameCodeAndFilterTenant(ts, null);
    }

    public <T extends HierarchicalEntity> List<T> excludeWithSameCodeAndFilterTenant(List<T> ts, String tenantId) throws DWBusinessException {
        // An empty or null list is returned untouched, so a null stays null.
        if (CollectionUtils.isEmpty(ts)) {
            return ts;
        }
        // The fallback here uses getTenantId rather than the getTenantIdSilent used by buildQuery.
        tenantId = StringUtils.isEmpty(tenantId) ? AthenaUtils.getTenantId() : tenantId;
        String finalTenantId = tenantId;
        // Drops entities owned by another tenant but keeps null-tenant and "SYSTEM" rows, so the
        // result mixes standard data with the current tenant's own data before duplicates are
        // collapsed. This mutates the caller's list in place; it must be modifiable.
        ts.removeIf(t -> t.getTenantId() != null && !t.getTenantId().equals(finalTenantId) && !t.getTenantId().equals("SYSTEM"));
        return excludeWithSameCode(ts);
    }

    /**
     * Picks the winner among entities sharing a code and rewrites their sourceLevel on the way.
     * Every standard row is forced to 1000 even if it carried a lower level, and a tenant row
     * without a level gets 200. Example: a SYSTEM row at 5 and a tenant row with no level become
     * 1000 and 200, so the tenant row wins. Returns null for an empty or null list.
     */
    public <T extends HierarchicalEntity> T chooseOneWithSameCode(List<T> ts)  {
        if(CollectionUtils.isEmpty(ts)){
            return null;
        }
        for (T t : ts) {
            //标准数据默认sourceLevel比较高
            if("SYSTEM".equals(t.getTenantId()) || StringUtils.isEmpty(t.getTenantId())){
                t.setSourceLevel(1000);
            }
            // This check runs after the standard case, so a standard row never keeps 200; only
            // tenant rows without a level get it.
            if(null == t.getSourceLevel()){
                t.setSourceLevel(200);
            }

        }
        // Ascending order on getSourceLevel; every element was given a non-null level in the loop
        // above, so the comparator never sees null. The input list is sorted in place.
        ts.sort(Comparator.comparing(HierarchicalEntity::getSourceLevel));

        // The lowest level wins. Among equal levels the stable sort keeps input order, so the
        // first such element is returned.
        return ts.get(0);
    }

    private Query buildQuery(Map<String, Object> query) throws DWBusinessException {
        Query query1 = new Query();
        List<Criteria> criteriaList = new ArrayList<>();
        // The tenant comes from the map when given, otherwise from the current context; without
        // one the query is limited to standard rows ("SYSTEM" or null tenant) and no version
        // filter is added.
        String tenantId = MapUtils.getString(query,"tenantId",AthenaUtils.getTenantIdSilent());
        if(null != tenantId){
            // A caller-supplied "version" key suppresses the tenant's version, so the map entry
            // below becomes the only version condition.
            if(!query.containsKey("version")){
                // Example: tenant t1 and no "version" key give an $and of version equal to t1's
                // version, tenantId in [t1, SYSTEM, null], and one condition per map entry.
                String tenantVersion = kgInnerService.getTenantVersion(tenantId);
                Criteria versionCriteria = new Criteria().and("version").is(tenantVersion);
                criteriaList.add(versionCriteria);
            }
            // $in with null also matches documents that have no tenantId field, so standard rows
            // without the field are included.
            Criteria tenantCriteria = where("tenantId").in(tenantId, "SYSTEM",null);
            criteriaList.add(tenantCriteria);
        }else{
            Criteria tenantCriteria = where("tenantId").in("SYSTEM", null);
            criteriaList.add(tenantCriteria);
        }
        // Every map entry, including "tenantId" itself, is also added as a condition. A collection
        // becomes an $in, a Criteria becomes an $elemMatch on that field, and anything else is an
        // equality match. All conditions are joined with $and.
        query.forEach((k,v)->{

            if(v instanceof Collection){
                // Any Collection, including a Set, is copied into a List for the $in.
                List list = new ArrayList();
                Collection collection = (Collection)v;
                collection.forEach(ele->list.add(ele));
                Criteria in = where(k).in(list);
                criteriaList.add(in);
            }else if(v instanceof Criteria){
                // A Criteria value matches inside array elements: a field mapped to
                // where("x").is(1) becomes that field with $elemMatch {x: 1}.
                criteriaList.add(where(k).elemMatch((Criteria)v));
            }else{
                Criteria criteria1 = where(k).is(v);
                criteriaList.add(criteria1);
            }
        });
        // A "tenantId" key in the map also becomes an equality condition, so together with the $in
        // above only that tenant's rows match, never standard ones.
        Criteria criteria = new Criteria().andOperator(criteriaList.toArray(new Criteria[0]));
        query1.addCriteria(criteria);
        return query1;
    }
    /**
     * Applies the same tenant and version rules as the map form, but appends the caller's Criteria
     * as a whole. An empty tenant falls back to the context tenant.
     */
    private Query buildQuery(Criteria criteria, String tenantId) throws DWBusinessException {
        Query query = new Query();
        List<Criteria> criteriaList = new ArrayList<>();
        tenantId = StringUtils.isEmpty(tenantId) ? AthenaUtils.getTenantIdSilent() : tenantId;
        if(null != tenantId){
            // Only a top-level "version" key in the caller's criteria is detected; otherwise the
            // tenant's version is required as well.
            if(!criteria.getCriteriaObject().containsKey("version")){
                String tenantVersion = kgInnerService.getTenantVersion(tenantId);
                Criteria versionCriteria = new Criteria().and("version").is(tenantVersion);
                criteriaList.add(versionCriteria);
            }
            Criteria tenantCriteria = where("tenantId").in(tenantId, "SYSTEM",null);
            criteriaList.add(tenantCriteria);
        }else{
            // With no tenant the standard-only restriction is chained onto the caller's Criteria
            // object itself, so that object is changed for the caller too.
            criteria.and("tenantId").in("SYSTEM", null);
        }
        // The caller's criteria is added last and joined with $and to the tenant and version
        // conditions.
        criteriaList.add(criteria);

        Criteria criteria1 = new Criteria().andOperator(criteriaList.toArray(new Criteria[0]));
        query.addCriteria(criteria1);
        return query;
    }
    /**
     * Returns the first Application from tenantAppRelations for this one code, or null when there
     * is none.
     */
    public Application tenantAppRelation(String appCode,String tenantId) throws DWBusinessException {
        List<Application> relation = tenantAppRelations(Collections.singletonList(appCode), tenantId);
        if(!CollectionUtils.isEmpty(relation)) {
            return relation.get(0);
        }
        return null;
    }

    /**
     * 获取租户ID对应的个性化应用代码列表
     *
     * @param tenantId 租户ID，用于筛选个性化应用
     * @return 个性化应用代码列表，如果找不到则返回空列表
     * @throws DWBusinessException 业务异常，当查询或处理过程中出现错误时抛出
     */
    public List<String> findIndividualAppCodes(String tenantId) throws DWBusinessException {
        // Uses getTenantIdSilent; with no tenant in the argument or the context, the result is
        // empty and no query runs.
        tenantId = StringUtils.isEmpty(tenantId) ? AthenaUtils.getTenantIdSilent() : tenantId;
        if (StringUtils.isEmpty(tenantId)) {
            return Collections.emptyList();
        }
        // Only this tenant's own Application rows with individualAll true count; standard rows
        // never do, and the codes are not deduplicated.
        Criteria criteria = where("tenantId").is(tenantId).and("individualAll").is(true);
        List<Application> apps = mongoTemplate.find(Query.query(criteria), Application.class);
        return apps.stream().map(BaseEntity::getCode).collect(Collectors.toList());
    }

    /**
     * An empty tenant falls back to the context tenant. With a tenant, rows of that tenant,
     * "SYSTEM" or null tenant at the tenant's version are read and collapsed per code, so a tenant
     * copy of an app outranks the standard one.
     */
    public List<Application> tenantAppRelations(List<String> appCodes, String tenantId) throws DWBusinessException {
        tenantId = StringUtils.isEmpty(tenantId) ? AthenaUtils.getTenantIdSilent() : tenantId;
        // An empty code list gives an $in with no values, which matches nothing.
        Criteria criteria = where("code").in(appCodes);
        if (StringUtils.isEmpty(tenantId)) {
            criteria.and("tenantId").in("SYSTEM", null);
        } else {
            // The tenant's version restricts all three kinds of rows, standard ones included.
            String tenantVersion = kgInnerService.getTenantVersion(tenantId);
            criteria.and("tenantId").in(tenantId, "SYSTEM", null).and("version").is(tenantVersion);
        }
        List<Application> relations = mongoTemplate.find(Query.query(criteria), Application.class);
        relations = excludeWithSameCode(relations);
        return relations;
    }


    public List<ApplicationRelation> applicationRelations(String appCode, String type, String subType, String tenantId, String version) throws DWBusinessException {
        //queryLevel过滤：0->SYSTEM，1->租户ID，2->不过滤
        int queryLevel = 0;
        // These two subtypes always read standard, tenant and null-tenant rows, without looking at
        // the app.
        if ("base_entry".equals(subType) || "statement".equals(subType)) {
            queryLevel = 2;
        } else {
            // The app lookup uses the tenantId as passed in, before the context fallback below,
            // though tenantAppRelations applies the same fallback itself.
            Application tenantAppRelation = tenantAppRelation(appCode, tenantId);
            // A missing Application or a null flag leaves level 0.
            if (null != tenantAppRelation && Boolean.TRUE.equals(tenantAppRelation.getIndividualAll())) {
                queryLevel = 1;
            }
        }

        tenantId = StringUtils.isEmpty(tenantId) ? AthenaUtils.getTenantIdSilent() : tenantId;
        // Without any tenant the query is forced to level 0, which then matches only "SYSTEM" rows
        // plus rows whose tenantId equals null with no sourceLevel.
        if (StringUtils.isEmpty(tenantId)) {
            queryLevel = 0;
        }
        // An explicit version overrides the tenant's version; otherwise the tenant's version is
        // looked up even when the tenant is empty.
        String tenantVersion = StringUtils.isEmpty(version) ? kgInnerService.getTenantVersion(tenantId) : version;
        Query query = new Query();
        // Type is matched even when null, which in Mongo matches a null or missing type; the list
        // overload instead drops the type condition when type is null.
        query.addCriteria(where("appCode").is(appCode).and("version").is(tenantVersion).and("type").is(type));
        if (null != subType) {
            query.addCriteria(where("subType").is(subType));
        }
        switch (queryLevel) {
            case 0:
                query.addCriteria(new Criteria().orOperator(where("tenantId").is("SYSTEM"), where("tenantId").is(tenantId).and("sourceLevel").is(null)));
                break;
            // An individualAll app reads only the tenant's own rows; standard rows are left out.
            case 1:
                query.addCriteria(where("tenantId").is(tenantId));
                break;
            case 2:
                // Level 2 still restricts tenantId, to standard rows, this tenant's rows and
                // null-tenant rows.
                query.addCriteria(where("tenantId").in("SYSTEM", tenantId, null));
                break;
            default:
                break;
        }
        List<ApplicationRelation> relations = mongoTemplate.find(query, ApplicationRelation.class);
        // Rows sharing a business code are collapsed through chooseOneWithSameCode, so a tenant
        // row whose level is under 1000 beats the standard row.
        relations = excludeWithSameCode(relations);
        return relations;
    }

    /**
     * Same level rules as the single-app overload, but applied in memory per relation after one
     * query for all apps. Relations whose app has no Application record are kept unfiltered.
     */
    public List<ApplicationRelation> applicationRelations(List<String> appCodes, String type, String subType, String tenantId, String version) throws DWBusinessException {
        List<ApplicationRelation> result = new ArrayList<>();
        //获取租户的应用信息，用于判断应用是否个性化
        List<Application> tenantAppRelations = tenantAppRelations(appCodes, tenantId);
        Map<String, Application> taMaps = new HashMap<>();
        // Keyed by app code; a later Application with the same code would replace an earlier one.
        tenantAppRelations.forEach(t -> taMaps.put(t.getCode(), t));

        tenantId = StringUtils.isEmpty(tenantId) ? AthenaUtils.getTenantIdSilent() : tenantId;
        // The version falls back to the resolved tenant's version, as in the single-app overload.
        String tenantVersion = StringUtils.isEmpty(version) ? kgInnerService.getTenantVersion(tenantId) : version;
        Query query = new Query();
        // Unlike the single-app overload, a null type or subType adds no condition, and the query
        // has no tenant condition; tenant filtering happens in the loop below.
        query.addCriteria(where("appCode").in(appCodes).and("version").is(tenantVersion));
        if (null != type) {
            query.addCriteria(where("type").is(type));
        }
        if (null != subType) {
            query.addCriteria(where("subType").is(subType));
        }
        List<ApplicationRelation> relations = mongoTemplate.find(query, ApplicationRelation.class);
        for (ApplicationRelation relation : relations) {
            Application tenantAppRelation = taMaps.get(relation.getAppCode());
            if (null == tenantAppRelation) {
                result.add(relation);
                continue;
            }
            //queryLevel过滤：0->SYSTEM，1->租户ID，2->不过滤
            int queryLevel = 0;
            // The level is decided per relation from its own subtype, so one app can mix levels
            // across its relations.
            if ("base_entry".equals(relation.getSubType()) || "statement".equals(relation.getSubType())) {
                queryLevel = 2;
            } else {
                if (Boolean.TRUE.equals(tenantAppRelation.getIndividualAll())) {
                    queryLevel = 1;
                }
            }
            // With no tenant every relation falls to level 0, and tenantId is set to "SYSTEM" so
            // the equals checks below never hit null; this reassignment persists for later
            // iterations.
            if (StringUtils.isEmpty(tenantId)) {
                queryLevel = 0;
                tenantId = "SYSTEM";
            }
            switch (queryLevel) {
                case 0:
                    // A null or empty tenantId on the relation counts as standard data here.
                    if ("SYSTEM".equals(relation.getTenantId()) || StringUtils.isEmpty(relation.getTenantId())) {
                        result.add(relation);
                    } else {
                        //租户数据仅在属于当前租户且未设置sourceLevel时保留
                        if (tenantId.equals(relation.getTenantId()) && relation.getSourceLevel() == null) {
                            result.add(relation);
                        }
                    }
                    break;
                case 1:
                    if (tenantId.equals(relation.getTenantId())) {
                        result.add(relation);
                    }
                    break;
                case 2:
                    // An empty-string tenantId on a relation fails all three checks here, while
                    // level 0 counts it as standard.
                    if ("SYSTEM".equals(relation.getTenantId()) || tenantId.equals(relation.getTenantId()) || relation.getTenantId() == null) {
                        result.add(relation);
                    }
                    break;
                default:
                    break;
            }
        }
        // The kept relations are then collapsed per business code, as in the single-app overload.
        result = excludeWithSameCode(result);
        return result;
    }

    /**
     * Input order is not kept, because both groups go through HashMap-ordered deduplication, and
     * base_entry and statement relations come first.
     */
    public List<ApplicationRelation> filterApplicationRelations(List<ApplicationRelation> applicationRelations) throws DWBusinessException {
        List<ApplicationRelation> baseEntryAndStatement = new ArrayList<>();
        List<ApplicationRelation> otherRelations = new ArrayList<>();
        for (ApplicationRelation t : applicationRelations) {
            if ("base_entry".equals(t.getSubType()) || "statement".equals(t.getSubType())) {
                // base_entry和statement直接去重后返回
                baseEntryAndStatement.add(t);
            } else {
                otherRelations.add(t);
            }
        }
        // base_entry and statement relations are only deduplicated, while all others also go
        // through the individualAll filter. The two groups are deduplicated separately, so a code
        // present in both groups appears twice.
        List<ApplicationRelation> result = excludeWithSameCode(baseEntryAndStatement);
        // A null tenant makes filterByIndividual look up individual apps for the context tenant.
        result.addAll(filterByIndividual(otherRelations, null, ApplicationRelation::getAppCode));
        return result;
    }

    public List<String> tenantApplicationRelationCodes(String type) throws DWBusinessException {
        String tenantId = AthenaUtils.getTenantId();
        // Only apps the tenant is authorized for are considered, and codes keep first-seen order
        // without duplicates.
        List<String> appCodes = tenantApps(tenantId);
        List<String> codes = new ArrayList<>();
        // No subtype is given, so every subtype of the requested type is read, and each relation
        // is ranked by its own subtype.
        List<ApplicationRelation> relations = applicationRelations(appCodes, type, null, tenantId, null);
        relations.forEach(r -> {
            if (!codes.contains(r.getCode())) {
                codes.add(r.getCode());
            }
        });
        // The order follows the HashMap-ordered result of applicationRelations, after level
        // filtering and collapsing by code.
        return codes;
    }


    public List<String> tenantProductCodes(String type, List<String> appCodes) throws DWBusinessException {
        // Passing a null tenant makes applicationRelations fall back to the context tenant.
        List<ApplicationRelation> relations = applicationRelations(appCodes,type, null, null, null);
        // Unlike tenantApplicationRelationCodes, the app list comes from the caller rather than
        // from the tenant's authorizations.
        List<String> codes = new ArrayList<>();
        relations.forEach(r->{
            if(!codes.contains(r.getCode())){
                codes.add(r.getCode());
            }
        });
        return codes;
    }

    public List<ApplicationRelation> applicationRelations(String type, List<String> codes) throws DWBusinessException {
        Map<String,Object> param = new HashMap<>();
        // Type is matched by equality in buildQuery, even when it is null.
        param.put("type",type);
        // The list becomes an $in on "code" in buildQuery; the tenant filter and version come from
        // the context tenant.
        param.put("code",codes);

        Query query = buildQuery(param);
        List<ApplicationRelation> relations = mongoTemplate.find(query,ApplicationRelation.class);
        relations = excludeWithSameCode(relations);
        return relations;
    }

    /**
     * 根据应用的个性化状态及优先级，去除相似数据。
     *
     * @param ts 待处理的数据列表，每个元素为一个Map。
     * @param uniqueKeyFunc 唯一键生成函数，用于从Map中提取唯一键。
     * @param appCode 应用编码。
     * @param tenantId 租户ID。
     * @param needJudgeIndividual 是否需要判断应用的个性化状态。
     * @return 去重后的数据列表。
     * @throws DWBusinessException 当处理过程中发生业务异常时抛出。
     */
    public List<Map<String, Object>> excludeWithSameCode(List<Map<String, Object>> ts, Function<Map<String, Object>, String> uniqueKeyFunc, String appCode, String tenantId, boolean needJudgeIndividual) throws DWBusinessException {
        // Works on raw maps: uniqueKeyFunc picks the key and the "sourceLevel" entry sets the
        // priority. The app's individualAll flag is looked up only when needJudgeIndividual is
        // true; otherwise it stays false.
        boolean individualAll = false;
        List<Map<String, Object>> result;
        if (needJudgeIndividual) {
            // The app lookup falls back to the context tenant when tenantId is empty.
            Application tenantAppRelation = tenantAppRelation(appCode, tenantId);
            individualAll = null != tenantAppRelation && Boolean.TRUE.equals(tenantAppRelation.getIndividualAll());
        }

        // For an individualAll app only rows below 1000 are kept, so standard data is dropped
        // entirely and no deduplication happens. A missing sourceLevel counts as 1000 and is
        // dropped.
        if (individualAll) {
            result = ts.stream()
                    .filter(t -> MapUtils.getInteger(t, "sourceLevel", 1000) < 1000)
                    .collect(Collectors.toList());
        } else {
            // Otherwise duplicates by key keep the lower sourceLevel (ties keep the earlier one)
            // in first-seen order; a missing level counts as 1000. Example: levels 1000 then 200
            // for one key keeps the 200 row.
            result = new ArrayList<>(ts.stream()
                    .collect(Collectors.toMap(uniqueKeyFunc, t -> t,
                            (t1, t2) -> MapUtils.getInteger(t1, "sourceLevel", 1000) <= MapUtils.getInteger(t2, "sourceLevel", 1000) ? t1 : t2,
                            LinkedHashMap::new))
                    .values());
        }

        return result;
    }

    /**
     * 根据应用的个性化程度及优先级，去除同位的数据
     * @param ts 数据集合
     * @param appCode 应用编码
     * @param tenantId 租户ID
     * @param needJudgeIndividual 是否需要对应用的个性化程度进行判断
     * @param <T> 继承自HierarchicalEntity的泛型类型
     * @return 去重后的列表
     */
    public <T extends HierarchicalEntity> List<T> excludeWithSameCode(List<T> ts, String appCode, String tenantId,
                                                                      boolean needJudgeIndividual) throws DWBusinessException {
        // This is the entity form of the map overload. individualAll apps keep only levels below
        // 1000, and other apps keep the lowest level per business code in first-seen order, with a
        // missing level counted as 1000.
        boolean individualAll = false;
        List<T> result;
        if (needJudgeIndividual) {
            Application tenantAppRelation = tenantAppRelation(appCode, tenantId);
            individualAll = null != tenantAppRelation && Boolean.TRUE.equals(tenantAppRelation.getIndividualAll());
        }

        if (individualAll) {
            // 个性化应用只保留sourceLevel小于1000的租户数据
            result = ts.stream()
                    .filter(t -> Optional.ofNullable(t.getSourceLevel()).orElse(1000) < 1000)
                    .collect(Collectors.toList());
        } else {
            // 按业务码去重，保留sourceLevel最小的实体
            result = new ArrayList<>(ts.stream()
                    .collect(Collectors.toMap(HierarchicalEntity::entityBizCode, t -> t,
                            (t1, t2) -> Optional.ofNullable(t1.getSourceLevel()).orElse(1000) <= Optional.ofNullable(t2.getSourceLevel()).orElse(1000) ? t1 : t2,
                            LinkedHashMap::new))
                    .values());
        }

        return result;
    }

    /**
     * 根据给定的集合和键提取函数去除重复元素
     * @param ts 待处理的集合
     * @param uniqueKeyFunc 提取元素key的函数，用于唯一标识元素
     * @param sourceLevelFunc 提取元素level的函数，用于比较元素的优先级
     * @return 返回去重后的新集合
     * @throws DWBusinessException 当操作异常时，抛出该异常
     */
    public <T> List<T> excludeWithSameCode(List<T> ts, Function<T, String> uniqueKeyFunc, Function<T, Integer> sourceLevelFunc) throws DWBusinessException {
        // Missing levels count as 1000; the map is ordered by first appearance of each key. An
        // empty input gives an empty list.
        return new ArrayList<>(ts.stream()
                .collect(Collectors.toMap(uniqueKeyFunc, t -> t,
                        (t1, t2) -> Optional.ofNullable(sourceLevelFunc.apply(t1)).orElse(1000) <= Optional.ofNullable(sourceLevelFunc.apply(t2)).orElse(1000) ? t1 : t2,
                        LinkedHashMap::new))
                .values());
    }

    /**
     * 根据给定租户的个性化应用过滤Entity列表，并去除同一个实体的多个版本
     *
     * @param ts         需要过滤和去除同一个实体多版本的Entity列表
     * @param tenantId   租户ID，用于查询该租户的个性化应用
     * @param appCodeFunc 从实体中提取应用编码的函数
     * @param <T>        实体类型，需要继承自HierarchicalEntity
     * @return 过滤并去除多版本后的Entity列表
     * @throws DWBusinessException 业务异常，在处理过程中可能抛出
     */
    public <T extends HierarchicalEntity> List<T> filterByIndividual(List<T> ts, String tenantId,
                                                                     Function<T, String> appCodeFunc) throws DWBusinessException {
        // An empty or null list is returned as it came, without looking up individual apps.
        if (CollectionUtils.isEmpty(ts)) {
            return ts;
        }
        // An empty tenantId falls back to the context tenant; with no tenant at all the list is
        // empty and every app counts as non-individual.
        List<String> individualAppCodes = findIndividualAppCodes(tenantId);
        // 个性化应用只保留租户数据，非个性化应用只保留标准数据
        List<T> collect = ts.stream().filter(t -> {
            String appCode = appCodeFunc.apply(t);
            // Individual apps keep only rows below 1000 and other apps keep only rows at exactly
            // 1000, so a non-individual row with level 200 or one above 1000 is dropped. A missing
            // level counts as 1000.
            int sourceLevel = Optional.ofNullable(t.getSourceLevel()).orElse(1000);
            return individualAppCodes.contains(appCode) && sourceLevel < 1000 ||
                    !individualAppCodes.contains(appCode) && sourceLevel == 1000;
        }).collect(Collectors.toList());
        // 按业务码去重
        return excludeWithSameCode(collect);
    }

    /**
     * 根据个性化appcode添加租户ID条件
     * @throws DWBusinessException
     */
    public void addTenantCondition(Criteria criteria, String appCode, String tenantId) throws DWBusinessException {
        // The lookup falls back to the context tenant when tenantId is empty, while the condition
        // added below uses tenantId exactly as passed. The caller's Criteria is changed in place.
        Application application = tenantAppRelation(appCode, tenantId);
        // A null flag on a found application counts as not individual, like the Boolean.TRUE
        // checks elsewhere.
        if (application != null && Boolean.TRUE.equals(application.getIndividualAll())) {
            // 加租户条件
            criteria.and("tenantId").is(tenantId);
        } else {
            // Non-individual or unknown apps are limited to rows tagged "SYSTEM"; this equality
            // does not match null-tenant rows.
            criteria.and("tenantId").is("SYSTEM");
        }
    }
}
