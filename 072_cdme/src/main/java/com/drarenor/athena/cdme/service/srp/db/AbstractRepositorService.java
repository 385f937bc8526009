/*
 * Base for the repository services below: each subclass passes its MyBatis-Plus mapper up and uses
 * the protected field to build its own wrapper queries.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.repository.IBaseMapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * IRepositoryService over a MyBatis-Plus mapper; a write counts as done when it touched at least one row.
 */
public abstract class AbstractRepositorService<M extends IBaseMapper<T>, T> implements IRepositoryService<T> {

    protected final M mapper;

    protected AbstractRepositorService(M mapper) {
        this.mapper = mapper;
    }

    @Override
    public boolean save(T entity) {
        return mapper.insert(entity) > 0;
    }

    @Override
    public boolean deleteById(Serializable id) {
        return mapper.deleteById(id) > 0;
    }

    @Override
    public boolean deleteBatchIds(Collection<? extends Serializable> idList) {
        // Any deleted id makes this true: three ids with only one row removed still return true.
        return mapper.deleteBatchIds(idList) > 0;
    }

    @Override
    public boolean edit(T entity) {
        return mapper.updateById(entity) > 0;
    }

    @Override
    public T getById(Serializable id) {
        // Gives null when no row has the id.
        return mapper.selectById(id);
    }

    @Override
    public List<T> listByBatchIds(Collection<? extends Serializable> idList) {
        // Ids without rows are simply absent from the list.
        return mapper.selectBatchIds(idList);
    }
}
