/*
 * Manages entity types for a tenant and merges them with a shared list of system entity types. The
 * system list is read from storage and seeded with nine built-in names the first time it is empty.
 * Reads (`findList`, `getPage`) put the system types first and the tenant's own types after them.
 * While reading, they also delete any tenant type whose name matches a system name. Each result
 * then gets its multi-language labels from `TranslateService`, keyed by entity type name.
 * `getPage` also fills in a per-type synonym count from `SynonymRest`.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import com.drarenor.athena.agiledataquery.domain.definition.actions.MultiLanguageDTO;
import com.drarenor.athena.agiledataquery.synonym.dao.EntityTypeRest;
import com.drarenor.athena.agiledataquery.synonym.dao.SynonymRest;
import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.SystemEntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;
import com.drarenor.athena.agiledataquery.synonym.service.EntityTypeService;
import com.drarenor.athena.agiledataquery.synonym.service.TranslateService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityTypeServiceImpl implements EntityTypeService {

    @Autowired
    private EntityTypeRest entityTypeDao;

    @Autowired
    private TranslateService translationService;

    @Autowired
    private SynonymRest synonymDao;

    /**
     * Tenant and name are required. Uniqueness is checked against `findNameList`, which includes
     * system type names, so a tenant type cannot reuse a system name either.
     */
    @Override
    public void insert(EntityType entityType) throws IOException {
        if (entityType == null || StringUtils.isEmpty(entityType.getEntityTypeName()) || StringUtils.isEmpty(entityType.getTenantId())) {
            throw new DWBusinessException("实体类型参数校验未通过，请检查传参");
        }
        String entityTypeName = entityType.getEntityTypeName();
        List<String> nameList = findNameList(entityType.getTenantId());
        if (nameList.contains(entityTypeName)) {
            throw new DWBusinessException("实体名称重复，请检查传参");
        } else {
            List<String> list = new ArrayList<>();
            list.add(entityTypeName);
            entityTypeDao.insert(entityType);
        }
    }

    /**
     * The DAO takes the arguments in the order (id, tenantId), the reverse of this method's
     * parameters.
     */
    @Override
    public void delete(String tenantId, String id) {
        entityTypeDao.delete(id, tenantId);
    }

    @Override
    public void deleteList(String tenantId, List<String> ids) {
        entityTypeDao.deleteList(tenantId, ids);
    }

    /**
     * Reading has a side effect: tenant rows named like a system type are deleted. The result
     * lists system types first and the tenant's remaining types after them.
     */
    @Override
    public List<EntityType> findList(String tenantId) throws IOException {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        List<EntityType> entityTypes = entityTypeDao.findList(tenantId);
        List<SystemEntityType> allSystemEntityType = getAllSystemEntityType();
        List<EntityType> systemEntityTypeList = convertSystemEntityTypeList(allSystemEntityType);
        // 手动维护的时候，如果和系统实体类型的数据重复，需要删除这些数据
        if (CollectionUtils.isEmpty(entityTypes)) {
            return getEntityLang(systemEntityTypeList);
        }
        List<String> deleteList = new ArrayList<>();
        for (EntityType entityType : entityTypes) {
            // The system name list is rebuilt on every loop pass; it depends only on
            // `allSystemEntityType`, so each pass gives the same list.
            List<String> initNameList = allSystemEntityType.stream().map(SystemEntityType::getEntityTypeName).collect(Collectors.toList());
            if (initNameList.contains(entityType.getEntityTypeName())) {
                deleteList.add(entityType.getObjectId());
            } else {
                systemEntityTypeList.add(entityType);
            }
        }
        // Called even when `deleteList` is empty; the DAO receives an empty id list in that case.
        deleteList(tenantId, deleteList);
        // Labels are set on the merged objects in place, and the same list is returned.
        return getEntityLang(systemEntityTypeList);
    }

    @Override
    public List<String> findNameList(String tenantId) throws IOException {
        List<EntityType> list = findList(tenantId);
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        return list.stream().map(EntityType::getEntityTypeName).collect(Collectors.toList());
    }

    /**
     * Does the same merge and clean-up as `findList`, then cuts one page from the merged list in
     * memory. Only the entries on that page get their synonym count and labels.
     */
    @Override
    public PageVo<EntityType> getPage(String tid, int pageNum, int pageSize) throws IOException {
        if (StringUtils.isEmpty(tid)) {
            throw new DWBusinessException("租户id不能为空");
        }
        PageVo<EntityType> page = new PageVo<>();
        List<EntityType> entityTypes = entityTypeDao.findList(tid);
        List<SystemEntityType> allSystemEntityType = getAllSystemEntityType();
        List<EntityType> systemEntityTypeList = convertSystemEntityTypeList(allSystemEntityType);
        if (CollectionUtils.isEmpty(entityTypes)) {
            page = subList(systemEntityTypeList, pageNum, pageSize);
        } else {
            List<String> deleteList = new ArrayList<>();
            for (EntityType entityType : entityTypes) {
                List<String> initNameList = allSystemEntityType.stream().map(SystemEntityType::getEntityTypeName).collect(Collectors.toList());
                if (initNameList.contains(entityType.getEntityTypeName())) {
                    deleteList.add(entityType.getObjectId());
                } else {
                    systemEntityTypeList.add(entityType);
                }
            }
            deleteList(tid, deleteList);
            page = subList(systemEntityTypeList, pageNum, pageSize);
        }
        // 每个实体类型的同义词数量
        Map<String, Integer> map = getPerNum(tid);
        for (EntityType entityType : page.getList()) {
            Integer i = map.get(entityType.getEntityTypeName());
            if (i == null) {
                entityType.setPerNum(0);
            } else {
                entityType.setPerNum(i);
            }
        }
        // `getEntityLang` changes the page's objects in place, so the page returned below already
        // carries the labels.
        List<EntityType> list = page.getList();
        getEntityLang(list);
        return page;
    }

    /**
     * `page` is zero-based, so the first element is `page * rows`. Example: 25 items, page 2, rows
     * 10 gives start 20 and end 30, which is clipped to 25, so 5 items. A start past the end
     * yields an empty list. The returned list is a `subList` view backed by `list`. `totalPage`
     * uses integer division plus one: 25/10+1 = 3.
     */
    private PageVo<EntityType> subList(List<EntityType> list, int page, int rows) {
        PageVo<EntityType> pageVo = new PageVo<>();
        List<EntityType> listSort = new ArrayList<>();
        int size = list.size();
        int pageStart = 0;
        if (page == 0) {
            pageStart = 0;
        } else {
            pageStart = page * rows;
        }
        int pageEnd = pageStart + rows;
        if (pageEnd >= size) {
            pageEnd = size;
        }
        if (size > pageStart) {
            listSort = list.subList(pageStart, pageEnd);
        }
        pageVo.setList(listSort);
        pageVo.setTotal(list.size());
        pageVo.setPage(page);
        pageVo.setPageSize(rows);
        pageVo.setTotalPage(list.size() / rows + 1);
        return pageVo;
    }


    /**
     * Delegates the per-entity-type synonym counting to the synonym DAO, filtered by tenant.
     */
    @Override
    public Map<String, Integer> getPerNum(String tid) {
        return synonymDao.groupByEntityCount(tid);
    }

    @Override
    public PageVo<SystemEntityType> getSystemEntityTypePage(int pageNum, int pageSize, String entityTypeName) {
        return entityTypeDao.getSystemPage(entityTypeName, pageNum, pageSize);
    }

    /**
     * Seeding happens lazily, on the first read that finds the system table empty. The seeded
     * objects are returned directly, without another read.
     */
    @Override
    public List<SystemEntityType> getAllSystemEntityType() {
        List<SystemEntityType> all = entityTypeDao.getAll();
        if (CollectionUtils.isEmpty(all)) {
            // 从数据库获取数据，如果数据为空, 则初始化数据库数据
            List<SystemEntityType> systemEntityTypes = initSystemEntityType();
            return systemEntityTypes;
        } else {
            return all;
        }
    }

    /**
     * Returns an empty list for null or empty input. Every element of a non-empty input must be
     * non-null, or the converter throws.
     */
    private List<EntityType> convertSystemEntityTypeList(List<SystemEntityType> systemEntityTypes) {
        List<EntityType> entityTypes = new ArrayList<>();
        if (CollectionUtils.isEmpty(systemEntityTypes)) {
            return entityTypes;
        }
        for (SystemEntityType systemEntityType : systemEntityTypes) {
            EntityType entityType = convertSystenmEntityType(systemEntityType);
            entityTypes.add(entityType);
        }
        return entityTypes;
    }

    /**
     * Copies only the name and delete flag. The resulting `EntityType` has no object id or tenant
     * id, so system entries cannot be targeted by the tenant delete calls.
     */
    private EntityType convertSystenmEntityType(SystemEntityType systemEntityType) {
        if (systemEntityType == null) {
            throw new DWBusinessException("处理通用实体类型异常");
        }
        EntityType entityType = new EntityType();
        entityType.setEntityTypeName(systemEntityType.getEntityTypeName());
        entityType.setDeleteFlag(systemEntityType.getDeleteFlag());
        return entityType;
    }

    /**
     * Builds one `SystemEntityType` per built-in name and persists the list through
     * `insertSystemEntityType`, which also assigns the ids.
     */
    private List<SystemEntityType> initSystemEntityType() {
        List<String> nameList = getInitNameList();
        List<SystemEntityType> systemEntityTypeList = new ArrayList<>();
        for (String name : nameList) {
            SystemEntityType systemEntityType = new SystemEntityType();
            systemEntityType.setEntityTypeName(name);
            systemEntityTypeList.add(systemEntityType);
        }
        insertSystemEntityType(systemEntityTypeList);
        return systemEntityTypeList;
    }

    private List<String> getInitNameList() {
        List<String> nameList = new ArrayList<>();
        nameList.add("维度");
        nameList.add("目标");
        nameList.add("品名");
        nameList.add("客户名称");
        nameList.add("业务员");
        nameList.add("部门名称");
        nameList.add("品号");
        nameList.add("车型");
        nameList.add("计划员");
        return nameList;
    }

    @Override
    public void deleteSystemEntityType(String id) {
        entityTypeDao.deleteSysEntity(id);
    }

    /**
     * All-or-nothing insert: if any of the given names already exists in the system table, nothing
     * is saved and an exception is thrown. Otherwise every entry gets a fresh random UUID as its
     * object id before `saveAll`.
     */
    @Override
    public void insertSystemEntityType(List<SystemEntityType> systemEntityType) {
        if (CollectionUtils.isEmpty(systemEntityType)) {
            return;
        }
        List<String> collect = systemEntityType.stream().map(SystemEntityType::getEntityTypeName).collect(Collectors.toList());
        List<SystemEntityType> systemListByNames = entityTypeDao.getSystemListByNames(collect);
        if (CollectionUtils.isEmpty(systemListByNames)) {
            for (SystemEntityType entityType : systemEntityType) {
                entityType.setObjectId(UUID.randomUUID().toString());
            }
            entityTypeDao.saveAll(systemEntityType);
        } else {
            throw new DWBusinessException("当前存入的实体名称存在重复数据，请检查。");
        }
    }

    /**
     * Sends each distinct name as both key and value, under the field "entityTypeName". Equal
     * names collapse to one map entry. A name the translation service does not return gets a null
     * `lang`.
     */
    public List<EntityType> getEntityLang(List<EntityType> entityTypes) throws IOException {
        //查找多语言
        if (!CollectionUtils.isEmpty(entityTypes)) {
            Map<String, String> map = new HashMap<>();
            for (EntityType entityType : entityTypes) {
                map.put(entityType.getEntityTypeName(), entityType.getEntityTypeName());
            }
            Map<String, Map<String, MultiLanguageDTO>> entityName = translationService.translateBatch(map, "entityTypeName");
            for (EntityType entityType : entityTypes) {
                Map<String, MultiLanguageDTO> stringMultiLanguageDTOMap = entityName.get(entityType.getEntityTypeName());
                entityType.setLang(stringMultiLanguageDTOMap);
            }
        }
        return entityTypes;
    }
}
