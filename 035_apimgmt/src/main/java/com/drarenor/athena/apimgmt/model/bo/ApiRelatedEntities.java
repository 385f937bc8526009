/*
 * Groups one StandardApi with its parameter text, versions, data names, product data names and
 * project-version relations, then rewrites all their ids so the group can be stored as new rows.
 * resetIds gives the API a new id first, then walks each list, giving every row a new id from
 * getNewId and pointing its foreign keys at the new ids of the rows it references. getNewId keeps
 * one old-to-new map and one counter per table name, so within one instance the same old id yields
 * the same new id, whichever row meets it first. Counters can be passed in from outside, letting
 * several groups draw from shared sequences.
 */
package com.drarenor.athena.apimgmt.model.bo;

import com.drarenor.athena.apimgmt.model.ApiParamText;
import com.drarenor.athena.apimgmt.model.ProductApiDataName;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

@Data
public class ApiRelatedEntities {

    private StandardApi standardApi;

    private ApiParamText apiParamText;

    private List<StandardApiVersion> apiVersions = new ArrayList<>();

    private List<StandardApiDataName> apiDataNames = new ArrayList<>();

    private List<ProductApiDataName> productApiDataNames = new ArrayList<>();

    private List<ProjectVersionRelation> projectVersionRelations = new ArrayList<>();

    // 存储外部的ID生成器状态
    private final Map<String, AtomicLong> idGenerators = new HashMap<>();

    // 用于记录旧ID到新ID的映射
    private final Map<String, Map<Long, Long>> idMappings = new HashMap<>();

    /**
     * 默认构造函数
     */
    public ApiRelatedEntities() {
    }

    /**
     * 带ID生成器的构造函数
     * @param idGenerators 外部ID生成器映射
     */
    public ApiRelatedEntities(Map<String, AtomicLong> idGenerators) {
        // Copies the map entries but not the counters: the same AtomicLong instances are used
        // here, so ids drawn by this group also advance the caller's counters.
        this();
        if (idGenerators != null) {
            this.idGenerators.putAll(idGenerators);
        }
    }

    /**
     * Mutates the held entities in place and records every remapping in idMappings, so all
     * entities must be set before this is called.
     */
    public void resetIds() {
        // Without the main API nothing is rewritten, not even the lists, because versions and
        // relations take their apiId from it.
        if (standardApi == null) {
            return;
        }
        
        // 重写主实体ID
        rewriteStandardApiId();
        
        // 重写关联实体ID
        if (apiParamText != null) {
            // The text id is rewritten first and then copied into standardApi, keeping the API's
            // textId reference in step with the new text row.
            rewriteApiParamTextId();
            // API参数文本的textId也需要更新standardApi中的引用
            standardApi.setTextId(apiParamText.getTextId());
        }
        
        if (apiVersions != null && !apiVersions.isEmpty()) {
            // Runs after the API id is final, so each version's apiId receives the new API id.
            apiVersions.forEach(this::rewriteApiVersionId);
        }
        
        if (apiDataNames != null && !apiDataNames.isEmpty()) {
            // Order across rows does not break the links. If a data name refers to a version or
            // parent not yet rewritten, getNewId fixes that row's new id now and the later rewrite
            // reuses it.
            apiDataNames.forEach(this::rewriteApiDataNameId);
        }
        
        if (productApiDataNames != null && !productApiDataNames.isEmpty()) {
            productApiDataNames.forEach(this::rewriteProductApiDataNameId);
        }
        
        if (projectVersionRelations != null && !projectVersionRelations.isEmpty()) {
            projectVersionRelations.forEach(this::rewriteProjectVersionRelationId);
        }
    }

    /**
     * 重写StandardApi的ID
     */
    private void rewriteStandardApiId() {
        Long oldId = standardApi.getId();
        Long newId = getNewId("standard_api", oldId);

        standardApi.setId(newId);
    }

    /**
     * 重写ApiParamText的ID
     */
    private void rewriteApiParamTextId() {
        Long oldId = apiParamText.getTextId();
        Long newId = getNewId("api_param_text", oldId);

        apiParamText.setTextId(newId);
    }

    /**
     * 重写StandardApiVersion的ID
     */
    private void rewriteApiVersionId(StandardApiVersion version) {
        Long oldId = version.getId();
        Long newId = getNewId("standard_api_version", oldId);

        version.setId(newId);

        // 更新外键关联
        if (standardApi != null) {
            // Sets apiId to the new API id rather than mapping the old value, so every version in
            // the group points at this API.
            version.setApiId(standardApi.getId());
        }
    }

    /**
     * 重写StandardApiDataName的ID
     */
    private void rewriteApiDataNameId(StandardApiDataName dataName) {
        Long oldId = dataName.getId();
        Long newId = getNewId("standard_api_data_name", oldId);

        dataName.setId(newId);

        // 更新API版本关联
        Long oldApiVerId = dataName.getApiVerId();
        if (oldApiVerId != null) {
            Long newApiVerId = getNewId("standard_api_version", oldApiVerId);
            if (newApiVerId != null) {
                dataName.setApiVerId(newApiVerId);
            }
        }

        if (dataName.getParentId() != null) {
            // Example: a child with parentId 7 that is processed before row 7 gets a new parentId,
            // say N. When row 7 is reached, getNewId finds 7 already mapped and gives it the same
            // id N.
            Long newParentId = getNewId("standard_api_data_name", dataName.getParentId());
            if (newParentId != null) {
                dataName.setParentId(newParentId);
            }
        }
     }

    /**
     * 重写ProductApiDataName的ID
     */
    private void rewriteProductApiDataNameId(ProductApiDataName productDataName) {
        Long oldId = productDataName.getId();
        Long newId = getNewId("product_api_data_name", oldId);

        productDataName.setId(newId);

        // 更新API数据名称关联
        Long oldApiDataNameId = productDataName.getApiDataNameId();
        if (oldApiDataNameId != null) {
            // The standard_api_data_name mapping is shared with rewriteApiDataNameId, so this link
            // lands on the same new id as the data name row itself.
            Long newApiDataNameId = getNewId("standard_api_data_name", oldApiDataNameId);
            if (newApiDataNameId != null) {
                productDataName.setApiDataNameId(newApiDataNameId);
            }
        }
    }

    /**
     * 重写ProjectVersionRelation的ID
     */
    private void rewriteProjectVersionRelationId(ProjectVersionRelation relation) {
        Long oldId = relation.getRelationId();
        Long newId = getNewId("project_version_relation", oldId);

        relation.setRelationId(newId);

        // 更新API关联
        if (standardApi != null) {
            relation.setApiId(standardApi.getId());
        }
    }

    /**
     * 获取或生成新ID
     * @param tableName 表名
     * @param oldId 旧ID
     * @return 新ID
     */
    public Long getNewId(String tableName, Long oldId) {

        // Creates one map per table name on first use.
        Map<Long, Long> mapping = idMappings.computeIfAbsent(tableName, k -> new HashMap<>());

        // HashMap allows a null key, so within one table every row whose old id is null shares a
        // single new id.
        Long existingNewId = mapping.get(oldId);
        if (existingNewId != null) {
            return existingNewId;
        }

        // A table without an injected counter starts from the current epoch second, narrowed to
        // int, and incrementAndGet returns start + 1 first. Example: with a start of 1000 the
        // first unseen old id gets 1001 and the next gets 1002.
        AtomicLong idGenerator = idGenerators.computeIfAbsent(tableName,
                                                              k -> new AtomicLong( (int)(System.currentTimeMillis()/1000) ));
        long newId = idGenerator.incrementAndGet();

        mapping.put(oldId, newId);
        return newId;
    }

    /**
     * 获取ID映射关系
     * @return ID映射关系
     */
    public Map<String, Map<Long, Long>> getIdMappings() {
        // Copies only the outer map; the per-table inner maps are the live ones, so changes made
        // through them affect this object.
        return new HashMap<>(idMappings);
    }

    /**
     * 获取ID生成器映射
     * @return ID生成器映射
     */
    public Map<String, AtomicLong> getIdGenerators() {
        // Returns the live map, so a caller can pass it to the next group to continue the same
        // sequences.
        return idGenerators;
    }

    /**
     * 设置ID生成器映射（用于从外部注入状态）
     * @param idGenerators ID生成器映射
     */
    public void setIdGenerators(Map<String, AtomicLong> idGenerators) {
        if (idGenerators != null) {
            // Clears and then refills the existing final map instance instead of replacing it. A
            // null argument leaves the current counters untouched.
            this.idGenerators.clear();
            this.idGenerators.putAll(idGenerators);
        }
    }

}
