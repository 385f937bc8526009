/*
 * Stores and reads solution plans as ApplicationConfig documents in MongoDB, going through the
 * repository decorator returned by getDecorator() and mapping each result with the shared
 * SolutionConvertor. Lookups by code use the document's type field, and lookups by name use its
 * name field. Page queries are built by buildPageCondition and converted to list DTOs. Designer
 * lookups fetch every matching plan in one query and then group the plans in memory by designer
 * id. Saving writes either the mapped entity or a merged map, then copies the generated id back
 * onto the caller's plan.
 */
package com.drarenor.athena.dao.mongodao.assembly.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.convertor.assembly.SolutionConvertor;
import com.drarenor.athena.dao.mongodao.assembly.DDesignerMongoDao;
import com.drarenor.athena.dao.mongodao.assembly.DSolutionMongoDao;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanPageQo;
import com.drarenor.athena.mongodb.domain.application.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.mapping.FieldName;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class DSolutionMongoDaoImpl implements DSolutionMongoDao{

    private static final SolutionConvertor CONVERTOR = SolutionConvertor.INSTANCE;

    @Override
    public SolutionPlan selectById(String objectId) {
        ApplicationConfig entity = getDecorator().findById(objectId,ApplicationConfig.class);
        return CONVERTOR.toBO(entity);
    }

    @Override
    public SolutionPlan selectByCode(String code) {
        // The plan code lives in the document's type field, so code lookups filter on type;
        // findOne yields a single document even if several share the code.
        Query query = Query.query(Criteria.where("type").is(code));
        ApplicationConfig entity = getDecorator().findOne(query, ApplicationConfig.class);
        return CONVERTOR.toBO(entity);
    }

    @Override
    public List<SolutionPlan> selectKeyByCodes(Collection<String> codes) {
        // Null or empty input returns an empty list without querying the database.
        if (CollUtil.isEmpty(codes)) {
            return Collections.emptyList();
        }
        Query query = Query.query(Criteria.where("type").in(codes));
        // Only the id and type fields are loaded, so other document fields are not read for these
        // plans.
        query.fields()
                .include(FieldName.ID.name(), "type");
        List<ApplicationConfig> entities = getDecorator().find(query, ApplicationConfig.class);
        return entities.stream()
                .map(CONVERTOR::toBO)
                .collect(Collectors.toList());
    }

    @Override
    public SolutionPlan selectByName(String name) {
        Query query = Query.query(Criteria.where("name").is(name));
        ApplicationConfig entity = getDecorator().findOne(query, ApplicationConfig.class);
        return CONVERTOR.toBO(entity);
    }

    @Override
    public void save(SolutionPlan solution) {
        ApplicationConfig entity = CONVERTOR.toEntity(solution);
        entity.prepareSave();
        Map<String, Object> mergeJson = solution.getMergeJson();
        // A standard publish with non-empty merge data is written as a raw map built by
        // mergeToEntityMap into the collection named on ApplicationConfig; every other case saves
        // the entity object directly.
        if (Boolean.TRUE.equals(solution.getIsStdPublish()) && CollUtil.isNotEmpty(mergeJson)) {
            String collectionName = getDecorator().getCollectionNameFromDocumentAnnotedClass(ApplicationConfig.class);
            Map<String, Object> entityMap = entity.mergeToEntityMap();
            getDecorator().save(entityMap, collectionName);
            // The id is read back from the map's id key as a string, because this path saves a map
            // rather than the entity.
            solution.setId(MapUtil.getStr(entityMap, FieldName.ID.name()));
        } else {
            getDecorator().save(entity);
            solution.setId(entity.getId());
        }
    }

    @Override
    public Integer getNextAppType(int base) {
        Query query = new Query();
        // Sorting by appType descending with a limit of one fetches the document holding the
        // highest appType.
        query.with(Sort.by(Sort.Direction.DESC, "appType"));
        query.limit(1);
        ApplicationConfig maxEntity = getDecorator().findOne(query, ApplicationConfig.class);
        // 如果base已经不能满足需求，则使用base之上最大的值+1
        if (maxEntity == null || maxEntity.getAppType() == null) {
            // With no documents, or no appType on the top document, the result is simply base + 1.
            return base + 1;
        }
        // Example: base 100 and highest appType 250 gives 251, while base 100 and highest appType
        // 40 gives 101.
        return Math.max(base, maxEntity.getAppType()) + 1;
    }

    @Override
    public boolean deleteById(String objectId) {
        Query query = Query.query(Criteria.where(FieldName.ID.name()).is(objectId));
        long count = getDecorator().remove(query, ApplicationConfig.class);
        // True only when at least one document was removed, so an unknown id yields false.
        return count > 0;
    }

    @Override
    public boolean existsByKey(String code, String name, String excludeId) {
        // At least one of code and name must be non-blank or an exception is thrown; a blank value
        // is left out of the filter rather than matched.
        Assert.isFalse(StrUtil.isAllBlank(code, name), "code or name can not be null");
        Query query = new Query();
        if(StrUtil.isNotBlank(code)){
            query.addCriteria(Criteria.where("type").is(code));
        }
        if(StrUtil.isNotBlank(name)){
            query.addCriteria(Criteria.where("name").is(name));
        }
        // A non-null excludeId leaves the plan being edited out of the check, so the plan is not
        // counted as a duplicate of itself.
        if(excludeId != null){
            query.addCriteria(Criteria.where(FieldName.ID.name()).ne(excludeId));    }

        // The criteria combine with AND, so code X with name Y counts only documents having both
        // values.
        return this.getDecorator().count(query,ApplicationConfig.class) > 0 ;
    }

    @Override
    public Pagination<SolutionPlanListDTO> selectPage(PageReqCondition<SolutionPlanPageQo> pageParam) {
        Query query = new Query();
        this.buildPageCondition(pageParam, query);
        // Paging comes from pageParam, and each entity on the returned page is converted to a list
        // DTO.
        return this.getDecorator().findWithPage(query, ApplicationConfig.class, pageParam)
                .convert(CONVERTOR::entityToListDTO);
    }

    protected void buildPageCondition(PageReqCondition<SolutionPlanPageQo> pageParam, Query query) {
        // A null condition is replaced by a new empty one so the getters below need no null
        // checks.
        SolutionPlanPageQo condition = ObjectUtil.defaultIfNull(pageParam.getCondition(), SolutionPlanPageQo::new);
        // 模糊查询条件
        DDesignerMongoDao.addSearchNameOrType(query, condition.getSearchContent());
        // With no assembly types given, only documents whose assemblyType exists and is not null
        // match, which keeps records without an assembly type off the page.
        if (CollUtil.isEmpty(condition.getAssemblyTypeList())) {
            query.addCriteria(Criteria.where("assemblyType").exists(true).ne(null));
        } else {
            query.addCriteria(Criteria.where("assemblyType").in(condition.getAssemblyTypeList()));
        }
        // 精确查询
        if (StrUtil.isNotBlank(condition.getCategory())) {
            query.addCriteria(Criteria.where("category").is(condition.getCategory()));
        }
        if (CollUtil.isNotEmpty(condition.getSolutionStateList())) {
            query.addCriteria(Criteria.where("status").in(condition.getSolutionStateList()));
        }
    }

    @Override
    public Map<String, List<SolutionPlanListDTO>> findListByDesignerId(Iterable<String> designerIdColl) {
        // 保证原顺序
        Set<String> designerIdSet = new LinkedHashSet<>();
        // Duplicate ids are dropped, and first-seen order is kept.
        designerIdColl.forEach(designerIdSet::add);
        // Matches any plan whose embedded designerList contains at least one of the ids.
        Query query = Query.query(Criteria.where("designerList.id").in(designerIdSet));
        // Grouping appends plans in query order, so each designer's list ends up in ascending
        // creation time.
        query.with(Sort.by("createTime").ascending());

        List<ApplicationConfig> solutionList = getDecorator().find(query, ApplicationConfig.class);
        return this.groupByDesignerId(solutionList, designerIdSet);
    }

    @Override
    public List<SolutionPlanListDTO> findBaseListById(List<String> ids) {
        if (CollUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        Query query = Query.query(Criteria.where(FieldName.ID.name()).in(ids));
        // Results come back in creation order, not in the order of ids.
        query.with(Sort.by("createTime").ascending());

        List<ApplicationConfig> solutionList = getDecorator().find(query, ApplicationConfig.class);
        return CONVERTOR.entitySetToListDTO(solutionList);
    }

    protected Map<String, List<SolutionPlanListDTO>> groupByDesignerId(List<ApplicationConfig> solutionList, Set<String> inDesignerIdSet) {
        // Designers with no matching plan get no key in the result.
        Map<String, List<ApplicationConfig>> designerSolutionMap = MapUtil.newHashMap(inDesignerIdSet.size());
        for(ApplicationConfig solution : solutionList) {
            // A null designer list is treated as empty. A plan listing several requested designers
            // is added under each of them, and designers outside the requested set are skipped.
            for (DesignerBaseInfoDTO designerInfo : CollUtil.emptyIfNull(solution.getDesignerList())) {
                if (inDesignerIdSet.contains(designerInfo.getId())) {
                    designerSolutionMap.computeIfAbsent(designerInfo.getId(), k -> new ArrayList<>())
                            .add(solution);
                }
            }
        }
        // Each grouped entity list is converted to list DTOs under the same designer key.
        return MapUtil.map(designerSolutionMap, (k, v) -> CONVERTOR.entitySetToListDTO(v));
    }

    @Override
    public List<SolutionPlan> findByIdsChunk(Collection<String> ids) {
        if (CollUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        // No sort is applied here, unlike findBaseListById, so the order follows what the database
        // returns.
        Query query = Query.query(Criteria.where(FieldName.ID.name()).in(ids));
        List<ApplicationConfig> entities = getDecorator().find(query, ApplicationConfig.class);
        return entities.stream()
                .map(CONVERTOR::toBO)
                .collect(Collectors.toList());
    }
}
