/*
 * Builds and stores a tenant's component list for an app from structured lists in the system
 * database. GetTenantUsingApplicationComponentList loads a paradigm's base-function list and the
 * lists of the chosen mechanisms, and flattens their trees through Merge.
 * InitializeTenantApplicationComponentList takes that result for the SYSTEM tenant, merges it into
 * the tenant's stored list without duplicates, and records the chosen mechanisms per paradigm.
 * Components are matched by the type#code string from key.
 */
package com.drarenor.athena.knowledgegraph.component;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.component.bo.ComponentBO;
import com.drarenor.athena.domain.component.bo.ComponentStructuredListType;
import com.drarenor.athena.domain.component.bo.StructuredComponentBO;
import com.drarenor.athena.domain.component.bo.TenantAppComponentListBO;
import com.drarenor.athena.knowledgegraph.domain.ComponentStructuredList;
import com.drarenor.athena.knowledgegraph.domain.mechanism.MechanismTenantParadigm;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Component lists per paradigm: the structured lists of an app (base functions of a paradigm plus
 * its mechanisms) flattened into the list a tenant uses.
 */
@Component
public class ComponentManager {

    /**
     * Collection in the system database that holds ComponentStructuredList documents.
     */
    private static final String COMPONENT_STRUCTURED_LIST = "componentStructuredList";

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplateSystem;

    /**
     * Tenant-side database holding each tenant's component list and its paradigm choices.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    @Autowired
    KgInnerService kgInnerService;

    /**
     * 把结构化组件展开到merged中；mechanismCodes非空时只保留其中的机制组件
     */
    public void Merge(List<ComponentBO> merged, List<StructuredComponentBO> components, List<String> mechanismCodes) {
        if (CollectionUtils.isEmpty(components)) {
            return;
        }
        for (StructuredComponentBO component : components) {
            // Only mechanism components are filtered, and a skipped one also drops its whole
            // subtree, because recursion runs only after an add. A null or empty mechanismCodes
            // keeps everything.
            if (ComponentTypeEnum.MechanismPrinciple == component.getType() && !CollectionUtils.isEmpty(mechanismCodes)
                    && !mechanismCodes.contains(component.getCode())) {
                continue;
            }
            // Depth-first with the parent before its children: a tree A{B,C} appends A, B, C.
            merged.add(component);
            Merge(merged, component.getSubComponents(), mechanismCodes);
        }
    }

    /**
     * 应用的组件中，该范式清单及其它范式清单都还没有的组件
     */
    public List<ComponentBO> getExtraComponent(List<ComponentBO> result, List<StructuredComponentBO> components,
                                               Map<String, Set<String>> existsParadigmAppComponent, String paradigmCode) {
        List<ComponentBO> merged = new ArrayList<>();
        // An empty code list turns mechanism filtering off, so every component in the tree counts
        // as existing.
        Merge(merged, components, new ArrayList<>());
        Set<String> exists = merged.stream().map(this::key).collect(Collectors.toSet());
        existsParadigmAppComponent.forEach((paradigm, keys) -> {
            // Keys recorded under paradigmCode itself are skipped, so only the app's tree and the
            // other paradigms remove components.
            if (!paradigm.equals(paradigmCode)) {
                exists.addAll(keys);
            }
        });
        // Example with type T: for result {T#A, T#B}, a tree holding A, and another paradigm
        // recording T#B, both are dropped and the list is empty.
        return result.stream().filter(c -> !exists.contains(key(c))).collect(Collectors.toList());
    }

    /**
     * 租户范式：范式编码 -> 所选机制
     */
    public Map<String, List<String>> getTenantParadigm(MechanismTenantParadigm mechanismTenantParadigm, String version, String tenantId) {
        return mechanismTenantParadigm.getParadigms();
    }

    /**
     * The base-function list must match tenantId and version and is filtered by mechanismCodes. It
     * is followed by every mechanism list whose code is in mechanismCodes for that version; the
     * mechanism query has no tenantId condition. A component found in several lists is appended
     * each time.
     */
    public TenantAppComponentListBO GetTenantUsingApplicationComponentList(String appCode, String tenantId, String paradigm,
                                                                           List<String> mechanismCodes, String version) {
        List<ComponentBO> components = new ArrayList<>();
        Criteria base = Criteria.where("appCode").is(appCode).and("paradigm").is(paradigm)
                .and("type").is(ComponentStructuredListType.BaseFunction)
                .and("version").is(version).and("tenantId").is(tenantId);
        ComponentStructuredList baseList = mongoTemplateSystem.findOne(Query.query(base), ComponentStructuredList.class, COMPONENT_STRUCTURED_LIST);
        // Without a base list, the result holds only mechanism-list components, or nothing.
        if (baseList != null) {
            Merge(components, baseList.getComponents(), mechanismCodes);
        }
        // When no mechanisms are chosen, no mechanism lists are loaded.
        if (!CollectionUtils.isEmpty(mechanismCodes)) {
            Criteria mechanism = Criteria.where("appCode").is(appCode).and("paradigm").is(paradigm)
                    .and("type").is(ComponentStructuredListType.Mechanism)
                    .and("mechanismCode").in(mechanismCodes).and("version").is(version);
            for (ComponentStructuredList list : mongoTemplateSystem.find(Query.query(mechanism), ComponentStructuredList.class, COMPONENT_STRUCTURED_LIST)) {
                // Mechanism lists are merged unfiltered, so all their nested mechanism components
                // are kept.
                Merge(components, list.getComponents(), new ArrayList<>());
            }
        }
        TenantAppComponentListBO bo = new TenantAppComponentListBO();
        bo.setTenantId(tenantId);
        bo.setAppCode(appCode);
        bo.setComponents(components);
        return bo;
    }

    /**
     * 按范式及所选机制初始化租户的应用组件清单，并记下租户范式
     */
    public void InitializeTenantApplicationComponentList(String appCode, String tenantId, String paradigmCode, List<String> mechanismCodes) throws DWBusinessException {
        // The tenant's version decides which SYSTEM lists are read.
        String version = kgInnerService.getTenantVersion(tenantId);
        // Built from the SYSTEM tenant's lists; the real tenant id is stamped before a first save.
        TenantAppComponentListBO using = GetTenantUsingApplicationComponentList(appCode, "SYSTEM", paradigmCode, mechanismCodes, version);

        Query tenantQuery = Query.query(Criteria.where("appCode").is(appCode).and("tenantId").is(tenantId));
        TenantAppComponentListBO tenantList = mongoTemplateUser.findOne(tenantQuery, TenantAppComponentListBO.class);
        if (tenantList == null) {
            using.setTenantId(tenantId);
            mongoTemplateUser.save(using);
        } else {
            // Existing components keep their order and come first. A new one is appended only when
            // its key is not yet present, and exists.add also drops duplicates within the new
            // list.
            List<ComponentBO> components = tenantList.getComponents() == null ? new ArrayList<>() : tenantList.getComponents();
            Set<String> exists = components.stream().map(this::key).collect(Collectors.toSet());
            using.getComponents().stream().filter(c -> exists.add(key(c))).forEach(components::add);
            tenantList.setComponents(components);
            mongoTemplateUser.save(tenantList);
        }

        Query paradigmQuery = Query.query(Criteria.where("code").is(appCode).and("tenantId").is(tenantId));
        MechanismTenantParadigm tenantParadigm = mongoTemplateUser.findOne(paradigmQuery, MechanismTenantParadigm.class, "mechanismTenantParadigm");
        // Keyed by paradigm code: calling again for the same paradigm replaces its mechanism list
        // while the other paradigms stay. upsert creates the document when none matches, taking
        // code and tenantId from the query.
        Map<String, List<String>> paradigms = tenantParadigm == null || tenantParadigm.getParadigms() == null ? new HashMap<>() : tenantParadigm.getParadigms();
        paradigms.put(paradigmCode, mechanismCodes);
        mongoTemplateUser.upsert(paradigmQuery, Update.update("paradigms", paradigms), "mechanismTenantParadigm");
    }

    /**
     * Type and code together identify a component; the same code under two types gives two keys.
     */
    private String key(ComponentBO component) {
        return component.getType() + "#" + component.getCode();
    }
}
