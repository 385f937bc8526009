/*
 * Provides designer reads and writes in which most operations call the injected DDesignerMongoDao
 * inside PublishableContext.withRuntime and return its result. The online page query is the
 * exception: it queries the injected runtime repository decorator directly and converts entities
 * with DesignerConvertor. Both dependencies are final and are set through the generated all-args
 * constructor.
 */
package com.drarenor.athena.dao.mongodao.assembly.impl;

import cn.hutool.core.util.ObjectUtil;

import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.constants.enums.assembly.OnlineState;
import com.drarenor.athena.convertor.assembly.DesignerConvertor;
import com.drarenor.athena.dao.mongodao.assembly.DDesignerMongoDao;
import com.drarenor.athena.dao.mongodao.assembly.PublishableContext;
import com.drarenor.athena.dao.mongodao.assembly.RDesignerMongoDao;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.RDesignerPageQo;
import com.drarenor.athena.mongodb.domain.assembly.DesignerEntity;
import com.drarenor.athena.mongodb.repository.MongoRuntimeRepositoryDecorator;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class RDesignerMongoDaoImpl implements RDesignerMongoDao {

    /**
     * Only the online page query uses this decorator; every other method reaches storage through
     * the designer DAO.
     */
    private final MongoRuntimeRepositoryDecorator runtimeDecorator;

    private final DDesignerMongoDao dDesignerMongoDao;

    @Override
    public Designer selectById(String objectId) {
        // The lookup is delegated unchanged, and the only difference from calling the designer DAO
        // directly is that it runs inside withRuntime.
        return PublishableContext.withRuntime(() ->
            dDesignerMongoDao.selectById(objectId)
        );
    }

    @Override
    public Pagination<DesignerListDTO> selectOnlineDesignerPage(PageReqCondition<RDesignerPageQo> pageParam) {
        Query query = new Query();
        // Only designers whose status equals the Online code are listed, and the search-text
        // filter is added on top of that.
        query.addCriteria(Criteria.where("status").is(OnlineState.Online.getCode()));
        // A null condition is replaced by a new empty one so its search content can be read
        // safely.
        RDesignerPageQo condition = ObjectUtil.defaultIfNull(pageParam.getCondition(), RDesignerPageQo::new);
        DDesignerMongoDao.addSearchNameOrType(query, condition.getSearchContent());
        return runtimeDecorator.findWithPage(query, DesignerEntity.class, pageParam)
                .convert(DesignerConvertor.INSTANCE::toListDTO);
    }

    @Override
    public void save(Designer designer) {
        PublishableContext.withRuntime(() ->
                dDesignerMongoDao.save(designer)
        );
    }

    @Override
    public boolean deleteById(String objectId) {
        // Returns the designer DAO's deletion result as given.
        return PublishableContext.withRuntime(() ->
            dDesignerMongoDao.deleteById(objectId)
        );
    }

    @Override
    public List<Designer> selectByIds(Collection<String> ids) {
        // Returns the designer DAO's batch result for the given ids.
        return PublishableContext.withRuntime(() ->
                dDesignerMongoDao.selectByIds(ids)
        );
    }
}
