/*
 * Base DAO that each concrete log DAO extends. The subclass passes its entity class to the
 * constructor; get uses that class, and the other CRUD calls delegate to the autowired
 * HibernateTemplate. Subclasses reuse getHibernateTemplate() for their own criteria queries and
 * the protected log for errors.
 */
package com.drarenor.athena.itsys.dao.impl;

import com.drarenor.athena.itsys.dao.GenericDao;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.annotation.Transactional;

@Transactional(value = "itsysTransactionManager")
public class GenericDaoImpl<T, ID extends Serializable> implements GenericDao<T, ID> {

    /**
     * getClass() returns the runtime subclass, so messages are logged under the concrete DAO's
     * category, such as ErrorMessageDaoImpl, not under the base class.
     */
    protected final Log log = LogFactory.getLog(getClass());

    private final Class<T> entityClass;

    @Autowired
    private HibernateTemplate hibernateTemplate;

    /**
     * The entity class is stored because generic type arguments are erased at runtime, and get(ID)
     * needs a concrete class to load by.
     */
    public GenericDaoImpl(Class<T> pEntityClass) {
        entityClass = pEntityClass;
    }

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    @Override
    public T get(ID pId) {
        // HibernateTemplate.get returns null when no row has this id; it does not throw.
        return getHibernateTemplate().get(entityClass, pId);
    }

    @Override
    public T save(T pEntity) {
        getHibernateTemplate().save(pEntity);
        // Returns the same instance passed in; Hibernate's save assigns the generated identity id
        // to that object, so callers can read the new id from it.
        return pEntity;
    }

    @Override
    public void saveOrupdate(T pEntity) {
        getHibernateTemplate().saveOrUpdate(pEntity);
    }

    @Override
    public void delete(T pEntity) {
        getHibernateTemplate().delete(pEntity);
    }
}
