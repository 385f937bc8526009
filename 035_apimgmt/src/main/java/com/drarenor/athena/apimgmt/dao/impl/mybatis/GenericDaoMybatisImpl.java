/*
 * Gives each entity DAO its basic CRUD through the MyBatis-Plus mapper that Spring injects for the
 * concrete type parameter M. save and saveOrupdate pick insert or update by looking up the
 * entity's id first.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;
import com.drarenor.athena.apimgmt.dao.GenericDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.BaseMapperPlus;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * GenericDao on a MyBatis-Plus mapper: baseMapper is the entity's mapper.
 */
public class GenericDaoMybatisImpl<M extends BaseMapperPlus<T>, T, PK extends Serializable> implements GenericDao<T, PK> {

    /**
     * Spring resolves the concrete mapper type from each subclass's type arguments; subclasses use
     * it for their own queries.
     */
    @Autowired
    protected M baseMapper;

    @Override
    public List<T> getAll() {
        return baseMapper.selectList(null);
    }

    @Override
    public T get(PK id) {
        return baseMapper.selectById(id);
    }

    @Override
    public boolean exists(PK id) {
        return baseMapper.selectById(id) != null;
    }

    /**
     * Inserts an entity without id (or whose id is not stored yet), otherwise updates it.
     */
    @Override
    public T save(T o) {
        // Returns the same instance, which carries any id the insert assigned.
        saveOrupdate(o);
        return o;
    }

    @Override
    public void remove(PK id) {
        baseMapper.deleteById(id);
    }

    @Override
    public void saveOrupdate(T o) {
        TableInfo tableInfo = TableInfoHelper.getTableInfo(o.getClass());
        // The key property comes from MyBatis-Plus table metadata; an unmapped class or one
        // without a key is treated as having no id and is inserted.
        Object id = tableInfo == null || tableInfo.getKeyProperty() == null ? null : ReflectionKit.getFieldValue(o, tableInfo.getKeyProperty());
        // An id that is set but has no stored row is inserted rather than updated, at the cost of
        // one extra select per save.
        if (id == null || baseMapper.selectById((Serializable) id) == null) {
            baseMapper.insert(o);
        } else {
            baseMapper.updateById(o);
        }
    }
}
