/*
 * Adds one delete of UI entity property rows by product version id to the CRUD inherited from
 * BaseMapper.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclUiEntityProperty;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * UI实体属性 Mapper 接口
 * </p>
 *
 */
public interface SclUiEntityPropertyMapper extends BaseMapper<SclUiEntityProperty> {
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
