/*
 * Base for the mappers here, which adds to MyBatis-Plus BaseMapper an id lookup that never returns
 * null.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.io.Serializable;

public interface BaseMapperPlus<T> extends BaseMapper<T> {
    // 根据ID查询，空的话抛出异常
    default T selectByIdNotNull(Serializable id) {
        T entity = selectById(id);
        if (entity == null) {
            // The exception is unchecked, so callers need no throws clause, and its message
            // includes the id.
            throw new RuntimeException("Entity not found with id: " + id);
        }
        return entity;
    }
}
