/*
 * Generic MyBatis-Plus mapper base that adds nothing beyond BaseMapper's inherited CRUD methods.
 */
package com.drarenor.athena.cdme.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface IBaseMapper<T> extends BaseMapper<T> {
    // 默认继承方法即可
}
