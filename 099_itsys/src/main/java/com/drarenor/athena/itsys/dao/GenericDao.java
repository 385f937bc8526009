/*
 * Declares get, save, save-or-update and delete for an entity type and its serializable id.
 */
package com.drarenor.athena.itsys.dao;

import java.io.Serializable;

public interface GenericDao<T, ID extends Serializable> {

    T get(ID pId);

    T save(T pEntity);

    void saveOrupdate(T pEntity);

    void delete(T pEntity);
}
