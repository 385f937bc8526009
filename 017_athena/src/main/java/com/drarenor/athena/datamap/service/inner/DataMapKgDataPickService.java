/*
 * Selects the knowledge-graph records that apply to a tenant: it queries MongoDB through the
 * system template, adds tenant and version limits, and reduces records that share a business code
 * to one chosen by source level. Most lookups go through buildQuery, which takes the tenant id
 * from the argument or from ServiceUtils and the version from getTenantVersion. The results then
 * go through one of the excludeWithSameCode overloads. Application relations are also filtered by
 * whether the tenant's Application row has individualAll set: such apps keep tenant-level rows,
 * other apps keep system rows. The only shared state is the two injected templates and the lazily
 * injected KmService.
 */
package com.drarenor.athena.datamap.service.inner;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.common.HierarchicalEntity;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.component.bo.TenantAppComponentListBO;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.app.TenantAppRelation;
import com.drarenor.athena.domain.neo4j.TenantEntity;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.kmservice.utils.MergeUtil;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Marked as the primary bean and named kgDataPickService, so an injection by the DataPickService
 * type gets this subclass when several candidates exist.
 */
@Primary
@Service("kgDataPickService")
public class DataMapKgDataPickService extends DataPickService {

    /**
     * Classes that isTenantCol treats as tenant-side; the check uses Class equality, so subclasses
     * do not match.
     */
    public static List<Class<?>> tenantClasses = Collections.singletonList(TenantAppComponentListBO.class);
    /**
     * Classes that isSystemCol treats as system-side; the match is exact, as for tenantClasses.
     */
    public static List<Class<?>> sysClasses = Arrays.asList(Application.class, ApplicationRelation.class, TenantEntity.class, TenantAppRelation.class);

    /**
     * System-side template; every query in this class runs through it, including queries filtered
     * to a specific tenant id.
     */
    @Autowired
    @Qualifier("kgSystem")
    private MongoTemplate mongoTemplate;

    /**
     * Tenant-side template; it is only handed out through tenantTemplate, and no query here uses
     * it.
     */
    @Autowired
    @Qualifier("kgTenant")
    private MongoTemplate mongoTemplateTenant;


    /**
     * Injected as a lazy proxy; it supplies tenant versions, a tenant's app codes and code lookups
     * by type and app.
     */
    @Autowired
    @Lazy
    KmService kmService;


    /**
     * Queries by the single equality {"code": code} and returns the first record left after code
     * deduplication, or null when nothing matches.
     */
    public <T extends TenantObject> T findByCode(String code, Class<T> c, String col) throws DWBusinessException {

        Map<String, Object> q = new HashMap<>();
        q.put("code", code);
        List<T> ts = find(q, c, col);

        if (!ts.isEmpty()) {
            return ts.get(0);
        }

        return null;
    }


    /**
     * 根据条件过滤数据
     * 调用方式   mongoTemplate.find(buildQuery(query),TenantEntity.class)
     *
     * @param query
     * @return
     * @throws DWBusinessException
     */
    public <T extends TenantObject> List<T> find(Map<String, Object> query, Class<T> c, String col) throws DWBusinessException {

        // buildQuery adds the version and tenant scope; the rows then go through the TenantObject
        // excludeWithSameCode, whose output order follows a HashMap.
        List<T> ts = mongoTemplate.find(buildQuery(query), c, col);
        ts = excludeWithSameCode(ts);
        return ts;
    }


    /**
     * 判断是否存在，存在则返回其中一个可用的，也就是版本、租户级别正确的
     *
     * @param criteria
     * @param c
     * @param <T>
     * @return
     * @throws DWBusinessException
     */
    public <T extends TenantObject> T findOneByCondition(Criteria criteria, Class<T> c, String col) throws DWBusinessException {

        List<T> ts = find(criteria, c, col);

        if (!ts.isEmpty()) {
            return ts.get(0);
        }

        return null;
    }


    /**
     * 判断是否存在，存在则返回其中一个可用的，也就是版本、租户级别正确的
     *
     * @param criteria
     * @param c
     * @param <T>
     * @return
     * @throws DWBusinessException
     */
    public <T extends TenantObject> T findOneByCondition(Criteria criteria, String tenantId, Class<T> c, String col) throws DWBusinessException {

        List<T> ts = find(criteria, tenantId, c, col);

        if (!ts.isEmpty()) {
            return ts.get(0);
        }

        return null;
    }


    /**
     * 根据条件过滤数据
     * 调用方式   mongoTemplate.find(buildQuery(query),TenantEntity.class,collectionName)
     *
     * @param criteria
     * @return
     * @throws DWBusinessException
     */
    public <T extends TenantObject> List<T> find(Criteria criteria, Class<T> c, String col) throws DWBusinessException {

        // A null tenant makes buildQuery fall back to the tenant id from ServiceUtils.
        List<T> ts = mongoTemplate.find(buildQuery(criteria, null), c, col);

        ts = excludeWithSameCode(ts);
        return ts;
    }


    /**
     * 根据条件过滤数据
     *
     * @param criteria
     * @param tenantId
     * @param c
     * @param col
     * @param <T>
     * @return
     * @throws DWBusinessException
     */
    public <T extends TenantObject> List<T> find(Criteria criteria, String tenantId, Class<T> c, String col) throws DWBusinessException {


        List<T> ts = mongoTemplate.find(buildQuery(criteria, tenantId), c, col);
        ts = excludeWithSameCode(ts);
        return ts;
    }


    /**
     * 查找到可以返回的，排除掉 code 相同的，优先租户自己的
     *
     * @param ts
     * @param <T>
     * @return
     */
    public <T extends TenantObject> List<T> excludeWithSameCode(List<T> ts) {
        // A null or empty list is returned as it is, so null stays null.
        if (CollectionUtils.isEmpty(ts)) {
            return ts;
        }

        // Groups rows by entityBizCode; a HashMap accepts a null code as a key, and the grouping
        // does not keep the input order.
        Map<String, List<T>> maps = new HashMap<>();

        for (T t : ts) {
            String code = t.entityBizCode();
            List<T> ts1 = maps.computeIfAbsent(code, k -> new ArrayList<>());
            ts1.add(t);
        }

        List<T> result = new ArrayList<>();
        // Each group gives exactly one row. chooseOneWithSameCode rewrites sourceLevel on the
        // group's rows while choosing.
        maps.forEach((k, v) -> {
            T t1 = chooseOneWithSameCode(v);
            result.add(t1);
        });
        return result;
    }

    /**
     * 查找到可以返回的，排除掉 code 相同的，优先租户自己的
     *
     * @param ts
     * @param <T>
     * @return
     */
    public <T extends TenantObject> List<T> excludeWithSameCodeAndFilterTenant(List<T> ts) throws DWBusinessException {

        return excludeWithSameCodeAndFilterTenant(ts, null);
    }

    /**
     * 查找到可以返回的，排除掉 code 相同的，优先租户自己的
     *
     * @param ts
     * @param tenantId
     * @param <T>
     * @return
     */
    public <T extends TenantObject> List<T> excludeWithSameCodeAndFilterTenant(List<T> ts, String tenantId) throws DWBusinessException {
        if (CollectionUtils.isEmpty(ts)) {
            return ts;
        }

        // Unlike the other fallbacks in this class, this one uses the non-silent
        // ServiceUtils.getTenantId.
        tenantId = StringUtils.isEmpty(tenantId) ? ServiceUtils.getTenantId() : tenantId;

        String finalTenantId = tenantId;

        // Removes rows in place from the caller's list, so the list must be modifiable. Rows kept
        // have a null tenant, the resolved tenant or SYSTEM. Example: with tenant t1, rows t1,
        // SYSTEM and null stay and t2 is dropped.
        ts.removeIf(t -> null != t.getTenantId() &&
                        !t.getTenantId().equals(finalTenantId) &&
                        !t.getTenantId().equals("SYSTEM")
        );

        return excludeWithSameCode(ts);
    }


    /**
     * 给定一个 hierarchicalEntity 的列表，在 code 相同的情况下根据 tenantId 与 sourceLevel 来选择生效的那个
     *
     * @param ts
     * @param <T>
     * @return
     */
    public <T extends TenantObject> T chooseOneWithSameCode(List<T> ts) {
        if (CollectionUtils.isEmpty(ts)) {
            return null;
        }

        // Normalises levels before sorting. SYSTEM or blank-tenant rows are forced to 1000,
        // overwriting any stored value. Other rows without a level get 200. Example: a tenant row
        // with null becomes 200 and a SYSTEM row becomes 1000, so the tenant row wins. A tenant
        // row that stores 1500 would lose to the SYSTEM row.
        for (T t : ts) {
            if ("SYSTEM".equals(t.getTenantId()) || StringUtils.isEmpty(t.getTenantId())) {
                t.setSourceLevel(1000);
            }
            if (null == t.getSourceLevel()) {
                t.setSourceLevel(200);
            }
        }

        // Sorts the caller's list in place, ascending. List.sort is stable, so among equal levels
        // the earliest input row is returned.
        ts.sort(Comparator.comparing(HierarchicalEntity::getSourceLevel));

        return ts.get(0);
    }


    /**
     * 构建查询语句、默认自带版本、租户限制
     *
     * @param query 查询条件
     * @return
     * @throws DWBusinessException
     */
    private Query buildQuery(Map<String, Object> query) throws DWBusinessException {

        Query query1 = new Query();
        List<Criteria> criteriaList = new ArrayList<>();

        // Uses the map's tenantId value when it is present and non-null, otherwise the silent
        // context tenant. The key stays in the map, so the loop below also adds it as an equality
        // condition.
        String tenantId = MapUtils.getString(query, "tenantId", ServiceUtils.getTenantIdSilent());

        if (null != tenantId) {
            // The tenant's version is added only when the caller gave no version key.
            if (!query.containsKey("version")) {
                String tenantVersion = getTenantVersion(tenantId);
                Criteria versionCriteria = new Criteria().and("version").is(tenantVersion);
                criteriaList.add(versionCriteria);
            }
            // Matches the tenant's own rows, SYSTEM rows and rows whose tenantId is null or
            // absent, since a Mongo $in with null also matches a missing field.
            Criteria tenantCriteria = Criteria.where("tenantId").in(tenantId, "SYSTEM", null);
            criteriaList.add(tenantCriteria);
        } else {
            // Without a tenant, only system-scoped rows match and no version condition is added.
            Criteria tenantCriteria = Criteria.where("tenantId").in("SYSTEM", null);
            criteriaList.add(tenantCriteria);
        }

        // Converts each map entry. A Collection is copied into a list for $in, a Criteria becomes
        // $elemMatch on an array field, and any other value becomes equality. Example:
        // {"type":"x","code":[a,b]} gives type = x and code in [a,b].
        query.forEach((k, v) -> {
            if (v instanceof Collection) {
                List list = new ArrayList<>();
                Collection collection = (Collection) v;
                collection.forEach(ele -> {
                    list.add(ele);
                });
                Criteria in = Criteria.where(k).in(list);
                criteriaList.add(in);
            } else if (v instanceof Criteria) {
                criteriaList.add(Criteria.where(k).elemMatch((Criteria) v));
            } else {
                Criteria criteria1 = Criteria.where(k).is(v);
                criteriaList.add(criteria1);
            }
        });

        // Each condition is kept as a separate $and operand, so the same field, such as tenantId
        // here, can be constrained twice in one query.
        Criteria criteria = new Criteria().andOperator(criteriaList.toArray(new Criteria[0]));
        query1.addCriteria(criteria);

        return query1;
    }


    private Query buildQuery(Criteria criteria, String tenantId) throws DWBusinessException {

        Query query = new Query();
        List<Criteria> criteriaList = new ArrayList<>();

        tenantId = StringUtils.isEmpty(tenantId) ? ServiceUtils.getTenantIdSilent() : tenantId;

        if (null != tenantId) {
            // Only top-level keys of the caller's criteria are checked for version. A version
            // nested inside an $or or $and is not seen, so the tenant version is added as well.
            if (!criteria.getCriteriaObject().containsKey("version")) {
                String tenantVersion = getTenantVersion(tenantId);
                Criteria versionCriteria = new Criteria().and("version").is(tenantVersion);
                criteriaList.add(versionCriteria);
            }
            Criteria tenantCriteria = Criteria.where("tenantId").in(tenantId, "SYSTEM", null);
            criteriaList.add(tenantCriteria);
        } else {
            // Without a tenant, the SYSTEM/null limit is chained onto the caller's own Criteria
            // object, which changes it, and no version condition is added.
            criteria.and("tenantId").in("SYSTEM", null);
        }

        criteriaList.add(criteria);
        // The caller's criteria and the tenant/version conditions are joined with $and.
        criteria = new Criteria().andOperator(criteriaList.toArray(new Criteria[0]));
        query.addCriteria(criteria);

        return query;
    }

    /**
     * 根据条件查出对应应用
     *
     * @param appCode
     * @return
     * @throws DWBusinessException
     */
    public Application tenantAppRelation(String appCode, String tenantId) throws DWBusinessException {
        // Wrapper around tenantAppRelations for a single code; it returns the first merged
        // application or null.
        List<Application> relation = tenantAppRelations(Collections.singletonList(appCode), tenantId);
        if (!CollectionUtils.isEmpty(relation)) {
            return relation.get(0);
        }
        return null;
    }

    /**
     * Returns the codes of this tenant's own Application rows that have individualAll true. No
     * version condition is applied, so a code can appear more than once.
     */
    public List<String> findIndividualAppCodes(String tenantId) throws DWBusinessException {
        tenantId = StringUtils.isEmpty(tenantId) ? ServiceUtils.getTenantIdSilent() : tenantId;
        // With no tenant from either source, no application counts as individual.
        if(StringUtils.isEmpty(tenantId)){
            return Collections.emptyList();
        }
        Criteria criteria = Criteria.where("tenantId").is(tenantId).and("individualAll").is(true);
        List<Application> apps = mongoTemplate.find(Query.query(criteria), Application.class);
        return apps.stream().map(BaseEntity::getCode).collect(Collectors.toList());
    }


    public List<Application> tenantAppRelations(List<String> appCodes, String tenantId) throws DWBusinessException {
        // 根据情况把租户级干掉，直接查出所有有效的应用清单
        tenantId = StringUtils.isEmpty(tenantId) ? ServiceUtils.getTenantIdSilent() : tenantId;
        // Builds the filter for Application rows whose code is in appCodes, resolved in the tenant
        // scope below.
        Criteria criteria = Criteria.where("code").in(appCodes);
        // Without a tenant, only system rows are matched and there is no version condition. With a
        // tenant, its own rows are included and the tenant's version is required.
        if (StringUtils.isEmpty(tenantId)) {
            criteria.and("tenantId").in("SYSTEM", null);
        } else {
            String tenantVersion = getTenantVersion(tenantId);
            criteria.and("tenantId").in(tenantId, "SYSTEM", null)
                    .and("version").is(tenantVersion);
        }


        List<Application> relations = mongoTemplate.find(Query.query(criteria), Application.class);

        // MergeUtil reduces applications that share a code.
        relations = MergeUtil.excludeSameCode(relations, Application.class, null);

        return relations;
    }

    public List<ApplicationRelation> applicationRelations(String appCode, String type, String subType, String tenantId, String version) throws DWBusinessException {
        // Scope chosen for the tenantId filter in the switch below: 0 means SYSTEM rows plus the
        // tenant's rows with no sourceLevel, 1 means only the tenant's rows, and 2 means SYSTEM,
        // tenant or null.
        int queryLevel = 0;

        // base_entry and statement always take scope 2, without looking up the application.
        if ("base_entry".equals(subType) || "statement".equals(subType)) {
            queryLevel = 2;
        } else {
            // 判断租户是否启用了此应用、未启用则查全部能取到的值
            Application tenantAppRelation = tenantAppRelation(appCode, tenantId);
            // A tenant application flagged individualAll restricts the result to the tenant's own
            // rows.
            if (null != tenantAppRelation && Boolean.TRUE.equals(tenantAppRelation.getIndividualAll())) {
                queryLevel = 1;
            }
        }

        tenantId = StringUtils.isEmpty(tenantId) ? ServiceUtils.getTenantIdSilent() : tenantId;

        // With no tenant, scope 0 applies. Its second branch then matches rows with a null
        // tenantId and no sourceLevel.
        if (StringUtils.isEmpty(tenantId)) {
            queryLevel = 0;
        }

        // An explicit version overrides the tenant's. With no tenant, the result depends on
        // KmService, and "2.0" is used when it returns null.
        String tenantVersion = StringUtils.isEmpty(version) ? getTenantVersion(tenantId) : version;

        Query query = new Query();
        query.addCriteria(Criteria.where("appCode").is(appCode)
                .and("version").is(tenantVersion)
                .and("type").is(type));

        // A null subType adds no filter. type has no such guard, so a null type matches rows whose
        // type is null or absent.
        if (null != subType) {
            query.addCriteria(Criteria.where("subType").is(subType));
        }

        switch (queryLevel) {
            case 0:
                query.addCriteria(new Criteria().orOperator(
                        Criteria.where("tenantId").is("SYSTEM"),
                        Criteria.where("tenantId").is(tenantId)
                                .and("sourceLevel").is(null)
                ));
                break;
            case 1:
                query.addCriteria(Criteria.where("tenantId").is(tenantId));
                break;
            case 2:
                query.addCriteria(Criteria.where("tenantId").in("SYSTEM", tenantId, null));
                break;
            default:
                break;
        }


        // Runs on the system template against the collection mapped for ApplicationRelation, then
        // merges rows that share a code.
        List<ApplicationRelation> relations = mongoTemplate.find(query, ApplicationRelation.class);
        relations = MergeUtil.excludeSameCode(relations, ApplicationRelation.class, null);

        return relations;
    }


    public List<ApplicationRelation> applicationRelations(List<String> appCodes, String type, String subType, String tenantId, String version) throws DWBusinessException {

        List<ApplicationRelation> result = new ArrayList<>();

        /*
         * 查询逻辑，允许使用的应用，先从系统级别，然后再查对应租户的
         * 不允许的应用，优先找租户自己的，后找系统级别
         * */
        List<Application> tenantAppRelations = tenantAppRelations(appCodes, tenantId);
        // Map from app code to merged Application. A later row with the same code overwrites an
        // earlier one.
        Map<String, Application> taMaps = new HashMap<>();
        tenantAppRelations.forEach(t -> {
            Application application = taMaps.put(t.getCode(), t);
        });

        // The tenant is resolved here after tenantAppRelations has done the same fallback itself.
        // The version comes from the argument, or from the tenant.
        tenantId = StringUtils.isEmpty(tenantId) ? ServiceUtils.getTenantIdSilent() : tenantId;
        String tenantVersion = StringUtils.isEmpty(version) ? getTenantVersion(tenantId) : version;

        // No tenant condition goes into the database query. Tenant selection is done per row in
        // the loop below, and type and subType are optional filters.
        Query query = new Query();
        query.addCriteria(Criteria.where("appCode").in(appCodes)
                .and("version").is(tenantVersion));

        if (null != type) {
            query.addCriteria(Criteria.where("type").is(type));
        }

        if (null != subType) {
            query.addCriteria(Criteria.where("subType").is(subType));
        }

        List<ApplicationRelation> relations = mongoTemplate.find(query, ApplicationRelation.class);

        for (ApplicationRelation relation : relations) {
            Application tenantAppRelation = taMaps.get(relation.getAppCode());

            // 查不到对应应用时，直接保留
            if (null == tenantAppRelation) {
                result.add(relation);
                continue;
            }

            int queryLevel = 0;

            // 取 base_entry 、statement  时，可能取系统和租户的
            if ("base_entry".equals(relation.getSubType()) || "statement".equals(relation.getSubType())) {
                queryLevel = 2;
            } else {
                // 判断租户是否启用了此应用、未启用则查全部能取到的值
                if (Boolean.TRUE.equals(tenantAppRelation.getIndividualAll())) {
                    queryLevel = 1;
                }
            }

            // 没有租户，就跟随系统

            if (StringUtils.isEmpty(tenantId)) {
                queryLevel = 0;
                tenantId = "SYSTEM";
            }

            switch (queryLevel) {
                case 0:
                    /*
                     * 额外添加 sourceLevel 为空的原因：就是租户级的数据中存在有可能被标记为了 SYSTEM 而实际为租户级的数据
                     * */
                    if ("SYSTEM".equals(relation.getTenantId()) || StringUtils.isEmpty(relation.getTenantId()) ||
                            (tenantId.equals(relation.getTenantId()) && relation.getSourceLevel() == null)) {
                        result.add(relation);
                    }
                    break;
                case 1:
                    // Individual app: only the tenant's own rows survive and SYSTEM rows are
                    // dropped.
                    if (tenantId.equals(relation.getTenantId())) {
                        result.add(relation);
                    }
                    break;
                case 2:
                    // base_entry and statement rows are kept when they are SYSTEM, blank or the
                    // tenant's own.
                    if ("SYSTEM".equals(relation.getTenantId()) || StringUtils.isEmpty(relation.getTenantId()) ||
                            tenantId.equals(relation.getTenantId())) {
                        result.add(relation);
                    }
                    break;
                default:
                    break;
            }
        }

        // The rows kept from every scope are merged once by code.
        result = MergeUtil.excludeSameCode(result, ApplicationRelation.class, null);
        return result;
    }



    /*
     * base_entry、statement 直接按 code 去重
     * 其余关系按应用是否自定义过滤：自定义应用仅返回租户自己维护的，其他应用仅返回系统级别的
     * */
    public List<ApplicationRelation> filterApplicationRelations(List<ApplicationRelation> applicationRelations) throws DWBusinessException {

        List<ApplicationRelation> baseEntryAndStatement = new ArrayList<>();
        List<ApplicationRelation> otherRelations = new ArrayList<>();

        // Splits the input: base_entry and statement rows go to one list, every other subType to
        // the other.
        for (ApplicationRelation t : applicationRelations) {
            if ("base_entry".equals(t.getSubType()) || "statement".equals(t.getSubType())) {
                baseEntryAndStatement.add(t);
                continue;
            }
            otherRelations.add(t);
        }

        // base_entry and statement rows are only merged by code, with no tenant or individual
        // check.
        List<ApplicationRelation> result = MergeUtil.excludeSameCode(baseEntryAndStatement, ApplicationRelation.class, null);

        // The other rows are filtered by whether their app is individual for the context tenant
        // and are appended after the base rows.
        result.addAll(filterByIndividual(otherRelations, null,ApplicationRelation::getAppCode));

        return result;
    }


    /**
     * 根据类型查出租户维护的应用关系
     *
     * @param type
     * @return
     */
    public List<String> tenantApplicationRelationCodes(String type) throws DWBusinessException {
        // Uses the non-silent context tenant and the app codes that KmService lists for it.
        String tenantId = ServiceUtils.getTenantId();
        List<String> appCodes = kmService.tenantApps(tenantId);
        List<String> codes = new ArrayList<>();

        List<ApplicationRelation> relations = applicationRelations(appCodes, type, null, tenantId, null);

        // Keeps the first occurrence of each code in order; contains is a linear scan, so cost
        // grows with the square of the count.
        relations.forEach(r -> {
            if (!codes.contains(r.getCode())) {
                codes.add(r.getCode());
            }
        });
        return codes;
    }

    /**
     * 根据类型查出租户维护的数据
     *
     * @param type
     * @return
     */
    public List<String> tenantProductCodes(String type, List<String> appCodes) throws DWBusinessException {

        // A null tenant and version make applicationRelations use the context tenant and that
        // tenant's version.
        List<ApplicationRelation> relations = applicationRelations(appCodes, type, null, null, null);

        List<String> codes = new ArrayList<>();

        relations.forEach(r -> {
            if (!codes.contains(r.getCode())) {
                codes.add(r.getCode());
            }
        });
        return codes;
    }

    public List<ApplicationRelation> applicationRelations(String type, List<String> codes) throws DWBusinessException {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        // The list value becomes a $in on code, and buildQuery adds the tenant and version limits.
        param.put("code", codes);

        Query query = buildQuery(param);

        List<ApplicationRelation> relations = mongoTemplate.find(query, ApplicationRelation.class);

        // Reduced through the TenantObject overload, which prefers the tenant's rows over SYSTEM
        // rows.
        relations = excludeWithSameCode(relations);

        return relations;
    }


    public List<Map<String, Object>> excludeWithSameCode(List<Map<String, Object>> ts, Function<Map<String, Object>, String> uniqueKeyFunc, String appCode, String tenantId, boolean needJudgeIndividual) throws DWBusinessException {

        boolean individualAll = false;
        // The application is looked up only when asked, so passing false skips a database query.
        if (needJudgeIndividual) {
            Application tenantAppRelation = tenantAppRelation(appCode, tenantId);
            individualAll = null != tenantAppRelation && Boolean.TRUE.equals(tenantAppRelation.getIndividualAll());
        }

        List<Map<String, Object>> result;
        if (individualAll) {
            // For an individual app, maps whose sourceLevel is below 1000 are kept, and a missing
            // level counts as 1000. No deduplication happens in this branch.
            result = ts.stream().filter(t -> MapUtils.getInteger(t, "sourceLevel", 1000) < 1000).collect(Collectors.toList());
        } else {
            // Otherwise one map per key is kept, the lower sourceLevel winning and ties keeping
            // the earlier map. LinkedHashMap keeps first-seen key order. Example: key A at 200 and
            // A with no level (1000) give the 200 map.
            result = new ArrayList<>(ts.stream().collect(Collectors.toMap(uniqueKeyFunc, t -> t, (t1, t2) -> MapUtils.getInteger(t1, "sourceLevel", 1000) <= MapUtils.getInteger(t2, "sourceLevel", 1000) ? t1 : t2, LinkedHashMap::new)).values());
        }
        return result;
    }


    public <T extends HierarchicalEntity> List<T> excludeWithSameCode(List<T> ts, String appCode, String tenantId, boolean needJudgeIndividual) throws DWBusinessException {

        boolean individualAll = false;
        if (needJudgeIndividual) {
            Application tenantAppRelation = tenantAppRelation(appCode, tenantId);
            individualAll = null != tenantAppRelation && Boolean.TRUE.equals(tenantAppRelation.getIndividualAll());
        }

        List<T> result;
        if (individualAll) {
            // Individual app: only rows with a level below 1000 are kept, and a null level counts
            // as 1000, so those rows are dropped.
            result = ts.stream().filter(t -> Optional.ofNullable(t.getSourceLevel()).orElse(1000) < 1000).collect(Collectors.toList());
        } else {
            // Non-individual: one row per entityBizCode, lowest level winning, with ties and order
            // handled as in the map overload. Levels are read without being rewritten.
            result = new ArrayList<>(ts.stream().collect(Collectors.toMap(HierarchicalEntity::entityBizCode, t -> t, (t1, t2) -> Optional.ofNullable(t1.getSourceLevel()).orElse(1000) <= Optional.ofNullable(t2.getSourceLevel()).orElse(1000) ? t1 : t2, LinkedHashMap::new)).values());
        }
        return result;
    }


    public <T> List<T> excludeWithSameCode(List<T> ts, Function<T, String> uniqueKeyFunc, Function<T, Integer> sourceLevelFunc) throws DWBusinessException {
        // Generic form; the caller supplies the key and the level, a null level counts as 1000,
        // and the lower level wins.
        return new ArrayList<>(ts.stream().collect(Collectors.toMap(uniqueKeyFunc, t -> t, (t1, t2) -> Optional.ofNullable(sourceLevelFunc.apply(t1)).orElse(1000) <= Optional.ofNullable(sourceLevelFunc.apply(t2)).orElse(1000) ? t1 : t2, LinkedHashMap::new)).values());
    }


    public String getTenantVersion(String tenantId) {
        String version = tenantVersion(tenantId);
        // Falls back to "2.0" when KmService has no version for the tenant.
        if (version == null) {
            version = "2.0";
        }
        return version;
    }


    @Override
    public MongoTemplate systemTemplate() {
        return mongoTemplate;
    }

    @Override
    public MongoTemplate tenantTemplate() {
        return mongoTemplateTenant;
    }

    @Override
    public String tenantVersion(String tenantId) {
        return kmService.tenantVersion(tenantId);
    }

    public List<String> getCodeByTypeAndAppCode(String type, String app) {
        return kmService.getCodeByTypeAndAppCode(type, app);
    }


    public boolean isTenantCol(Class c) {
        return tenantClasses.contains(c);
    }


    public boolean isSystemCol(Class c) {
        return sysClasses.contains(c);
    }


    public <T extends TenantObject> List<T> filterByIndividual(List<T> ts, String tenantId, Function<T,String> appCodeFunc) throws DWBusinessException {

        if (CollectionUtils.isEmpty(ts)) {
            return ts;
        }

        // Computed once per call for the given or context tenant, and an empty list when no tenant
        // is found.
        List<String> individualAppCodes = findIndividualAppCodes(tenantId);

        // 自定义应用只保留租户级数据，其余应用只保留系统级数据
        List<T> collect = ts.stream().filter(t -> {
            String appCode = appCodeFunc.apply(t);
            int sourceLevel = Optional.ofNullable(t.getSourceLevel()).orElse(1000);

            // Example: for individual app A, a row at 200 is kept and a row with a null level
            // (1000) is dropped. For non-individual app B, the reverse happens. Levels above 1000
            // are dropped in both cases.
            return (individualAppCodes.contains(appCode) && sourceLevel < 1000)
                    || (!individualAppCodes.contains(appCode) && sourceLevel == 1000);
        }).collect(Collectors.toList());


        // The survivors are reduced by code through chooseOneWithSameCode, which rewrites their
        // levels.
        return excludeWithSameCode(collect);
    }

    /**
     * 根据应用是否自定义添加条件
     * @param criteria 查询条件
     * @param appCode 要查询的应用code
     * @param tenantId 当前租户ID
     * @throws DWBusinessException 查询过程中抛出的异常
     */
    public void addTenantCondition(Criteria criteria, String appCode, String tenantId) throws DWBusinessException {
        //判断要查询的应用是否自定义，如果自定义就要把条件限定为当前查询的租户数据，没有自定义的话，就可以查询系统级别
        Application application = tenantAppRelation(appCode, tenantId);
        // Mutates the caller's criteria. An individual app limits it to the tenant's own rows,
        // otherwise to SYSTEM rows only.
        if(application != null && Boolean.TRUE.equals(application.getIndividualAll())){
            criteria.and("tenantId").is(tenantId);
        }else{
            criteria.and("tenantId").is("SYSTEM");
        }
    }
}
