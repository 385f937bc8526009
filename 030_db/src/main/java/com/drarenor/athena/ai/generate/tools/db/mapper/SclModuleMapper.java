/*
 * Adds a delete of module rows by product version id, returning the affected row count, to
 * BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclModule;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 模块 Mapper 接口
 * </p>
 *
 */
public interface SclModuleMapper extends BaseMapper<SclModule> {

    int deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
