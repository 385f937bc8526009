/*
 * Generic MyBatis-Plus mapper base that adds nothing to BaseMapper; entity mappers here extend it.
 */
package com.drarenor.athena.executionengine.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface EngineIBaseMapper<T> extends BaseMapper<T> {

}
