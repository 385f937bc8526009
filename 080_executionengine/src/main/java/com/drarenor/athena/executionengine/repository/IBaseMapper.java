/*
 * Shared MyBatis-Plus base mapper type that repository mappers extend to inherit generic CRUD
 * operations.
 */
package com.drarenor.athena.executionengine.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IBaseMapper<T> extends BaseMapper<T> {

}
