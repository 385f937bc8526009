/*
 * Generic create, read, update and delete contract for entity type T, addressing records by
 * Serializable ids singly or in batches.
 */
package com.drarenor.athena.cdme.core.base;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IRepositoryService<T> {

    boolean save(T entity);

    boolean deleteById(Serializable id);

    boolean deleteBatchIds(Collection<? extends Serializable> idList);

    boolean edit(T entity);

    T getById(Serializable id);

    List<T> listByBatchIds(Collection<? extends Serializable> idList);

}
