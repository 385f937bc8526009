/*
 * Declares the shared get, list, existence, save, save-or-update and remove operations, typed by
 * an entity T and a Serializable key PK that each DAO here fixes.
 */
package com.drarenor.athena.apimgmt.dao;

import java.io.Serializable;
import java.util.List;

public interface GenericDao<T, PK extends Serializable> {

    public List<T> getAll();

    public T get(PK id);

    public boolean exists(PK id);

    public T save(T o);

    public void remove(PK id);


    public void saveOrupdate(T o);

}
