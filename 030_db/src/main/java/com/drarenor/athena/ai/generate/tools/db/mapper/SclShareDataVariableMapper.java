/*
 * Adds a delete of share data variable rows by product version id, returning the affected row
 * count, to BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclShareDataVariables;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 共享数据变量表 Mapper 接口
 * </p>
 *
 */
public interface SclShareDataVariableMapper extends BaseMapper<SclShareDataVariables> {

    int deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
