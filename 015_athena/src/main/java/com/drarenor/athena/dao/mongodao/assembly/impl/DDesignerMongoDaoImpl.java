/*
 * Implements designer storage on DesignerEntity documents through the decorator picked by
 * PublishableContext. Reads convert entities to the Designer business object or to list DTOs
 * through DesignerConvertor, and writes convert the other way. Key checks and queries use the type
 * and name fields.
 */
package com.drarenor.athena.dao.mongodao.assembly.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.convertor.assembly.DesignerConvertor;
import com.drarenor.athena.dao.mongodao.assembly.DDesignerMongoDao;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerPageQo;
import com.drarenor.athena.mongodb.domain.assembly.DesignerEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.mapping.FieldName;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class DDesignerMongoDaoImpl implements DDesignerMongoDao {

    private static final DesignerConvertor CONVERTOR = DesignerConvertor.INSTANCE;

    @Override
    public Designer selectById(String objectId) {
        return CONVERTOR.toBO(getDecorator().findById(objectId, DesignerEntity.class));
    }

    @Override
    public List<Designer> selectByIds(Collection<String> ids) {
        // Empty or null input returns an immutable empty list without a query. No sort is applied,
        // so results do not follow the order of ids.
        if (CollUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        Query query = Query.query(Criteria.where(FieldName.ID.name()).in(ids));
        return getDecorator().find(query, DesignerEntity.class).stream()
                .map(CONVERTOR::toBO)
                .collect(Collectors.toList());
    }

    @Override
    public void save(Designer designer) {
        DesignerEntity entity = CONVERTOR.toEntity(designer);
        // prepareSave runs on the entity before it is stored, and the stored entity's id is then
        // written back to the caller's designer. A new designer therefore learns its generated id
        // from this call.
        entity.prepareSave();
        getDecorator().save(entity);
        designer.setId(entity.getId());
    }

    @Override
    public boolean deleteById(String objectId) {
        Query query = Query.query(Criteria.where(FieldName.ID.name()).is(objectId));
        // Returns true only when at least one document was removed, so an unknown id gives false.
        return getDecorator().remove(query, DesignerEntity.class) > 0;
    }

    @Override
    public boolean existsByKey(String code, String name, String excludeId) {
        // At least one of code and name must be non-blank, otherwise Hutool's Assert throws
        // IllegalArgumentException. When both are given, a match needs the same type and the same
        // name.
        Assert.isFalse(StrUtil.isAllBlank(code, name), "code or name can not be null");
        Query query = new Query();
        if (StrUtil.isNotBlank(code)) {
            query.addCriteria(Criteria.where("type").is(code));
        }
        if (StrUtil.isNotBlank(name)) {
            query.addCriteria(Criteria.where("name").is(name));
        }
        // A non-null excludeId leaves that document out of the count. For example, ("A", null,
        // "id1") is true only if a document other than id1 has type "A".
        if (excludeId != null) {
            query.addCriteria(Criteria.where(FieldName.ID.name()).ne(excludeId));
        }
        return getDecorator().count(query, DesignerEntity.class) > 0;
    }

    @Override
    public List<Designer> selectByTypes(Collection<String> types) {
        if (CollUtil.isEmpty(types)) {
            return Collections.emptyList();
        }
        Query query = Query.query(Criteria.where("type").in(types));
        return getDecorator().find(query, DesignerEntity.class).stream()
                .map(CONVERTOR::toBO)
                .collect(Collectors.toList());
    }

    @Override
    public Pagination<DesignerListDTO> selectPage(PageReqCondition<DesignerPageQo> pageParam) {
        Query query = new Query();
        // A null condition is replaced by an empty DesignerPageQo, so a page request without a
        // condition lists everything.
        DesignerPageQo condition = ObjectUtil.defaultIfNull(pageParam.getCondition(), DesignerPageQo::new);
        DDesignerMongoDao.addSearchNameOrType(query, condition.getSearchContent());
        // The newest designers come first. findWithPage applies the paging from pageParam, and
        // convert maps each entity with toListDTO.
        query.with(Sort.by("createTime").descending());
        return getDecorator().findWithPage(query, DesignerEntity.class, pageParam)
                .convert(CONVERTOR::toListDTO);
    }

    @Override
    public List<DesignerListDTO> selectListByStatus(Collection<String> statusList) {
        // Oldest first. The status list is used as given, with no empty check.
        Query query = Query.query(Criteria.where("status").in(statusList));
        query.with(Sort.by("createTime").ascending());
        return getDecorator().find(query, DesignerEntity.class).stream()
                .map(CONVERTOR::toListDTO)
                .collect(Collectors.toList());
    }

    @Override
    public List<DesignerListDTO> findBaseListById(List<String> ids) {
        // Empty or null ids return an immutable empty list without a query, and found items are
        // ordered by createTime ascending.
        if (CollUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        Query query = Query.query(Criteria.where(FieldName.ID.name()).in(ids));
        query.with(Sort.by("createTime").ascending());
        return getDecorator().find(query, DesignerEntity.class).stream()
                .map(CONVERTOR::toListDTO)
                .collect(Collectors.toList());
    }
}
